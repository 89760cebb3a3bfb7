/*
 * Text response handler that looks at every successful response body as JSON. When its error field
 * is exactly 0, it deletes every stored user-info and token row. If isDialog was true, it also
 * posts a message to its own Handler. That Handler shows a tip dialog whose button opens
 * LoginActivity from the stored context. Failed requests do nothing.
 */
package com.evrero.cdn.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandler extends TextHttpResponseHandler {
	private Context mContext;
	private boolean isDialog;
	/**
	 * Message code for the expired-login dialog; any other message code is ignored by the Handler.
	 */
	private static final int TOKEN_TIMED = -1;

	public HttpResponseHandler(Context context, boolean isDialog) {
		mContext = context;
		this.isDialog = isDialog;
	}

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that constructs this
	 * object, so construct it on a thread that has one, such as the UI thread; the dialog is then
	 * shown on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler tokenTimedHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TOKEN_TIMED:
				CloudDialog.TipDialog tipDialog = (CloudDialog.TipDialog) DialogUtil.createDialog(
						mContext, DialogUtil.TIP_DIALOG);
				tipDialog.setTitle("登录凭证失效");
				tipDialog.setContent("登录凭证失效，请重新登录");
				// The button text is empty; pressing it starts LoginActivity through mContext.
				tipDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}
				});
				tipDialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Failures are dropped without any callback, cleanup or dialog.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		try {
			// A null body is skipped. A body that is not JSON throws JSONException, which is only
			// printed below.
			if (responseString != null) {
				JSONObject json = new JSONObject(responseString);
				// A missing field defaults to 1, so only an explicit 0 clears the login:
				// {"error":0} clears it, while {} or {"error":2} change nothing.
				int error = json.optInt("error", 1);
				if (error == 0) {
					// The condition "1=1" matches every row, so both tables are emptied whatever
					// isDialog is.
					new DalUserInfo(mContext).deleteWhere("1=1");
					new DalTokenInfo(mContext).deleteWhere("1=1");
					if (isDialog) {
						tokenTimedHandler.sendEmptyMessage(TOKEN_TIMED);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
