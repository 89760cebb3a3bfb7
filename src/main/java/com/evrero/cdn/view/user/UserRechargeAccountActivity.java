/*
 * Tops up the account in two steps: the server creates a recharge order for the entered amount,
 * then the Alipay SDK pays it. doUserRecharge validates the amount and posts it with the token.
 * The response becomes a LOAD_SUCCESS or LOAD_FAIL message, and on success the handler calls doPay
 * with the order's price, code and return URL. doPay builds and signs the order string, runs the
 * blocking payment call on a new thread, and posts its raw result back as ALI_PAY_FLAG. All three
 * outcomes are handled in one handler that runs on the main thread.
 */
package com.evrero.cdn.view.user;

import Fast.API.Payment.Alipay.PayResult;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.RechargeAccountEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.pay.alipay.AplipayUtils;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */
@SuppressLint("InflateParams")
public class UserRechargeAccountActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Message codes: ALI_PAY_FLAG carries the SDK result string, LOAD_SUCCESS the order entity,
     * and LOAD_FAIL a message text.
     */
    private static final int ALI_PAY_FLAG = 10;

    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_FAIL = -1;


    private Button titleLeftBtn;

    private EditText priceEd;

    private Button submitBtn;

    @Override
    protected View getTopView() {

        View topView = inflater.inflate(R.layout.view_title_recharge_account, null);
        titleLeftBtn = (Button) this.__.get(topView, R.id.title_left_btn);
        titleLeftBtn.setOnClickListener(this);
        return topView;
    }

    @Override
    protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_user_recharge_account, null);
        priceEd = (EditText) this.__.get(centerView, R.id.ed_price);
        submitBtn = (Button) this.__.get(centerView, R.id.btn_submit);
        submitBtn.setOnClickListener(this);

        return centerView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.title_left_btn:
                finish();
                break;

            case R.id.btn_submit: // 充值
                doUserRecharge();
                break;
        }
    }

    private void doUserRecharge() {
        // With no network, nothing is validated or sent.
        if (Utils.isNetworkAvailable(CurrContext,true)){

            // The text is trimmed first, so input of only spaces counts as empty.
            if (TextUtils.isEmpty(priceEd.getText().toString().trim())) {
                UtilHelper.MessageShow("充值金额不能为空");
            } else {

                // Example: " 25 " parses to 25 and goes ahead, while "0" or "-3" stop with a
                // message. The request below sends the trimmed text, not the parsed number.
                int integer = Integer.parseInt(priceEd.getText().toString().trim());
                if (integer <= 0) {
                    UtilHelper.MessageShow("充值金额必须大于0");
                    return;
                }

                // The dialog is closed in onFinish for every outcome and again by the handler on
                // success.
                showDialog("正在支付，请稍候");

                JSONObject param = new JSONObject();
                try {
                    param.put("token", DalUtil.getToken(CurrContext));
                    param.put("price",priceEd.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpUtil.post(CurrContext, "https://api3.cdnservice.example/API/profile/recharge", param, "application/json", new HttpResponseHandler(CurrContext,true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        super.onSuccess(statusCode, headers, responseString);

                        Gson gson = new Gson();
                        Type type = new TypeToken<ResultEntity<RechargeAccountEntity>>() {
                        }.getType();
                        ResultEntity<RechargeAccountEntity> resultEntity = gson.fromJson(responseString, type);

                        Message msg = new Message();
                        // A code of 0 counts as failure and carries the server message; any other
                        // code carries the order entity.
                        if (resultEntity.getCode() == 0) {
                            msg.what = LOAD_FAIL;
                            msg.obj = resultEntity.getMessage();
                        } else {
                            msg.what = LOAD_SUCCESS;
                            RechargeAccountEntity rechargeInfo = resultEntity.getData();
                            msg.obj = rechargeInfo;
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Message msg = new Message();
                        msg.what = LOAD_FAIL;
                        msg.obj = "网络异常，请稍候再试";
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either onSuccess or onFailure, so the progress dialog never
                        // stays open once the request ends.
                        closeDialog();
                    }
                });



            }
        }
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case LOAD_SUCCESS:
                    closeDialog();
                    if (msg.obj != null) {
                        RechargeAccountEntity orderData = (RechargeAccountEntity) msg.obj;
                        // Subject and description are fixed strings; price, order code and notify
                        // URL come from the order the server created.
                        doPay("云端网络","云端网络",
                                orderData.getPrice(),orderData.getCode(),orderData.getReturn_url());
                    }
                    break;

                case LOAD_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;

                case ALI_PAY_FLAG:
                    // PayResult parses the raw string the SDK returned.
                    PayResult result = new PayResult((String) msg.obj);

                    // Only status "9000" shows the success message and closes the screen; any
                    // other status shows the SDK memo and keeps the screen open for another try.
                    if (TextUtils.equals(result.getResultStatus(), "9000")) {
                        UtilHelper.MessageShow("充值成功");
                        finish();
                    } else {
                        UtilHelper.MessageShow(result.getMemo());
                    }
                    break;
            }
        }
    };




    public void doPay(String subject, String desc, String price, String payOrderCode, String notifyUrl) {

        // The order string is built from the five arguments, then signed as a whole.
        String orderInfo = AplipayUtils.getInstance().getOrderInfo(subject, desc, price, payOrderCode, notifyUrl);

        String sign = AplipayUtils.getInstance().sign(orderInfo);
        try {
            // The signature is URL-encoded before being placed in quotes; if encoding fails, the
            // raw signature is used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Final format: the order string, then &sign="encoded signature"&, then the sign-type text
        // from AplipayUtils.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + AplipayUtils.getInstance().getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(UserRechargeAccountActivity.this);
                // pay blocks until the payment flow ends, so it runs on its own thread, and its
                // result returns through the handler so the UI is touched only on the main thread.
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }



}
