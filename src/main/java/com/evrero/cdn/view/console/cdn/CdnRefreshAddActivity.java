/*
 * Submits one or more comma-separated URLs for a CDN refresh of the kind given by the intent extra
 * "type". The right title button checks each entry, then posts the token, type and raw text. The
 * HTTP callback turns the reply into ADD_SUCCESS or ADD_FAIL on handler. On success the handler
 * sets result 1 and closes the screen, so the caller can react; the back button sets -1 instead.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.UserInfoEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加刷新
 */
@SuppressLint("InflateParams")
public class CdnRefreshAddActivity extends BaseActivity implements View.OnClickListener {

    // 基础属性
	private final static int ADD_FAIL = -3;
	private final static int ADD_SUCCESS = 3;
	//UI
	private EditText refreshEd;
	/**
	 * The default "file" is overwritten in _OnInit by the extra, which is null if the caller
	 * omitted it.
	 */
	private String type = "file";
	// Handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ADD_SUCCESS:
					UtilHelper.MessageShow(msg.obj.toString());
					// Result 1 tells the calling screen that a refresh was added.
					setResult(1);
					finish();
					break;
				case ADD_FAIL:
					UtilHelper.MessageShow(msg.obj.toString());
					break;
			}
		};
	};

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_refresh_add, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_cdn_refresh_add, null);
		refreshEd = (EditText) __.get(centerView, R.id.ed_refresh);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		type = getIntent().getStringExtra("type");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
            //返回按钮
			setResult(-1);
			finish();
			break;

		case R.id.title_right_btn:
            //右边视图按钮
			doAddRAefresh();
			break;
		}
	}

	/**
	 * 添加刷新
	 */

	private void doAddRAefresh() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			String data = refreshEd.getText().toString().trim();
			// Blank input returns without a message or a request.
			if (!TextUtils.isEmpty(data)){
				String[] urlArr = data.split(",");
				for (String item: urlArr){
					// The first invalid entry stops the whole submission and names that entry;
					// with "a,b", both a and b must pass before anything is sent.
					if (!Utils.checkUrl(item)){
						UtilHelper.MessageShow(item + "不是一个有效的URL");
						return;
					}
				}
				JSONObject param = new JSONObject();
				try {
					param.put("token", DalUtil.getToken(CurrContext));
					param.put("type", type);
					// The trimmed text is sent as one comma-separated string, not the split array.
					param.put("urls", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpUtil.post(this, "https://api3.console.example/API/cdn/refresh", param, "application/json",
						new HttpResponseHandler(CurrContext, true) {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
												  String responseString) {
								super.onSuccess(statusCode, headers, responseString);
								Gson gson = new Gson();
								// The reply is parsed into this wrapper only to read its code and
								// message.
								Type type = new TypeToken<ResultEntity<UserInfoEntity.Profile>>() {
								}.getType();
								ResultEntity<UserInfoEntity.Profile> rs = gson.fromJson(
										responseString, type);
								Message msg = new Message();
								// Here only code 0 counts as failure; every other code is reported
								// as success.
								if (rs.getCode() == 0) {
									msg.what = ADD_FAIL;
									msg.obj = rs.getMessage();
								} else {
									msg.what = ADD_SUCCESS;
									msg.obj = "添加成功";
								}
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
												  String responseString, Throwable throwable) {
								Message msg = new Message();
								msg.what = ADD_FAIL;
								msg.obj = "网络异常，请稍候再试";
								handler.sendMessage(msg);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								closeDialog();
							}
						});
			}
		}
	}

}
