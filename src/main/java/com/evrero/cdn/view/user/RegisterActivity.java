/*
 * Runs the sign-up screen in two steps: the user first asks for a verification code for a phone
 * number, then submits mail, password, phone and code to the registration endpoint. Both requests
 * post JSON through HttpUtil and parse the reply with Gson into ResultEntity. Each outcome is
 * handed to the handler as a Message whose what field is one of the REG_ constants. The handler
 * shows the text, closes the progress dialog for registration, and opens LoginActivity on success.
 * A 60-second TimeCount, created in _OnInit, locks the code button while it runs; a failed code
 * request or onDestroy cancels it.
 */
package com.evrero.cdn.view.user;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.app.R;
import com.evrero.cdn.entity.RegisterEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Button titleLeftBtn;
	private EditText mailEd;// 邮箱地址
	private EditText pwdEd;// 密码
	private EditText phoneEd;// 手机号
	private EditText codeEd;// 验证码
	private Button codeGetBtn;// 验证码获取按钮
	private Button regBtn;// 注册按钮
	private ImageView showPwdIv;
	/**
	 * Tracks whether the password field shows plain text; it starts false, so the first tap on the
	 * eye icon reveals the password.
	 */
	private boolean isPwdShow = false;
	/**
	 * Shared by doSendValCode, the handler and onDestroy; it is null until _OnInit runs, which is
	 * why each use checks for null first.
	 */
	private TimeCount countDownTimer;

	/**
	 * Values for Message.what: positive means success and negative means failure, with 1/-1 for
	 * the code request and 2/-2 for registration.
	 */
	private static final int REG_CODE_SUCCESS = 1;
	private static final int REG_CODE_FAIL = -1;
	private static final int REG_SUCCESS = 2;
	private static final int REG_FAIL = -2;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REG_SUCCESS:
				closeDialog();
				UtilHelper.MessageShow("注册成功");
				// Opens the login screen on success; this activity is not finished here, so it
				// stays on the back stack.
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case REG_FAIL:
				closeDialog();
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case REG_CODE_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case REG_CODE_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				// A failed code request stops the countdown early and re-enables the button with
				// the resend label, so the user need not wait out the 60 seconds.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					codeGetBtn.setText(R.string.user_reg_code_resend);
					codeGetBtn.setClickable(true);
				}
				break;
			}
		}
	};

	@Override
	protected View getTopView() {
		View contentView = inflater.inflate(R.layout.view_title_reg, null);
		titleLeftBtn = __.get(contentView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater.inflate(R.layout.activity_reg, null);
		showPwdIv = __.getImage(contentView, R.id.iv_pwd_show);
		showPwdIv.setOnClickListener(this);
		codeGetBtn = __.get(contentView, R.id.btn_code_get);
		codeGetBtn.setOnClickListener(this);
		mailEd = __.get(contentView, R.id.ed_mail);
		pwdEd = __.get(contentView, R.id.ed_pwd);
		phoneEd = __.get(contentView, R.id.ed_phone);
		codeEd = __.get(contentView, R.id.ed_code);
		regBtn = __.get(contentView, R.id.btn_reg);
		regBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.btn_code_get:
			doSendValCode();
			break;
		case R.id.btn_reg:
			doRegisterUser();
			break;
		case R.id.iv_pwd_show:
			// Switching between the password and visible-password input variations toggles
			// masking; the icon is swapped in step so that it matches the state after the tap.
			if (isPwdShow) {
				showPwdIv.setImageResource(R.drawable.login_icon3);
				pwdEd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				showPwdIv.setImageResource(R.drawable.login_icon_hover);
				pwdEd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			isPwdShow = !isPwdShow;
			break;
		}
	}
	
	@Override
	protected void _OnInit() {
		super._OnInit();
		// 60000 ms in total; the one-argument constructor ticks every 1000 ms.
		countDownTimer = new TimeCount(60000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending onTick and onFinish calls from updating codeGetBtn after the
		// activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 发送验证信息
	 */
	private void doSendValCode() {
		// Checks run in order and stop at the first problem: network, then an empty phone, then
		// the phone format via Utils.checkPhone; each failure shows a toast and sends no request.
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			return;
		}
		if (TextUtils.isEmpty(phoneEd.getText().toString().trim())) {
			UtilHelper.MessageShow("手机号不能为空");
			return;
		}
		if (!Utils.checkPhone(phoneEd.getText().toString().trim())) {
			UtilHelper.MessageShow("请输入正确的手机号");
			return;
		}
		// The request body is {"name": phone}; a JSONException from put is only printed, and the
		// request is still sent.
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", phoneEd.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(this,
				"https://api3.cdn-provider.example/API/profile/sendRegisterCode",
				obj, "application/json", new TextHttpResponseHandler() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						Gson gson = new Gson();
						ResultEntity<Integer> rs = gson.fromJson(response,
								ResultEntity.class);
						Message msg = new Message();
						// The server's code field decides the outcome: 0 means failure and any
						// other value means success; in both cases the user sees the server's own
						// message text.
						if (rs.getCode() == 0) {
							msg.what = REG_CODE_FAIL;
						} else {
							msg.what = REG_CODE_SUCCESS;
						}
						msg.obj = rs.getMessage();
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response,
							Throwable throwable) {
						// A transport failure gets a fixed network-error text, and REG_CODE_FAIL
						// also unlocks the code button.
						Message msg = new Message();
						msg.what = REG_CODE_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}
				});
		// Runs right after the request is queued, without waiting for its reply, so the button
		// locks at once; a later failure reply unlocks it through REG_CODE_FAIL.
		if (countDownTimer != null) {
			codeGetBtn.setClickable(false);
			countDownTimer.start();
		}

	}

	/**
	 * 注册用户
	 */
	private void doRegisterUser() {
		// Validation order: network, non-empty mail, mail format, non-empty password, non-empty
		// phone, phone format, non-empty code; the first failure shows its toast and returns
		// before the dialog opens.
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			return;
		}
		if (TextUtils.isEmpty(mailEd.getText().toString().trim())) {
			UtilHelper.MessageShow("邮箱不能为空");
			return;
		}
		if (!Utils.checkMail(mailEd.getText().toString().trim())) {
			UtilHelper.MessageShow("请输入正确的邮箱");
			return;
		}
		if (TextUtils.isEmpty(pwdEd.getText().toString().trim())) {
			UtilHelper.MessageShow("密码不能为空");
			return;
		}
		if (TextUtils.isEmpty(phoneEd.getText().toString().trim())) {
			UtilHelper.MessageShow("手机号不能为空");
			return;
		}
		if (!Utils.checkPhone(phoneEd.getText().toString().trim())) {
			UtilHelper.MessageShow("请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(codeEd.getText().toString().trim())) {
			UtilHelper.MessageShow("验证码不能为空");
			return;
		}
		// The handler closes this dialog for both REG_SUCCESS and REG_FAIL, so every path after
		// this point has to end in one of those two messages.
		showDialog("正在注册，请稍等");
		JSONObject obj = new JSONObject();
		try {
			// The phone number fills both username and phone, and the single password field fills
			// both password and confirm_password, because the form has no confirmation field.
			obj.put("username", phoneEd.getText().toString().trim());
			obj.put("password", pwdEd.getText().toString().trim());
			obj.put("confirm_password", pwdEd.getText().toString().trim());
			obj.put("mail", mailEd.getText().toString().trim());
			obj.put("phone", phoneEd.getText().toString().trim());
			obj.put("code", codeEd.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(this,
				"https://api3.cdn-provider.example/API/profile/register", obj,
				"application/json", new TextHttpResponseHandler() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Gson gson = new Gson();
						ResultEntity<RegisterEntity> rs = gson.fromJson(response,
								ResultEntity.class);
						Message msg = new Message();
						msg.obj = rs.getMessage();
						// Same rule as the code request: a code of 0 means failure and any other
						// value means success.
						if (rs.getCode() == 0) {
							msg.what = REG_FAIL;
						} else {
							msg.what = REG_SUCCESS;
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response,
							Throwable throwable) {
						Message msg = new Message();
						msg.what = REG_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public TimeCount(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		public void onFinish() {
			codeGetBtn.setText(R.string.user_reg_code_resend);
			codeGetBtn.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			// Seconds are truncated by integer division: 59500 ms left gives 59500 / 1000 = 59.
			String format = getString(R.string.user_reg_code_need_time);
			codeGetBtn.setText(String.format(format,
					(millisUntilFinished / 1000)));
		}
	}

}
