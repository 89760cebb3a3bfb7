/*
 * Lets a user set a new password. The phone number arrives as the "phone" intent extra, and the
 * two password fields must match before the new password is posted with the stored token to the
 * password-update endpoint. The HTTP callback turns the server reply into an UPDATE_SUCCESS or
 * UPDATE_FAIL message. The handler then closes the progress dialog, shows the text and, on
 * success, opens LoginActivity.
 */
package com.evrero.cdn.view.user;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改密码
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	private Button titleLeftBtn;
	private EditText pwdEd;// 密码
	private EditText pwdSureEd;// 再次输入密码
	private Button submitBtn;// 修改密码按钮

	// Filled from the intent in _OnInit and sent in the request body.
	private String phone = "";// 手机号

	private static final int UPDATE_SUCCESS = 1;
	private static final int UPDATE_FAIL = -1;

	// Runs on the activity's thread; both branches close the dialog that doSubmit opened before
	// they show the message.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				closeDialog();
				UtilHelper.MessageShow(msg.obj.toString());
				Intent loginIntent = new Intent();
				loginIntent.setClass(UpdatePwdActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				break;
			case UPDATE_FAIL:
				closeDialog();
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}

	};

	@Override
	protected View getTopView() {
		View contentView = inflater.inflate(R.layout.view_title_update_pwd,
				null);
		titleLeftBtn = __.get(contentView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater
				.inflate(R.layout.activity_update_pwd, null);
		pwdEd = __.get(contentView, R.id.ed_pwd);
		pwdSureEd = __.get(contentView, R.id.ed_pwd_sure);
		submitBtn = __.get(contentView, R.id.btn_submit);
		submitBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		phone = getIntent().getStringExtra("phone");
		// A null or empty extra closes the screen, because every update request carries this phone
		// value.
		if (TextUtils.isEmpty(phone)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.btn_submit:
			doSubmit();
			break;
		}
	}

	private void doSubmit() {
		// Checks stop at the first problem: network, empty password, empty confirmation, then a
		// mismatch. Both values are trimmed before they are compared, so "abc " and "abc" count as
		// equal. The dialog opens and the request is sent only when all checks pass.
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			return;
		}
		if (TextUtils.isEmpty(pwdEd.getText().toString().trim())) {
			UtilHelper.MessageShow("密码不能为空");
		} else if (TextUtils.isEmpty(pwdSureEd.getText().toString().trim())) {
			UtilHelper.MessageShow("密码确认不能为空");
		} else if (!pwdSureEd.getText().toString().trim()
				.equals(pwdEd.getText().toString().trim())) {
			UtilHelper.MessageShow("两次密码输入不一致");
		} else {
			showDialog("正在提交，请稍等");

			JSONObject obj = new JSONObject();
			try {
				// The body carries the saved login token from DalUtil, both password entries and
				// the phone number taken from the intent.
				obj.put("token", DalUtil.getToken(CurrContext));
				obj.put("new_password", pwdEd.getText().toString().trim());
				obj.put("new_password2", pwdSureEd.getText().toString().trim());
				obj.put("phone", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(this,
					"https://api3.cdn-provider.example/API/profile/passwordUpdate", obj,
					"application/json",
					new HttpResponseHandler(CurrContext, true) {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String res) {
							super.onSuccess(statusCode, headers, res);
							Message msg = new Message();
							Gson gson = new Gson();
							ResultEntity<String> rs = gson
									.fromJson(
											res,
											ResultEntity.class);
							// A server code of 0 means failure and any other value means success;
							// the server's message is shown in both cases.
							if (rs.getCode() == 0) {
								msg.what = UPDATE_FAIL;
							} else {
								msg.what = UPDATE_SUCCESS;
							}
							msg.obj = rs.getMessage();
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable throwable) {
							// A transport failure gets a fixed network-error text and still closes
							// the dialog through UPDATE_FAIL.
							Message msg = new Message();
							msg.what = UPDATE_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

					});
		}
	}
}
