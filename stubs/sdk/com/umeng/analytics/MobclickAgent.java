// Stand-in for the Umeng analytics SDK's MobclickAgent. Nothing is collected or sent: the page
// lifecycle calls are accepted and ignored.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
