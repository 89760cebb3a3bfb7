/*
 * Collects a domain, an optional remark, a plan and, for plan "3", a term in years, then posts
 * them as JSON to a domain-add endpoint. _OnInit reads an optional "dns" extra, which picks the
 * title and preselects a plan, and fills the plan grid from the locally stored plan list. The row
 * clicks open edit screens or a wheel dialog, and their results are written back into the text
 * views. The submit button checks those views and mealType and sends the request. The HTTP
 * callbacks post a Message to handler, which shows the outcome and, on success, returns result
 * code 1 and closes the screen.
 */
package com.evrero.cdn.view.console.dns;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsDomainEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleDnsModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams") 	//不做布局参数错误检查
public class DnsAddOrEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message.what codes posted by the HTTP callbacks in doDnsAdd and switched on in handler.
	 */
	private static final int ADD_SUCCESS = 2; 		//添加域名成功
	private static final int ADD_FAIL = -2; 			//添加域名失败
	
	/**
	 * Non-null only when the intent carries a "dns" extra; it sets the title to the edit text and
	 * preselects the plan whose id matches its plan_id.
	 */
	DnsDomainEntity dns = null;
	//标题
	private TextView titleContent; 				
	//域名文本
	private RelativeLayout domainRel;
	private TextView domainTv;
	//备注文本
	private RelativeLayout remarkRel;
	private TextView remarkTv;
	//套餐类型
	GridView	mealGv;									// 套餐类型	
	V1Adapter<CommonAddEntity> 	dataMeal = null;					
	/**
	 * Code of the selected plan, empty until one is clicked or preselected; doDnsAdd refuses to
	 * submit while it is empty, and only code "3" shows the term row.
	 */
	private String 	mealType = "";							// 套餐类型
	//期限
	private RelativeLayout	termRel; 					
	private TextView			termTv;
	//价格
	TextView			priceTv;
	/**
	 * Number of years as a string, "1" to "10" through the wheel dialog; it is sent as "period"
	 * and multiplied with planPrice, so it must parse as a BigDecimal.
	 */
	private String 	periodType = "1";					//期限
															
	@SuppressLint("HandlerLeak") 	//忽略 Handler 泄漏检查
	Handler handler = new Handler() {
		// The Handler is created with no Looper argument while the activity is constructed, so
		// these toasts and finish() run on the main thread rather than in the HTTP callbacks.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ADD_SUCCESS:
					UtilHelper.MessageShow(msg.obj.toString());  //显示 "创建成功"
					Intent data = new Intent();
					data.putExtra("add_success", true);
					// Result code 1 with "add_success" true tells the caller a domain was created;
					// the close button returns -1 with no data instead.
					DnsAddOrEditActivity.this.setResult(1, data);
					DnsAddOrEditActivity.this.finish();
					break;
				case ADD_FAIL:
						UtilHelper.MessageShow(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};	
	@Override
	protected View getTopView() {
		View titleView = inflater.inflate(R.layout.view_title_dns_add_edit, null);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);
		__.get(titleView, R.id.title_right_btn).setOnClickListener(this);
		titleContent = (TextView) __.get(titleView, R.id.title_content);
		return titleView;
	}
	
	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_dns_add_edit, null);
		domainRel = (RelativeLayout)__.get(centerView, R.id.rel_domain);
		domainRel.setOnClickListener(this);
		domainTv = (TextView)__.get(centerView, R.id.tv_domain);
		remarkRel = (RelativeLayout)__.get(centerView, R.id.rel_remark);
		remarkRel.setOnClickListener(this);
		remarkTv = (TextView)__.get(centerView, R.id.tv_remark);
		mealGv = (GridView)__.get(centerView, R.id.gv_meal);
		termRel = (RelativeLayout)__.get(centerView, R.id.rel_term);
		termRel.setOnClickListener(this);
		termTv = (TextView)__.get(centerView, R.id.tv_term);
		termTv.setText(periodType +"年");
		priceTv = (TextView)__.get(centerView, R.id.tv_price);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// titleContent is dereferenced here, so this relies on getTopView and getCenterView having
		// run first.
		dns = (DnsDomainEntity)this.getIntent().getSerializableExtra("dns");
		
		if(dns == null) { 
			titleContent.setText("新建域名");			//若dns为null, 即新建域名
		}else {
			titleContent.setText("设置域名");
		}
		initMeal();				//初始化套餐			
	}
	
	/**
	 * Stays zero if the stored plan list has no id 3, and then every price shown for plan 3 reads
	 * "0元".
	 */
	private BigDecimal planPrice = BigDecimal.ZERO;		//套餐 3 的单价

	
	//初始化套餐	
	private void initMeal() {
		dataMeal = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataMeal.bindTo(mealGv);
		dataMeal.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {
			
			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());
				// The is_checked flags are the only selection state; Item_Click and the
				// preselection in initMeal keep them.
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView)view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView)view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
			
			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// Clears the red error background that doDnsAdd sets when no plan was chosen.
				mealGv.setBackgroundResource(R.drawable.bg_edittext_normal);
				// Leaves exactly one entry checked, the clicked one.
				for (int i = 0; i < dataMeal.getCount(); i++) {
					if (i != position) {
						dataMeal.get(i).setIs_checked(false);
					} else {
						dataMeal.get(i).setIs_checked(true);
					}
				}
				mealType = src.getCode();
				if ("3".equals(mealType)) {
					termRel.setVisibility(View.VISIBLE);
					// Price is unit price times years with trailing zeros dropped, for example
					// planPrice 12 and periodType "5" give 60, shown as "60元".
					priceTv.setText(planPrice.multiply(new BigDecimal(periodType)).stripTrailingZeros().toPlainString() + "元");
				} else {
					// The term row is hidden, but periodType keeps its last value and is still
					// sent as "period".
					termRel.setVisibility(View.GONE);
					priceTv.setText(R.string.console_dns_add_price_default);
				}
				dataMeal.notifyDataSetChanged();
			}
		});
		
		List<ConsoleDnsModel.DnsPlan> meal = DalUtil.getPlanList(CurrContext);
		List<CommonAddEntity> defaultMeal = new ArrayList<>();
		for (ConsoleDnsModel.DnsPlan plan : meal) {
			// Plan ids become string codes, so comparisons with mealType and with the dns plan_id
			// go through String.valueOf.
			defaultMeal.add(new CommonAddEntity(plan.name, String.valueOf(plan.id), false));
			if (plan.id == 3) {
				// A stored price that is not a whole number, for example "9.9", keeps its decimals.
				planPrice = new BigDecimal(plan.price);
			}
		}
		
		// If the plan_id of dns is not in the stored list, nothing is checked and mealType stays
		// empty until the user picks a plan.
		if (dns != null) {
			for (CommonAddEntity item : defaultMeal) {
				if (item.getCode().equals(String.valueOf(dns.getPlan_id()))) {
					mealType = item.getCode();
					item.setIs_checked(true);
					break;
				}
			}
		}
		
		// Items are added after their flags are set, so the first render already shows the
		// preselected plan.
		dataMeal.add(defaultMeal);
		dataMeal.notifyDataSetChanged();
	}
	
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 域名设置框
			case R.id.rel_domain:
				// Resets the error background that doDnsAdd sets for an empty domain.
				domainRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				Intent intentDomain = new Intent();
				intentDomain.setClass(CurrContext, EditActivity.class);
				intentDomain.putExtra("edit", domainTv.getText().toString().trim());
				intentDomain.putExtra("editType", 2);
				// _OnActivityResult switches on the result code, not this request code, so the
				// domain is applied only when EditActivity finishes with result code 101.
				startActivityForResult(intentDomain, 101);	//跳转到域名编辑框
				break;
			// 备注输入框
			case R.id.rel_remark:
				Intent intentRemark = new Intent();
				intentRemark.setClass(CurrContext, RemarkActivity.class);
				intentRemark.putExtra("remark", remarkTv.getText().toString().toString());
				// As with the domain, the remark is applied only when RemarkActivity finishes with
				// result code 100.
				startActivityForResult(intentRemark, 100);
				break;
			case R.id.rel_term:
				List<CommonAddEntity> defaultPeriod = new ArrayList<>();
				// Each entry's code is the number of years and its name adds the year suffix.
				for (int i = 1; i <= 10; i++) {
					defaultPeriod.add(new CommonAddEntity(String.valueOf(String.valueOf(i)) + "年", String.valueOf(i), false));
				}
				CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil.createDialog(CurrContext, DialogUtil.ENUM_LIST_DIALOG);
				// Bottom-left sheet at full window width and three sevenths of the height, using
				// integer division: a 1920-pixel window gives 1920 * 3 / 7 = 822.
				dialog.setLocationDialog(Gravity.BOTTOM | Gravity.LEFT, 0, 0, Utils.getWindowsWidth(this), Utils.getWindowsHeight(this) * 3 / 7, 1.0f);
				dialog.setDialogAnim(R.style.dialogWindowAnim);
				dialog.setTitle("期限");
				final WheelView wheelView = dialog.getWheelView();
				wheelView.setItems(defaultPeriod);
				// Starts the wheel on the current term; with no match the wheel keeps its own
				// default position.
				for (int i = 0; i < defaultPeriod.size(); i++) {
					if (defaultPeriod.get(i).getCode().equals(String.valueOf(periodType))) {
						wheelView.setSeletion(i);
						break;
					}
				}
				dialog.setPositiveButton("", new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						CommonAddEntity current = wheelView.getSeletedItem();
						// The price is recomputed the same way as in Item_Click, from planPrice
						// and the newly chosen number of years.
						periodType = current.getCode();
						termTv.setText(current.getName());
						priceTv.setText(planPrice.multiply(new BigDecimal(periodType)).stripTrailingZeros().toPlainString() + "元");
					}
				});
				dialog.show();
				break;
			case R.id.title_left_btn:				// 关闭当前页面
				this.setResult(-1);
				this.finish();
				break;
			case R.id.title_right_btn:
				doDnsAdd();			// 添加域名
				break;
		}
	}
	
	// 添加域名
	private void doDnsAdd() {
		// 1. 检查网络是否连接
		if(!Utils.isNetworkAvailable(CurrContext, true)) {
			// No request is made without a network connection.
			return ;
		}
		
		// 2. 检查域名输入框是否为空
		if (TextUtils.isEmpty(domainTv.getText().toString().trim())) {
			UtilHelper.MessageShow("域名不能为空");
			domainRel.setBackgroundResource(R.drawable.bg_edittext_error);	// 域名输入框
			return;
		}

		// 3. 检查套餐类型是否为空
		if (TextUtils.isEmpty(mealType)) {
			mealGv.setBackgroundResource(R.drawable.bg_edittext_error);	// 套餐类型
			UtilHelper.MessageShow("套餐类型不能为空");
			return;
		}

		// Domain and remark are trimmed; for a blank remark the "note" key is left out entirely.
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("domain", domainTv.getText().toString().trim());
			param.put("pid", mealType);
			param.put("period", periodType);
			if(!TextUtils.isEmpty(remarkTv.getText().toString().trim())) {
				param.put("note", remarkTv.getText().toString().trim());		// 非空备注
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The progress dialog opened here is closed in onFinish.
		showDialog("正在添加域名，请稍候");
		HttpUtil.post(CurrContext, "https://api3.cdn-console.example/API/dns/domainAdd", param, "application/json", new HttpResponseHandler(CurrContext, true) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				super.onSuccess(statusCode, headers, body);
				Gson gson = new Gson();    
				// Only code 1 counts as success; any other code shows the server's own message and
				// keeps the screen open.
				ResultEntity<?> rs = gson.fromJson(body, ResultEntity.class);  //解析返回结果
				Message msg = new Message();
				if(1 == rs.getCode()) {
					msg.obj = "创建成功";
					msg.what = ADD_SUCCESS;
				} else {
					msg.obj = rs.getMessage();
					msg.what = ADD_FAIL;
				}
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				closeDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
				// Network or HTTP errors show a fixed retry message, and the screen stays open so
				// the user can submit again.
				Message msg = new Message();
				msg.what = ADD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// A cancelled (-1) or data-less result is ignored, so the text views keep their previous
		// values.
		if (resultCode == -1 || data == null) {		//当点击取消时，resultCode==-1
			return;
		}
		
		switch (resultCode) {
		// Both the remark and domain screens return their text under "success_value".
		case 100:
			String remark = data.getStringExtra("success_value");
			remarkTv.setText(remark);
			break;
		case 101:
			String monitorurl = data.getStringExtra("success_value"); //域名
			domainTv.setText(monitorurl);
			break;
		}
	}
}
