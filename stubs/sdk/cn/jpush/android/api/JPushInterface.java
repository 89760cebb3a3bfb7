// Stand-in for the JPush SDK's JPushInterface. There is no push service: the calls are accepted
// and ignored, nothing is registered, and getRegistrationID answers "" (no registration id).
// The constants are JPush's own action and extra names of the "notification opened" broadcast.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** No push service, so there is never a registration id. */
	public static String getRegistrationID(Context context) {
		return "";
	}
}
