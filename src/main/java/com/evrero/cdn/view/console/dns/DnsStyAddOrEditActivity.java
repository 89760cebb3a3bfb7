/*
 * Creates or updates a DNS resolution strategy for the domain record id passed in as "did". If an
 * "sty" entity arrives it is update mode, and the form is prefilled from it. The form values live
 * in fields: strategy code, max IP count, subdomain, template id and status. Wheel dialogs, the
 * status switch and results from the record and template pickers change them. The right title
 * button posts them as JSON to the add or update endpoint. Response callbacks hand a Message to
 * the handler, which shows the text and then either finishes with a result (add) or marks the list
 * for refresh (update).
 */
package com.evrero.cdn.view.console.dns;

import Fast.Adapter.V1Adapter;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsStyEntity;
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
import com.evrero.cdn.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析策略 - 新建和编辑页面
 */
@SuppressLint("InflateParams")
public class DnsStyAddOrEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for the handler; ADD_FAIL is also used for failed updates and network errors,
	 * so there is no separate update-failure code.
	 */
	private static final int UPDATE_SUCCESS = 3;
	private static final int ADD_SUCCESS = 2;
	private static final int ADD_FAIL = -2;
	/** 传递过来的策略对象信息 */
	private DnsStyEntity sty = null;
	/** 域名CONTROL */
	private RelativeLayout domainRel;
	private RelativeLayout strategyRel;
	private RelativeLayout tempRel;
	private RelativeLayout maxIpRel;
	private TextView domainTv;
	private TextView strategyTv;
	private TextView tempTv;
	private TextView maxIpTv;
	private SwitchButton statusSb;
	/** 是否需要重新获取列表（更新成功后） */
	private boolean isNeedRefresh = false;

	V1Adapter<CommonAddEntity> dataStrategy = null;
	/** 策略ID */
	private String strategy = "auto";
	V1Adapter<CommonAddEntity> dataMaxIp = null;
	/** 最大返回IP数 */
	private String maxIp = "1";
	/** 域名记录ID */
	private int did = 0;
	/** 子域名 */
	private String subDomain = "";
	/** 模板组ID */
	private int tempID = 0;
	/** 状态 1 启用 0 停用 */
	private int status = 1;

	/**
	 * Kept as a field so _OnInit can reach the domain arrow icon after inflation.
	 */
	View centerView = null;

	/** 默认解析策略 */
	List<CommonAddEntity> defaultStrategy = new ArrayList<CommonAddEntity>();
	/** 默认最大IP数 */
	List<CommonAddEntity> defaultMaxIp = new ArrayList<CommonAddEntity>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The handler is created while the activity is constructed, so messages from the HTTP
		// callbacks are handled on that thread, where toasts and finish() are made.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case ADD_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent data = new Intent();
				data.putExtra("add_success", true);
				// Result code 1 with "add_success" tells the caller a new strategy exists; the
				// screen closes right after.
				setResult(1, data);
				finish();
				break;
			case UPDATE_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				// An update keeps the screen open; the flag is read only when leaving, by the
				// title back button or the back key.
				isNeedRefresh = true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_dns_sty_add_edit,
				null);
		// titleContent is set here and later receives the add or update title in _OnInit, so
		// getTopView must run before _OnInit.
		titleContent = (TextView) __.get(topView, R.id.title_content);// 标题
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);// 返回
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);// 添加
		return topView;
	}

	@Override
	protected View getCenterView() {
		centerView = inflater.inflate(R.layout.activity_dns_sty_add_edit, null);
		// 域名记录
		domainRel = (RelativeLayout) __.get(centerView, R.id.rel_domain);
		domainRel.setOnClickListener(this);
		domainTv = (TextView) __.get(centerView, R.id.tv_domain);
		// 解析策略
		strategyRel = (RelativeLayout) __.get(centerView, R.id.rel_strategy);
		strategyRel.setOnClickListener(this);
		strategyTv = (TextView) __.get(centerView, R.id.tv_strategy);
		// 模板组
		tempRel = (RelativeLayout) __.get(centerView, R.id.rel_temp);
		tempRel.setOnClickListener(this);
		tempTv = (TextView) __.get(centerView, R.id.tv_temp);
		// 最大IP数
		maxIpRel = (RelativeLayout) __.get(centerView, R.id.rel_maxip);
		maxIpRel.setOnClickListener(this);
		maxIpTv = (TextView) __.get(centerView, R.id.tv_maxip);
		// 状态
		statusSb = (SwitchButton) __.get(centerView, R.id.switch_btn_status);
		// 状态默认启用
		statusSb.setChecked(true);
		// The switch is the only writer of status after init: checked gives 1, unchecked gives 0.
		statusSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					status = 1;
				} else {
					status = 0;
				}
			}
		});
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// A missing "did" reads as 0 and closes the screen, because every request needs a domain
		// id.
		did = getIntent().getIntExtra("did", 0);
		if (did == 0) {
			finish();
		} else {
			// 传递过来的sty对象
			sty = (DnsStyEntity) getIntent().getSerializableExtra("sty");
			// Both option lists must be filled before the label lookup below and before any wheel
			// dialog opens.
			initStrategy();
			initMaxIp();
			if (sty == null) {
				titleContent.setText("新建解析策略");
			} else {
				titleContent.setText("更新解析策略");
				status = sty.getStatus();
				maxIp = sty.getMaxip();
				strategy = sty.getSty_en();
				tempID = sty.getTemp_id();
				subDomain = sty.getSubdomain();
				// In update mode the domain record is fixed: the row no longer responds to clicks
				// and its arrow is hidden.
				domainRel.setClickable(false);
				__.get(centerView, R.id.iv_arrow_domain).setVisibility(View.INVISIBLE);
				domainTv.setText(sty.getSubdomain() + "." + sty.getDomain_name());
				tempTv.setText(sty.getTemp_name());
				if (1 == status) {
					statusSb.setChecked(true);
				} else {
					statusSb.setChecked(false);
				}
			}
			// Maps the strategy code to its display name; String.valueOf turns a null code into
			// "null", which matches the last entry. If no entry matches, strategyTv keeps its
			// layout text.
			for (int i = 0; i < defaultStrategy.size(); i++) {
				if (defaultStrategy.get(i).getCode()
						.equals(String.valueOf(strategy))) {
					strategyTv.setText(defaultStrategy.get(i).getName());
					break;
				}
			}
			// maxIp is shown as the raw code, which equals the name because initMaxIp uses the
			// same string for both.
			maxIpTv.setText(maxIp);
		}
	}

	/**
	 * 初始化所有可以选择的解析策略\nEN : auto,isp_region,isp_province,isp_city,null
	 */
	private void initStrategy() {
		// The second argument is the code sent as "sty"; the last entry's code is the literal
		// string "null", not a Java null.
		defaultStrategy.add(new CommonAddEntity("智能分区", "auto", false));
		defaultStrategy.add(new CommonAddEntity("运营商+大区", "isp_region", false));
		defaultStrategy.add(new CommonAddEntity("运营商+省", "isp_province", false));
		defaultStrategy.add(new CommonAddEntity("运营商+城市", "isp_city", false));
		defaultStrategy.add(new CommonAddEntity("关闭", "null", false));
	}

	/**
	 * 初始化最大可返回的IP数
	 * EN : 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20
	 */
	private void initMaxIp() {
		// Builds entries "1" through "20", each with equal name and code, so a stored maxIp string
		// matches its code directly.
		for (int i = 1; i <= 20; i++) {
			defaultMaxIp.add(new CommonAddEntity(String.valueOf(i), String.valueOf(i), false));
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rel_domain:
			// Clears the error background that doStyAdd sets when no domain record was chosen.
			domainRel.setBackgroundResource(R.drawable.bg_edittext_normal);
			intent = new Intent();
			intent.setClass(CurrContext, DnsStyRecordSelectActivity.class);
			intent.putExtra("did", did);
			// Both pickers use request code 1; _OnActivityResult tells them apart by result code
			// (10 or 11).
			startActivityForResult(intent, 1);
			break;
		case R.id.rel_strategy:
			CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil.createDialog(
					CurrContext, DialogUtil.ENUM_LIST_DIALOG);
			// The dialog sits at the bottom, full screen width and 3/7 of the screen height; with
			// a 1920 px screen the height is 5760 / 7 = 822 after integer division.
			dialog.setLocationDialog(Gravity.LEFT | Gravity.BOTTOM, 0, 0,
					Utils.getWindowsWidth(this),
					Utils.getWindowsHeight(this) * 3 / 7, 1.0f);
			dialog.setDialogAnim(R.style.dialogWindowAnim);
			dialog.setTitle("解析策略");
			final WheelView wheelView = dialog.getWheelView();
			wheelView.setItems(defaultStrategy);
			// Preselects the wheel at the current code so the dialog opens on the saved choice.
			for (int i = 0; i < defaultStrategy.size(); i++) {
				if (defaultStrategy.get(i).getCode()
						.equals(String.valueOf(strategy))) {
					wheelView.setSeletion(i);
					break;
				}
			}
			dialog.setPositiveButton("", new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					CommonAddEntity currData = wheelView.getSeletedItem();
					// Only confirming the dialog changes the field and its label; dismissing it
					// leaves both as they were.
					strategy = currData.getCode();
					strategyTv.setText(currData.getName());
				}
			});
			dialog.show();
			break;
		case R.id.rel_temp:
			intent = new Intent();
			intent.setClass(CurrContext, DnsStyTempSelectActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.rel_maxip:
			CloudDialog.EnumListDialog dialogMaxIp = (CloudDialog.EnumListDialog) DialogUtil
					.createDialog(CurrContext, DialogUtil.ENUM_LIST_DIALOG);
			dialogMaxIp.setLocationDialog(Gravity.LEFT | Gravity.BOTTOM, 0, 0,
					Utils.getWindowsWidth(this),
					Utils.getWindowsHeight(this) * 3 / 7, 1.0f);
			dialogMaxIp.setDialogAnim(R.style.dialogWindowAnim);
			dialogMaxIp.setTitle("MaxIp");
			final WheelView maxIpWheelView = dialogMaxIp.getWheelView();
			maxIpWheelView.setItems(defaultMaxIp);
			for (int i = 0; i < defaultMaxIp.size(); i++) {
				if (defaultMaxIp.get(i).getCode()
						.equals(String.valueOf(maxIp))) {
					maxIpWheelView.setSeletion(i);
					break;
				}
			}
			dialogMaxIp.setPositiveButton("", new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					CommonAddEntity currData = maxIpWheelView.getSeletedItem();
					maxIp = currData.getCode();
					maxIpTv.setText(currData.getName());
				}
			});
			dialogMaxIp.show();
			break;
		case R.id.title_left_btn:
			// Result 1 with "oper_success" asks the caller to reload after an update succeeded;
			// otherwise RESULT_OK is returned.
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.title_right_btn:
			// 添加或更新
			if (sty == null) {
				// 1 adds and 2 updates; update mode is chosen when an "sty" extra came in.
				doStyAdd(1);
			} else {
				doStyAdd(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加解析策略 OR 更新解析策略
	 * 
	 * @param addType
	 *            1:添加 2:更新
	 */
	private void doStyAdd(final int addType) {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			// Only the subdomain is checked; the other fields always hold a value (defaults
			// "auto", "1", 0 and 1).
			if ("".equals(subDomain)) {
				UtilHelper.MessageShow("域名记录不能为空");
				domainRel.setBackgroundResource(R.drawable.bg_edittext_error);
			} else {
				JSONObject param = new JSONObject();
				String url = "";
				try {
					param.put("token", DalUtil.getToken(CurrContext));
					param.put("did", did);
					param.put("sty", strategy);
					param.put("maxip", maxIp);
					param.put("tid", tempID);
					param.put("status", status);
					param.put("subdomain", subDomain);
					if (1 == addType) {
						showDialog("正在添加解析策略，请稍候");
						url = "https://api.example/API/dns/styAdd";
					} else {
						showDialog("正在更新解析策略，请稍候");
						// Only the update request carries the strategy id, which comes from the
						// entity passed in.
						param.put("id", sty.getId());
						url = "https://api.example/API/dns/styUpdate";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpUtil.post(CurrContext, url, param, "application/json",
						new HttpResponseHandler(CurrContext, true) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								Gson gson = new Gson();
								ResultEntity<?> rs = gson.fromJson(content,
										ResultEntity.class);
								Message msg = new Message();
								// A server code of 1 means success; any other code shows the
								// server's message through ADD_FAIL.
								if (1 == rs.getCode()) {
									if (1 == addType) {
										msg.obj = "添加成功";
										msg.what = ADD_SUCCESS;
									} else {
										msg.obj = "更新成功";
										msg.what = UPDATE_SUCCESS;
									}
								} else {
									msg.obj = rs.getMessage();
									msg.what = ADD_FAIL;
								}
								handler.sendMessage(msg);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Closes the progress dialog opened by showDialog above.
								closeDialog();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String content, Throwable throwable) {
								// Transport failures show a fixed network-error text instead of a
								// server message.
								Message msg = new Message();
								msg.what = ADD_FAIL;
								msg.obj = "网络异常，请稍候再试";
								handler.sendMessage(msg);
							}
						});
			}
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// resultCode = -1 || data为null直接return
		if (-1 == resultCode || null == data) {
			return;
		}
		switch (resultCode) {
		// Code 10 comes from DnsStyRecordSelectActivity: "subdomain" is sent to the server and
		// "domain" is the full name shown.
		case 10:
			subDomain = data.getStringExtra("subdomain");
			domainTv.setText(data.getStringExtra("domain"));
			break;
		// Code 11 carries the template id "tid" and its display name "temp".
		case 11:
			tempID = data.getIntExtra("tid", 0);
			tempTv.setText(data.getStringExtra("temp"));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button so the refresh flag reaches the caller either way.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
