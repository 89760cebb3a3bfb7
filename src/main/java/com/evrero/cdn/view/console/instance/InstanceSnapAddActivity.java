/*
 * Creates a snapshot for one instance, whose id comes from the "iID" extra. A zero id ends the
 * screen with result -1. The submit button checks the network and a non-blank name, shows a
 * progress dialog, and posts token, name, iid and an optional note to snapshotAdd. The HTTP
 * callbacks reach the UI through the handler: success closes the screen with result 1, failure
 * shows a message. The note field drives a live counter of used and remaining characters.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

@SuppressLint("InflateParams") public class InstanceSnapAddActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEd;
	private EditText descEd;                         	// 备注
	private TextView remainNumTv;
	private int instanceID = 0;
	
	/**
	 * Limit used only for the counter's remaining figure; nothing shown here stops typing past it.
	 */
	private int TOTAL_NUM = 255;
	
    Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
				// Success shows a fixed text, not the server's message, and passes the message
				// code 1 on as the activity result.
				case ADD_SUCCESS:
					UtilHelper.MessageShow("快照创建成功");
					setResult(msg.what);
					finish();
					break;
					
				case ADD_FAIL:
					UtilHelper.MessageShow(msg.obj.toString());
					break;
				default:
					break;
			}
		}};
		
		private static final int ADD_SUCCESS = 1;
		private static final int ADD_FAIL = -1;

	    @Override
	    protected View getTopView() {
	        View topView = inflater.inflate(R.layout.view_title_snap_add, null);
	        __.get(topView, R.id.title_left_btn).setOnClickListener(this);
	        return topView;

	    }

	    @Override
	    protected View getCenterView() {
	        View centerView = inflater.inflate(R.layout.activity_instance_snap_add, null);

	        __.get(centerView, R.id.btn_submit).setOnClickListener(this);
	        
	        nameEd = (EditText) __.get(centerView, R.id.ed_name);
	        descEd = (EditText) __.get(centerView, R.id.ed_desc);
	        remainNumTv = (TextView) __.get(centerView, R.id.tv_remain_num);
	         
	        descEd.addTextChangedListener(new TextWatcher() {
	        	        	
	    		@Override
	    		public void onTextChanged(CharSequence s, int start, int before,int count) {
	    			
	    			// Any error while formatting the counter is ignored, and the previous counter
	    			// text stays.
	    			try{
	    				String format = getResources().getString(R.string.remark_length_pop);
	    				// Counts the trimmed note, so 10 characters give 10 used and 245
	    				// remaining.
	    				remainNumTv.setText(String.format(format, descEd.getText().toString().trim().length(), (TOTAL_NUM - descEd.getText().toString().trim().length())));
	    			}catch(Exception e){}
	    		}
	    		
	    		@Override
	    		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}					
	    		@Override
	    		public void afterTextChanged(Editable s) {}
	    	});
	         
	        return centerView;
	    }

	    @Override
	    protected void _OnInit() {
	    	super._OnInit();
	    	instanceID = getIntent().getIntExtra("iID", 0);
	    	// An id of 0 means no instance was given.
	    	if(instanceID == 0){
	    		setResult(-1);
	    		finish();
	    	}
	    }

	    @Override
	    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                	doAddInstanceSnap();
                    break;
                case R.id.title_left_btn:
                	setResult(-1);
                	finish();
                	break;
            }
	    }

	private void doAddInstanceSnap() {
    	
    	if(Utils.isNetworkAvailable(CurrContext, true)){
    		
    		// The empty-name check runs before showDialog, so an early return never leaves the
    		// dialog open.
    		if(TextUtils.isEmpty(nameEd.getText().toString().trim())){
    			UtilHelper.MessageShow("快照名称不能为空");
    			return;
    		}
    		
    		showDialog("正在创建快照，请稍候");
	   		JSONObject obj = new JSONObject();
			try {
				obj.put("token", DalUtil.getToken(CurrContext));
				obj.put("name", nameEd.getText().toString().trim());
				obj.put("iid", instanceID);
				// "note" is sent only when the trimmed remark is non-empty.
				if(!TextUtils.isEmpty(descEd.getText().toString().trim())) obj.put("note", descEd.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.post(this, "https://api.example/API/instance/snapshotAdd", obj,
		   			"application/json", new HttpResponseHandler(CurrContext, true) {
		   		    @Override
					public void onSuccess(int statusCode, Header[] headers, String s) {
		   		    	super.onSuccess(statusCode, headers, s);
						Gson gson = new Gson();
						ResultEntity<?> rs = gson.fromJson(s, ResultEntity.class);
						Message msg = new Message();
						// Code 0 is failure and any other code is success. The server message is
						// passed either way but is shown only on failure.
						if (rs.getCode() == 0) {
							msg.what = ADD_FAIL;
						} else {
							msg.what = ADD_SUCCESS;
						}
						msg.obj = rs.getMessage();
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
						Message msg = new Message();
						msg.what = ADD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
			        	closeDialog();
					}
			});
    	}
	}
}
