/*
 * Runs the login screen, which checks the entered phone number and password, posts them as JSON,
 * and turns the reply into a stored token plus an updated list of recent accounts. Network
 * callbacks never touch the views directly: they package the outcome into a Message for the
 * handler field, whose handleMessage closes the progress dialog, shows the result and, on success,
 * writes both tables before opening MainActivity. The flags isRecordShow, isPwdShow and
 * isAutoLogin hold the screen's toggle state and are shared by the click, focus and list
 * callbacks, so every path that hides or shows the account list must flip isRecordShow with it.
 * The view fields are bound in getCenterView and must exist before _OnInit or any listener runs.
 */
package com.evrero.cdn.view.user;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.app.R;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserRecord;
import com.evrero.cdn.entity.UserTokenEntity;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.UserInfoModel.UserRecord;
import com.evrero.cdn.model.UserTokenModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.EncryptUtil;
import com.evrero.cdn.utils.SPHelper;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.MainActivity;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InflateParams covers inflating the layout with a null parent in getCenterView; HandlerLeak
 * covers the anonymous Handler subclass held in the handler field.
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    //登录成功标记
    private static final int LOGIN_SUCCESS = 1;
    //登录失败标记
    private static final int LOGIN_FAIL = -1;
    //主页面
    private RelativeLayout mainRel;
    //用户名输入框图标
    private ImageView userNameIv;
    //密码输入框图标
    private ImageView pwdIv;
    //用户名输入框
    private EditText userNameEd;
    //密码输入框
    private EditText pwdEd;
    //自动登录
    private TextView autoLoginTv;
    //自动登录图标
    private ImageView autoLoginIv;
    //忘记密码
    private TextView forgetPwdTv;
    //登录
    private Button loginBtn;
    //暂无账号
    private TextView notRegYetTv;
    //显示密码图标
    private ImageView showPwdIv;
    //显示下拉记录图标
    private ImageView showRecordIv;
    //记录列表
    private RelativeLayout recordsRel;
    // Dropdown of recent accounts; its adapter below is rebuilt from the database each time
    // showUserRecord opens the list.
    private ScrollerContainListView recordsList;
    private V1Adapter<String> dataRecords;
    //密码模式
    private boolean isPwdShow = false;
    //是否自动登录
    private boolean isAutoLogin = true;
    //是否显示用户下拉记录
    private boolean isRecordShow = false;

    // Returns null, so no top view is supplied for this screen.
    @Override
    protected View getTopView() {
        return null;
    }

    @Override
    protected View getCenterView() {
        // A null root means the layout's own root attributes are not merged into any parent here.
        View centerView = inflater.inflate(R.layout.activity_login, null);
        mainRel = (RelativeLayout) __.get(centerView, R.id.rel_main);
        mainRel.setOnClickListener(this);
        userNameIv = __.getImage(centerView, R.id.iv_label_name);
        pwdIv = __.getImage(centerView, R.id.iv_label_pwd);
        userNameEd = (EditText) __.get(centerView, R.id.ed_username);
        userNameEd.setOnFocusChangeListener(this);
        pwdEd = (EditText) __.get(centerView, R.id.ed_pwd);
        pwdEd.setOnFocusChangeListener(this);
        autoLoginTv = (TextView) __.get(centerView, R.id.tv_login_check);
        autoLoginTv.setOnClickListener(this);
        autoLoginIv = __.getImage(centerView, R.id.iv_login_check);
        autoLoginIv.setOnClickListener(this);
        forgetPwdTv = (TextView) __.get(centerView, R.id.tv_forget_pwd);
        // setFlags replaces the paint's whole flag set with just the underline flag, drawing the
        // text as an underlined link.
        forgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdTv.setOnClickListener(this);
        loginBtn = (Button) __.get(centerView, R.id.btn_login);
        loginBtn.setOnClickListener(this);
        notRegYetTv = (TextView) __.get(centerView, R.id.tv_reg_not_yet);
        notRegYetTv.setOnClickListener(this);
        showPwdIv = __.getImage(centerView, R.id.iv_pwd_show);
        showPwdIv.setOnClickListener(this);
        showRecordIv = __.getImage(centerView, R.id.iv_user_show);
        showRecordIv.setOnClickListener(this);
        recordsRel = (RelativeLayout) __.get(centerView, R.id.rel_records);
        recordsList = (ScrollerContainListView) __.get(centerView, R.id.record_list);
        return centerView;
    }

    @Override
    public void onClick(View v) {
        // Any tap that opens another screen or returns to the main layout first hides an open
        // account list so the arrow icon and isRecordShow stay in step.
        switch (v.getId()) {
            case R.id.rel_main:
                if (isRecordShow) {
                    showRecordIv.setImageResource(R.drawable.login_down);
                    recordsRel.setVisibility(View.GONE);
                    isRecordShow = !isRecordShow;
                }
                break;
            case R.id.iv_user_show:
                if (isRecordShow) {
                    showRecordIv.setImageResource(R.drawable.login_down);
                    recordsRel.setVisibility(View.GONE);
                } else {
                    showRecordIv.setImageResource(R.drawable.login_up);
                    showUserRecord();
                }
                // When the list was hidden but showUserRecord found no accounts, showUserRecord
                // already flipped the flag to true, and this second flip returns it to false,
                // leaving the list closed.
                isRecordShow = !isRecordShow;
                break;
            case R.id.iv_pwd_show:
                if (isPwdShow) {
                    showPwdIv.setImageResource(R.drawable.login_icon3);
                    // Text class plus the password variation masks the characters; the
                    // visible-password variation below shows them, and the icon swaps to match the
                    // new mode.
                    pwdEd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPwdIv.setImageResource(R.drawable.login_icon_hover);
                    pwdEd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                isPwdShow = !isPwdShow;
                break;
            case R.id.iv_login_check:
            case R.id.tv_login_check:
                // The login_check image marks auto-login as off and login_check_default as on,
                // matching _OnInit; the new value is written to preferences straight away so it
                // survives a restart.
                if (isAutoLogin) {
                    autoLoginIv.setImageResource(R.drawable.login_check);
                } else {
                    autoLoginIv.setImageResource(R.drawable.login_check_default);
                }
                isAutoLogin = !isAutoLogin;
                SPHelper.getInstance(this.CurrContext).isAutoLogin(isAutoLogin);
                break;
            case R.id.tv_forget_pwd:
                Intent forgetPwdIntent = new Intent();
                forgetPwdIntent.setClass(this, ForgetPwdActivity.class);
                startActivity(forgetPwdIntent);
                break;
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.tv_reg_not_yet:
                if (isRecordShow) {
                    showRecordIv.setImageResource(R.drawable.login_down);
                    recordsRel.setVisibility(View.GONE);
                    isRecordShow = !isRecordShow;
                }
                Intent regIntent = new Intent();
                regIntent.setClass(this, RegisterActivity.class);
                startActivity(regIntent);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.ed_username:
            case R.id.ed_pwd:
                edIvChange(hasFocus, v.getId());
                break;
        }
    }

    @Override
    protected void _OnInit() {
        super._OnInit();
        // Restores the saved auto-login choice and sets the checkbox icon to match; this relies on
        // autoLoginIv having been bound in getCenterView.
        isAutoLogin = SPHelper.getInstance(this.CurrContext).getIsAutoLogin();
        if (!isAutoLogin) {
            autoLoginIv.setImageResource(R.drawable.login_check);
        } else {
            autoLoginIv.setImageResource(R.drawable.login_check_default);
        }
    }

    // Created on the thread that builds the activity, so handleMessage runs there, where dialogs,
    // toasts and views may be touched. LOGIN_FAIL carries a message text in obj; LOGIN_SUCCESS
    // carries the parsed UserTokenEntity.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOGIN_FAIL:
                    closeDialog();
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case LOGIN_SUCCESS:
                    closeDialog();
                    UtilHelper.MessageShow("登录成功");
                    // Success messages posted by doLogin always carry the parsed result, so this
                    // branch runs on every real login.
                    if (msg.obj != null) {
                        UserTokenEntity tokenEntity = (UserTokenEntity) msg.obj;
                        UserTokenModel.TokenInfo tokenInfo = new UserTokenModel.TokenInfo();
                        tokenInfo.id = 1;
                        tokenInfo.token = tokenEntity.getAccess_token();
                        tokenInfo.expires = tokenEntity.getExpires();
                        tokenInfo.flag = 1;
                        /**替换token表中的token**/
                        DalTokenInfo tokenDal = new DalTokenInfo(CurrContext);
                        // The condition 1=1 matches every row, so after the save the token table
                        // holds exactly one record with id 1.
                        tokenDal.deleteWhere("1=1");
                        tokenDal.save(tokenInfo);
                        /**end token**/

                        /**用户登录记录**/
                        List<UserRecord> userRecords = DalUtil.getUserRecord(CurrContext);
                        List<String> recordArr = new ArrayList<String>();
                        for (UserRecord record : userRecords) {
                            recordArr.add(record.account);
                        }
                        DalUserRecord recordDal = new DalUserRecord(CurrContext);
                        // An account already in the list is deleted and saved again below, giving
                        // it a fresh time rather than a duplicate row.
                        if (recordArr.contains(userNameEd.getText().toString().trim())) {
                            recordDal.deleteWhere("account='" + userNameEd.getText().toString().trim().replace("'", "''") + "'");
                        } else {
                            // Makes room for the new account so at most five remain. With 5
                            // stored, over is 0 and one entry is removed, then the save brings it
                            // back to 5; with 7 stored, over is 2, three are removed leaving 4,
                            // and the save makes 5. Removal starts from the last entry of the list
                            // returned by DalUtil.getUserRecord.
                            int over = recordArr.size() - 5;
                            if (over >= 0) {
                                for (int i = 0; i <= over; i++) {
                                    // Single quotes in the account are doubled so the value stays
                                    // one quoted SQL literal.
                                    recordDal.deleteWhere("account='" + recordArr.get(recordArr.size() - 1 - i).replace("'", "''") + "'");
                                }
                            }
                        }
                        UserRecord record = new UserRecord();
                        record.account = userNameEd.getText().toString().trim();
                        record.time = System.currentTimeMillis();
                        recordDal.save(record);
                        /** end record**/
                    }
                    loadCommonInfo();
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    // Swaps each field's label icon between its hover and normal image as focus moves; when the
    // username field gains focus, an open account list is closed first.
    private void edIvChange(boolean hasFocus, int resourceId) {
        switch (resourceId) {
            case R.id.ed_username:
                if (hasFocus) {
                    if (isRecordShow) {
                        showRecordIv.setImageResource(R.drawable.login_down);
                        recordsRel.setVisibility(View.GONE);
                        isRecordShow = !isRecordShow;
                    }
                    userNameIv.setImageResource(R.drawable.login_icon1_hover);
                } else {
                    userNameIv.setImageResource(R.drawable.login_icon1);
                }
                break;
            case R.id.ed_pwd:
                if (hasFocus) {
                    pwdIv.setImageResource(R.drawable.login_icon2_hover);
                } else {
                    pwdIv.setImageResource(R.drawable.login_icon2);
                }
                break;
        }
    }

    private void doLogin() {
        // Login only goes ahead when the availability check returns true; empty (or
        // whitespace-only) phone number and password are each rejected with their own toast before
        // any request is sent.
        if (Utils.isNetworkAvailable(this.CurrContext, true)) {
            if (TextUtils.isEmpty(userNameEd.getText().toString().trim())) {
                UtilHelper.MessageShow("手机号不能为空");
            } else if (TextUtils.isEmpty(pwdEd.getText().toString().trim())) {
                UtilHelper.MessageShow("密码不能为空");
            } else {
                showDialog("正在登录，请稍等");
                JSONObject obj = new JSONObject();
                // The password is trimmed before encryption, so leading or trailing spaces never
                // reach the server. If building the JSON throws, the error is only printed and the
                // request is still posted with whatever fields were already set.
                try {
                    obj.put("username", userNameEd.getText().toString().trim());
                    obj.put("password", EncryptUtil.encrypt(pwdEd.getText().toString().trim(), "ENCRYPT_KEY_PLACEHOLDER"));
                    obj.put("clientID", JPushInterface.getRegistrationID(this.CurrContext));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpUtil.post(this, "https://api.cdnservice.example/API/OAuth/authorize", obj, "application/json", new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        Gson gson = new Gson();
                        UserTokenEntity result = gson.fromJson(content, UserTokenEntity.class);
                        Message msg = new Message();
                        // A code of 0 counts as failure and shows the server's message text; any
                        // other code is treated as success.
                        if (result.getCode() == 0) {
                            msg.what = LOGIN_FAIL;
                            msg.obj = result.getMessage();
                        } else {
                            msg.what = LOGIN_SUCCESS;
                            msg.obj = result;
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                        // Transport failures of any status are reported with one fixed
                        // network-error text rather than the server's body.
                        Message msg = new Message();
                        msg.what = LOGIN_FAIL;
                        msg.obj = "网络异常，请稍候再试";
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity instead of closing this screen, and returning true stops the
        // default finish from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        // Other keys go on to default handling.
        return super.onKeyDown(keyCode, event);
    }

    // Builds a new adapter on every call, so the list always reflects the current database rows,
    // including deletions made from the list itself.
    private void showUserRecord() {
        dataRecords = new V1Adapter<String>(CurrContext, R.layout.listview_item_with_del);
        dataRecords.bindTo(recordsList);
        dataRecords.bindListener(new V1Adapter.V1AdapterListener<String>() {
            @Override
            public void Item_Click(ViewHolder view, String src, int position) {
                userNameEd.setText(src);
                recordsRel.setVisibility(View.GONE);
                showRecordIv.setImageResource(R.drawable.login_down);
                isRecordShow = !isRecordShow;
            }

            @Override
            public void Item_View(ViewHolder view, final String src, final int position) {
                view.setText(R.id.listview_item_name, src);
                view.get(R.id.listview_item_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the row from the adapter and deletes the matching account from the
                        // database, using the position and text captured when this row was drawn.
                        dataRecords.remove(position);
                        DalUserRecord recordDal = new DalUserRecord(CurrContext);
                        recordDal.deleteWhere("account='" + src.replace("'", "''") + "'");
                        dataRecords.notifyDataSetChanged();
                        // Deleting the last entry closes the list so an empty panel is never left
                        // showing.
                        if (dataRecords.getCount() == 0) {
                            recordsRel.setVisibility(View.GONE);
                            showRecordIv.setImageResource(R.drawable.login_down);
                            isRecordShow = !isRecordShow;
                        }
                    }
                });
            }
        });
        List<UserRecord> userRecords = DalUtil.getUserRecord(CurrContext);
        List<String> records = new ArrayList<String>();
        for (UserRecord record : userRecords) {
            records.add(record.account);
        }
        dataRecords.add(records);
        dataRecords.notifyDataSetChanged();
        // Called only while isRecordShow is false, so with no accounts this flip sets it to true
        // and the caller's own flip in onClick restores false, keeping the list hidden.
        if (dataRecords.getCount() == 0) {
            showRecordIv.setImageResource(R.drawable.login_down);
            isRecordShow = !isRecordShow;
        } else {
            // editFocus runs while isRecordShow is still false, so a username focus gain reaching
            // edIvChange does not hide the list that is about to be shown; bringToFront then draws
            // the list above the neighbouring views in its layout.
            editFocus(userNameEd);
            recordsRel.setVisibility(View.VISIBLE);
            recordsRel.bringToFront();
        }
    }
}
