/*
 * Runs the forgot-password screen, where the user enters a phone number, asks for a verification
 * code, then submits the number and code to be checked. Both requests are posted as JSON. Their
 * callbacks only build a Message for the handler field, which then updates views, shows toasts,
 * closes the progress dialog and, on a passing check, stores the returned token and opens
 * UpdatePwdActivity with the phone number. A 60-second TimeCount, created in _OnInit, locks the
 * get-code button while a code is pending, and it is cancelled on a send failure or on destroy.
 */
package com.evrero.cdn.view.user;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.app.R;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.UserPwdTokenEntity;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.UserTokenModel;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
@SuppressLint("InflateParams")
public class ForgetPwdActivity extends BaseActivity implements
        View.OnClickListener {
    private Button titleLeftBtn;
    private Button codeGetBtn;
    private EditText phoneEd;
    private EditText codeEd;
    private Button submitBtn;
    /**
     * Created in _OnInit, and every use checks for null, so no countdown can run before that.
     */
    private TimeCount countDownTimer;

    // 发送验证码失败
    private static final int CODE_SEND_FAIL = -1;
    /**
     * Message codes for handler: negative values mark failures and positive ones successes, for
     * the send request (1) and the check request (2).
     */
    private static final int CODE_SEND_SUCCESS = 1;
    private static final int CODE_CHECK_FAIL = -2;
    private static final int CODE_CHECK_SUCCESS = 2;

    /**
     * Built during construction with no Looper given, so it binds to the creating thread's looper,
     * and both HTTP callbacks route every view change through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_SEND_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    // cancel() does not call onFinish, so the button text and clickability are
                    // restored here to let the user retry at once.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        codeGetBtn.setText(R.string.user_reg_code_resend);
                        codeGetBtn.setClickable(true);
                    }
                    break;
                // Both check outcomes close the dialog that doSubmit opened before reporting.
                case CODE_CHECK_FAIL:
                    closeDialog();
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case CODE_SEND_SUCCESS:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case CODE_CHECK_SUCCESS:
                    //去输入新密码的界面
                    closeDialog();
                    //把这里的token存起来
                    if (msg.obj != null) {
                        // Here msg.obj is the whole parsed response, unlike the failure cases
                        // where it is a message string.
                        UserPwdTokenEntity et = (UserPwdTokenEntity) msg.obj;
                        UserTokenModel.TokenInfo tokenInfo = new UserTokenModel.TokenInfo();
                        tokenInfo.id = 1;
                        tokenInfo.token = et.getToken();
                        tokenInfo.flag = 0;
                        DalTokenInfo tokenDal = new DalTokenInfo(CurrContext);
                        // Passing the always-true condition "1=1" clears the stored rows before
                        // the single row with id 1 and flag 0 is saved, so only the newest token
                        // is kept.
                        tokenDal.deleteWhere("1=1");
                        tokenDal.save(tokenInfo);
                    }
                    // The next screen opens even when no entity came back; this activity is not
                    // finished, so pressing back returns to it.
                    Intent intent = new Intent();
                    intent.putExtra("phone", phoneEd.getText().toString().trim());
                    intent.setClass(ForgetPwdActivity.this, UpdatePwdActivity.class);
                    ForgetPwdActivity.this.startActivity(intent);

                    break;
            }
        }
    };

    @Override
    protected View getTopView() {
        // Inflating with a null root is what the class-level InflateParams suppression covers.
        View topView = inflater.inflate(R.layout.view_title_forget_pwd, null);
        titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
        titleLeftBtn.setOnClickListener(this);
        return topView;
    }

    @Override
    protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_forget_pwd, null);
        // Both buttons report to onClick, which dispatches by view id.
        codeGetBtn = (Button) __.get(centerView, R.id.btn_code_get);
        codeGetBtn.setOnClickListener(this);
        phoneEd = (EditText) __.get(centerView, R.id.ed_phone);
        codeEd = (EditText) __.get(centerView, R.id.ed_code);
        submitBtn = (Button) __.get(centerView, R.id.btn_submit);
        submitBtn.setOnClickListener(this);
        return centerView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();
        // 60 * 1000 ms gives a 60-second countdown, with the 1000 ms tick set by the one-argument
        // constructor.
        countDownTimer = new TimeCount(60 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so that onTick and onFinish never touch the button after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_code_get:
                doSendValCode();
                break;
            case R.id.btn_submit:
                doSubmit();
                break;
        }
    }

    private void doSendValCode() {
        boolean isOk = Utils.isNetworkAvailable(CurrContext, true);
        if (isOk) {
            // Checks run in order, empty phone first and then format, and only a number passing
            // both is sent.
            if (TextUtils.isEmpty(phoneEd.getText().toString().trim())) {
                UtilHelper.MessageShow("手机号不能为空");
            } else if (!Utils.checkPhone(phoneEd.getText().toString().trim())) {
                UtilHelper.MessageShow("请输入正确的手机号");
            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", phoneEd.getText().toString().trim());
                    // The request body is {"name": phone, "type": 1}; doSubmit sends the same two
                    // fields plus the code and need_captcha.
                    obj.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtil.post(ForgetPwdActivity.this,
                        "https://api3.service.example/API/profile/sendCode", obj,
                        "application/json",
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, String s) {
                                Gson gson = new Gson();
                                // A response code of 0 is treated as failure and any other value
                                // as success, so code 0 yields CODE_SEND_FAIL and code 1 yields
                                // CODE_SEND_SUCCESS; the server's message is shown either way.
                                ResultEntity<Integer> rs = gson.fromJson(s, ResultEntity.class);
                                Message msg = new Message();
                                if (rs.getCode() == 0) {
                                    msg.what = CODE_SEND_FAIL;
                                } else {
                                    msg.what = CODE_SEND_SUCCESS;
                                }
                                msg.obj = rs.getMessage();
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                // A transport failure reuses CODE_SEND_FAIL, so the countdown is
                                // cancelled and the button is enabled again.
                                Message msg = new Message();
                                msg.what = CODE_SEND_FAIL;
                                msg.obj = "网络异常，请稍候再试";
                                handler.sendMessage(msg);
                            }
                        });
                // 发送验证码后开始倒计时
                if (countDownTimer != null) {
                    codeGetBtn.setClickable(false);
                    countDownTimer.start();
                }
            }
        }
    }

    private void doSubmit() {
        boolean isOk = Utils.isNetworkAvailable(CurrContext, true);
        if (isOk) {
            if (TextUtils.isEmpty(phoneEd.getText().toString().trim())) {
                UtilHelper.MessageShow("手机号不能为空");
            } else if (!Utils.checkPhone(phoneEd.getText().toString().trim())) {
                UtilHelper.MessageShow("请输入正确的手机号");
            } else if (TextUtils.isEmpty(codeEd.getText().toString().trim())) {
                UtilHelper.MessageShow("验证码不能为空");
            } else {
                // Opened here and closed by handler on both check outcomes, including transport
                // failure.
                showDialog("正在提交,请稍等");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", phoneEd.getText().toString().trim());
                    obj.put("type", 1);
                    obj.put("code", codeEd.getText().toString().trim());
                    obj.put("need_captcha", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtil.post(ForgetPwdActivity.this,
                        "https://api3.service.example/API/profile/validcode", obj,
                        "application/json",
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, String s) {
                                Gson gson = new Gson();
                                UserPwdTokenEntity rs = gson.fromJson(s, UserPwdTokenEntity.class);
                                Message msg = new Message();
                                // Same rule as sending, where 0 means failure, but a passing
                                // response hands the whole entity to handler so its token can be
                                // stored.
                                if (rs.getCode() == 0) {
                                    msg.what = CODE_CHECK_FAIL;
                                    msg.obj = rs.getMessage();
                                } else {
                                    msg.what = CODE_CHECK_SUCCESS;
                                    msg.obj = rs;
                                }
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                Message msg = new Message();
                                msg.what = CODE_CHECK_FAIL;
                                msg.obj = "网络异常，请稍候再试";
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /*
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * The two-argument form allows any tick interval, while the one-argument form below fixes
         * it at 1000 ms.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeCount(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // Restores the button once the full period runs out, giving the same text and state as
            // on a send failure.
            codeGetBtn.setText(R.string.user_reg_code_resend);
            codeGetBtn.setClickable(true);
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Fills the resource's format pattern with whole seconds left, so 42,700 ms left gives
            // 42.
            String format = getString(R.string.user_reg_code_need_time);
            codeGetBtn.setText(String.format(format, millisUntilFinished / 1000));
        }
    }
}
