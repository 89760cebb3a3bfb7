/*
 * Collects the settings for a new backup of the cloud host whose id arrives as the "iID" extra,
 * and ends at once if the id is missing. The user enters a name and an optional description, with
 * a live character counter, and picks a backup type from a bottom dialog. Submit checks the name
 * and type, then posts the request. The HTTP callback hands its result to a main-thread handler,
 * which either shows the error or finishes with result 1.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加备份
 */
@SuppressLint("InflateParams")
public class InstanceBackupAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * ADD_SUCCESS also serves as the activity result code on success, so callers see 1.
	 */
	private final static int ADD_SUCCESS = 1, ADD_FAIL = -1;

	private EditText nameEd, descEd;
	private TextView typeTv, remainNumTv;

	// 数据
	private int instanceID = 0, type = 0, TOTAL_NUM = 255;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_backup_add, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_instance_backup_add, null);
		__.get(centerView, R.id.btn_submit).setOnClickListener(this);
		nameEd = (EditText) __.get(centerView, R.id.ed_name);
		descEd = (EditText) __.get(centerView, R.id.ed_desc);
		__.get(centerView, R.id.rel_type).setOnClickListener(this);
		typeTv = (TextView) __.get(centerView, R.id.tv_type);
		remainNumTv = (TextView) __.get(centerView, R.id.tv_remain_num);
		descEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					String format = getResources().getString(R.string.remark_length_pop);
					// The counter shows the trimmed length and what remains of TOTAL_NUM; for
					// example, 10 characters shows 10 and 245. Any formatting exception is caught
					// and leaves the counter as it was.
					remainNumTv.setText(String.format(format, descEd.getText().toString().trim().length(), TOTAL_NUM - descEd.getText().toString().trim().length()));
				}
				catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		/* 获取操作的云主机id */
		this.instanceID = getIntent().getIntExtra("iID", 0);
		// An absent extra gives 0, which is treated as no host: the activity returns -1 and
		// closes.
		if (instanceID == 0) {
			setResult(-1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(-1);
			finish();
			break;
		case R.id.btn_submit:
			doInstanceBackupAdd();
			break;
		case R.id.rel_type:
			final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil.createDialog(CurrContext,
					DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(getResources().getString(R.string.console_instance_backup_label_addtype));
			dialog.setListviewAdapter(getResources().getStringArray(R.array.console_instance_backup_type_arr));
			// The dialog is placed at the bottom, spans the window width and is 3/7 of the window
			// height.
			dialog.setLocationDialog(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, Utils.getWindowsWidth(this), Utils.getWindowsHeight(this) * 3 / 7, (float) 1.0);
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stored one-based so 0 can still mean not chosen; the first item gives type
					// 1.
					type = position + 1;
					typeTv.setText(getResources().getStringArray(R.array.console_instance_backup_type_arr)[position]);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	/* 申请新的备份 */
	private void doInstanceBackupAdd() {
		// Checks run in order: network, then name, then type. Only the first failure is reported.
		if (!Utils.isNetworkAvailable(CurrContext, true))
			return;
		if (TextUtils.isEmpty(nameEd.getText().toString().trim())) {
			UtilHelper.MessageShow("备份名称不能为空");
			return;
		}
		else if (type == 0) {
			UtilHelper.MessageShow("请选择备份类型");
			return;
		}
		// The progress dialog opens before the body is built and closes in onFinish after either
		// outcome.
		showDialog("正在新建备份，请稍候");
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", DalUtil.getToken(CurrContext));
			obj.put("name", nameEd.getText().toString().trim());
			obj.put("iid", instanceID);
			obj.put("backup_type", type);
			// A blank description is left out of the request instead of being sent empty.
			if (!TextUtils.isEmpty(descEd.getText().toString().trim())) {
				obj.put("note", descEd.getText().toString().trim());
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(this, "https://api3.cloudhost.example/API/instance/backupAdd", obj, "application/json", new HttpResponseHandler(CurrContext, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				ResultEntity<?> rs = gson.fromJson(response, ResultEntity.class);
				Message msg = new Message();
				// Code 0 means failure; the server message is attached either way but shown only
				// on failure.
				if (rs.getCode() == 0) {// fail
					msg.what = ADD_FAIL;
				}
				else { // success
					msg.what = ADD_SUCCESS;
				}
				msg.obj = rs.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SUCCESS:
				UtilHelper.MessageShow("备份新建成功");
				// msg.what is ADD_SUCCESS here, so the result code is 1.
				setResult(msg.what);
				finish();
				break;
			case ADD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

}
