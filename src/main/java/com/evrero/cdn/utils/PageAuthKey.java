/*
 * Maps activity simple class names to API URLs; the static block registers InstanceActivity's
 * entry at class load.
 */
package com.evrero.cdn.utils;

import com.evrero.cdn.view.console.instance.InstanceActivity;

import java.util.HashMap;
import java.util.Map;

public class PageAuthKey {
    public static Map<String,String> pageAuthMap=new HashMap<>();
    static {
        pageAuthMap.put(InstanceActivity.class.getSimpleName(), "https://api3.cdnhost.example/API/instance/list");
    }
}
