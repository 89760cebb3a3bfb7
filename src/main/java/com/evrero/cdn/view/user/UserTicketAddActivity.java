/*
 * Collects a new support ticket, made of a title, a product type and a problem type picked from
 * bottom wheel dialogs, and a description, then posts them as JSON and closes on success. Each
 * dialog callback stores both the wheel position, used to preselect it next time, and a type code
 * derived from it; a code of 0 means nothing has been picked yet and blocks submission. The HTTP
 * callbacks pass the outcome to a Handler, which shows a message and, on success, sets result code
 * 1 and finishes.
 */
package com.evrero.cdn.view.user;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单新增页面
 * 
 */
@SuppressLint("InflateParams")
public class UserTicketAddActivity extends BaseActivity implements
		View.OnClickListener {

	/* 左上角按钮 标题区域 */
	private Button titleLeftBtn;
	/* 工单标题 */
	private EditText nameEd;
	/* 产品类型 */
	private RelativeLayout productRel;
	private TextView productTv;
	/* 问题类型 */
	private RelativeLayout problemRel;
	private TextView problemTv;
	/* 问题描述 */
	private EditText descEd;
	/* 提交 */
	private Button submitBtn;
	private TextView remainNumTv;
	/* 产品类型 */
	private int productType = 0;
	/* 问题类型 */
	private int problemType = 0;
	
	/**
	 * Used only to work out the remaining count shown under the description.
	 */
	private int TOTAL_NUM = 255;
	
	/**
	 * Wheel positions last confirmed in each dialog, reused to preselect the wheel when it is
	 * opened again.
	 */
	private int productTypePosition = 0;
	private int problemTypePosition = 0;
	
	private static final int  ADD_SUCCESS= 1;
	private static final int  ADD_FAIL= -1;
	
	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_ticket_add, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_user_ticket_add,
				null);
		nameEd = (EditText)__.get(centerView, R.id.ed_name);
		productRel = (RelativeLayout) __.get(centerView, R.id.rel_product);
		productRel.setOnClickListener(this);
		problemRel = (RelativeLayout) __.get(centerView, R.id.rel_problem);
		problemRel.setOnClickListener(this);
		descEd = (EditText)__.get(centerView,R.id.ed_desc);
		submitBtn = (Button)__.get(centerView,R.id.btn_submit);
		submitBtn.setOnClickListener(this);
		productTv = (TextView)__.get(centerView, R.id.tv_product);
		problemTv = (TextView)__.get(centerView, R.id.tv_problem);
		remainNumTv = (TextView)__.get(centerView, R.id.tv_remain_num);
		descEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					 int count) {
				// Counts the trimmed text, so leading and trailing spaces are left out; 10
				// characters give the format the values 10 and 245. Any error while formatting is
				// caught so typing goes on.
				try{
					String format = getResources().getString(
							R.string.remark_length_pop);
					remainNumTv.setText(String
							.format(format,
									descEd.getText().toString().trim().length(),
									TOTAL_NUM - descEd.getText().toString().trim().length()));
				}catch(Exception e){
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					 int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		return centerView;
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.btn_submit:
			doAddTicket();
			break;
		case R.id.rel_product:
			String[] productTypeArr = getResources().getStringArray(
					R.array.ticket_product_type_arr);
			// Each entry's code is its array index as text, which perform later parses back into a
			// position.
			final List<CommonAddEntity> tmpList = new ArrayList<CommonAddEntity>();
			int index = 0;
			for (String item : productTypeArr) {
				CommonAddEntity entity = new CommonAddEntity();
				entity.setCode(String.valueOf(index));
				entity.setName(item);
				tmpList.add(entity);
				index++;
			}
				final CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil
						.createDialog(UserTicketAddActivity.this,
								DialogUtil.ENUM_LIST_DIALOG);
				// Full window width and three sevenths of its height, anchored bottom-left; a
				// 1400-pixel-tall window gives a 600-pixel dialog.
				dialog.setLocationDialog(Gravity.BOTTOM | Gravity.LEFT, 0, 0,
						Utils.getWindowsWidth(UserTicketAddActivity.this), Utils.getWindowsHeight(UserTicketAddActivity.this)*3/7,
						1f);
				dialog.setDialogAnim(R.style.dialogWindowAnim);
				dialog.setTitle(R.string.user_ticket_product_cat);
				final WheelView wheelView = dialog.getWheelView();
				wheelView.setItems(tmpList);
				wheelView.setSeletion(productTypePosition);
				dialog.setPositiveButton("",
						new CloudDialog.DialogCallback() {
							@Override
							public void perform() {
								CommonAddEntity current = wheelView.getSeletedItem();
								productTypePosition = Integer.parseInt(current.getCode());
								// Positions 0 to 3 map to types 1 to 4, and later positions skip
								// one value: position 4 gives 6 and position 5 gives 7, so 5 is
								// never produced here.
								if(Integer.parseInt(current.getCode())<=3){

									productType = productTypePosition + 1;
								}else{
									productType = productTypePosition + 2;
								}
								productTv.setText(current.getName());
							}
						});
				dialog.show();

			break;
		case R.id.rel_problem:
			String[] problemTypeArr = getResources().getStringArray(
					R.array.ticket_problem_type_arr);
			final List<CommonAddEntity> problemList = new ArrayList<CommonAddEntity>();
			int problemIndex = 0;
			for (String item : problemTypeArr) {
				CommonAddEntity entity2 = new CommonAddEntity();
				entity2.setCode(String.valueOf(problemIndex));
				entity2.setName(item);
				problemList.add(entity2);
				problemIndex++;
			}
				final CloudDialog.EnumListDialog dialog2 = (CloudDialog.EnumListDialog) DialogUtil
						.createDialog(UserTicketAddActivity.this,
								DialogUtil.ENUM_LIST_DIALOG);
				dialog2.setLocationDialog(Gravity.BOTTOM | Gravity.LEFT, 0, 0,
						Utils.getWindowsWidth(UserTicketAddActivity.this), Utils.getWindowsHeight(UserTicketAddActivity.this)*3/7,
						1f);
				dialog2.setDialogAnim(R.style.dialogWindowAnim);
				dialog2.setTitle(R.string.user_ticket_problem_cat);
				final WheelView wheelView2 = dialog2.getWheelView();
				wheelView2.setItems(problemList);
				wheelView2.setSeletion(problemTypePosition);
				dialog2.setPositiveButton("",
						new CloudDialog.DialogCallback() {
							@Override
							public void perform() {
								CommonAddEntity current = wheelView2.getSeletedItem();
								problemTypePosition = Integer.parseInt(current.getCode());
								// Problem types are position plus 1, so the first entry gives 1
								// and 0 stays free to mean not picked.
								problemType = problemTypePosition + 1;
								problemTv.setText(current.getName());
							}
				});
				dialog2.show();
			break;
		default:
			break;
		}

	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADD_SUCCESS:
				UtilHelper.MessageShow("工单提交成功");
				// Passes ADD_SUCCESS, whose value 1 is the result code UserTicketActivity checks
				// before refreshing its tabs.
				setResult(msg.what);
				finish();
				break;
			case ADD_FAIL:
				// For ADD_FAIL, obj holds either the server's message or the fixed network-error
				// text.
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	private void doAddTicket(){
		if(Utils.isNetworkAvailable(CurrContext, true)){
			// Checks run in screen order and only the first missing field is reported; title and
			// description are trimmed, so whitespace alone counts as empty.
			if(TextUtils.isEmpty(nameEd.getText().toString().trim())){
				UtilHelper.MessageShow("工单标题不能为空");
			}else if(productType==0){
				UtilHelper.MessageShow("产品类型不能为空");
			}else if(problemType==0){
				UtilHelper.MessageShow("问题类型不能为空");
			}else if(TextUtils.isEmpty(descEd.getText().toString().trim())){
				UtilHelper.MessageShow("问题描述不能为空");
			}else{
				// The progress dialog opened here is closed in onFinish, which runs after either
				// outcome.
				showDialog("正在提交工单，请稍候");
				JSONObject obj = new JSONObject();
				try {
					obj.put("token", DalUtil.getToken(CurrContext));
					obj.put("title", nameEd.getText().toString().trim());
					obj.put("content", descEd.getText().toString().trim());
					// p_type and type carry the derived type codes, not the wheel positions.
					obj.put("p_type", productType);
					obj.put("type", problemType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpUtil.post(UserTicketAddActivity.this, "https://api.example/API/profile/ticketsAdd", obj,
						"application/json", new HttpResponseHandler(CurrContext,true) {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String response) {
								super.onSuccess(statusCode, headers, response);
								Gson gson = new Gson();
								ResultEntity<?> rs = gson.fromJson(response,
										ResultEntity.class);
								Message msg = new Message();
								// A server code of 0 counts as failure, and any other code as
								// success.
								if(rs.getCode() == 0){
									msg.what = ADD_FAIL;
								}else{
									msg.what = ADD_SUCCESS;
								}
								msg.obj = rs.getMessage();
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								// A request that fails outright is reported with a fixed message
								// instead of a server text.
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

}
