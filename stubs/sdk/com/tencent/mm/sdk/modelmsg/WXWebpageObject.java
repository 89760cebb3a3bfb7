// Stand-in for the WeChat open SDK's WXWebpageObject (a shared web page).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
