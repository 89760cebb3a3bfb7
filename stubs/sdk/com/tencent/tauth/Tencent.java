// Stand-in for the Tencent open SDK's Tencent class (QQ sign-in and share). No QQ client is
// present: each request is answered on the main thread with the answer set by setAnswer (a
// UiError goes to onError, anything else to onComplete), or with onCancel when none is set.
// An answer is used once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private static Object answer;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Sets the answer the next request gets. */
	public static void setAnswer(Object response) {
		answer = response;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		answer(listener);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	private static void answer(final IUiListener listener) {
		final Object response = answer;
		answer = null;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response == null) {
					listener.onCancel();
				} else if (response instanceof UiError) {
					listener.onError((UiError) response);
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
