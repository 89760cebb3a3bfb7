// Stand-in for the Alipay SDK's PayTask. There is no Alipay client or service: every payment
// answers unpaid (resultStatus 6001, cancelled) unless a test has set the answer with setResult;
// a set answer is used once.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** Sets the answer of the next payment (test use). */
	public static synchronized void setResult(String result) {
		nextResult = result;
	}

	/** Blocking call (run it off the main thread); returns the raw result string. */
	public String pay(String payInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}
}
