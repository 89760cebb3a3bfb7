// Stand-in for the Sina Weibo SDK's SsoHandler (sign-in). No Weibo client is present: authorize
// is answered on the main thread with the answer set by setAnswer (a Bundle goes to onComplete, a
// WeiboException to onWeiboException), or with onCancel when none is set. An answer is used once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static Object answer;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Sets the answer the next sign-in gets. */
	public static void setAnswer(Object response) {
		answer = response;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Object response = answer;
		answer = null;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response instanceof Bundle) {
					listener.onComplete((Bundle) response);
				} else if (response instanceof WeiboException) {
					listener.onWeiboException((WeiboException) response);
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
