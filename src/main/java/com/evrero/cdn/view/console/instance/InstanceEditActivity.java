/*
 * Renames a host instance. _OnInit takes the numeric id, the current name and the display id from
 * the Intent and pre-fills the field. The save button posts the token, id and trimmed name to
 * updateBasicinfo if the network check passes. The HTTP callbacks do not touch the UI directly;
 * they send a Message to the handler. On success the handler returns the new name with result 1
 * and closes; on failure it only shows a message.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

@SuppressLint("InflateParams") public class InstanceEditActivity extends BaseActivity implements View.OnClickListener{
	
	private Button titleLeftBtn;
	private Button titleRightBtn;
	private TextView titleContentTv;
	private EditText baseItemEd;
	int id = 0;
	String instanceID;
	String instanceName;
	/**
	 * Also used as the activity result code on success.
	 */
	private static final int EDIT_SUCCESS = 1;
	private static final int EDIT_FAIL = -1;
	
    /**
     * 修改消息队列
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EDIT_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent data = new Intent();
				// The name is read from the field again when the reply arrives, not captured at
				// the moment of sending.
				data.putExtra("name", baseItemEd.getText().toString().trim());
				setResult(EDIT_SUCCESS, data);
				finish();
				break;
			case EDIT_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
    };
	
	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_baseinfo_save, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn = (Button) __.get(topView, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		titleContentTv = (TextView) __.get(topView, R.id.title_content);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_user_baseinfo_save, null);
		baseItemEd = (EditText) __.get(centerView, R.id.ed_base_item);
		return centerView;
	}
	
	  @Override
	  protected void _OnInit() {
	        super._OnInit();
	        Intent intent = this.getIntent();
	        id = intent.getIntExtra("id", 0);
	        instanceName = intent.getStringExtra("instanceName");
	        instanceID = intent.getStringExtra("instanceID");
	        
	        // An id of 0 means no instance was passed.
	        if(id == 0) {
	        	finish();
	        }
	        
	        // The title is the fixed prefix followed by the instance's display id from the Intent.
	        titleContentTv.setText("编辑"+instanceID);
	        baseItemEd.setText(instanceName);
	  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			// The request is sent only when Utils.isNetworkAvailable returns true.
			if(Utils.isNetworkAvailable(CurrContext, true)) {
				doUpdateInstance();
			}
			break;
		}
	}
	
	/**
	 * 修改主机信息
	 */
	private void doUpdateInstance() {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", DalUtil.getToken(CurrContext));
			obj.put("id", id);			
			obj.put("name", baseItemEd.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtil.post(InstanceEditActivity.this, "https://api.example/API/instance/updateBasicinfo", obj,
	   			"application/json", new HttpResponseHandler(CurrContext, true) {
	   		    @Override
				public void onSuccess(int statusCode, Header[] headers, String s) {
	   		    	super.onSuccess(statusCode, headers, s);
					Gson gson = new Gson();
					// The reply is parsed with a Profile payload type, but only its code and
					// message are used below.
					Type type = new TypeToken<ResultEntity<UserInfoEntity.Profile>>() {	}.getType();
					ResultEntity<?> rs = gson.fromJson(s, type);
					Message msg = new Message();
					// A code of 0 means failure here and any other code means success. On success the
					// server message is replaced by a fixed text.
					if (rs.getCode() == 0) {
						msg.what = EDIT_FAIL;
						msg.obj = rs.getMessage();
					} else {
						msg.what = EDIT_SUCCESS;
						msg.obj = "修改成功";
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
					Message msg = new Message();
					// Transport failures take the same EDIT_FAIL path with a fixed message, and the
					// screen stays open.
					msg.what = EDIT_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
		});
	}
}
