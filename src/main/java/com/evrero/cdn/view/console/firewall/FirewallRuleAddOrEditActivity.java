/*
 * Lets the user create a new firewall rule or edit an existing one, then sends it to the server.
 * _OnInit reads the firewall id and an optional rule from the launching Intent and fills the form.
 * It then builds three single-choice grids whose taps write the chosen code into ruleDirection,
 * ruleAction and ruleProtocol. The save button runs doAddRule, which checks the address and port
 * fields, builds a JSON body and posts it. The HTTP callback hands the outcome to handler as a
 * Message, and handler shows it and, on success, closes the screen with a result for the caller.
 */
package com.evrero.cdn.view.console.firewall;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.FirewallRuleEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainGridView;
import com.evrero.cdn.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防火墙规则添加或者编辑
 */
@SuppressLint("InflateParams")
public class FirewallRuleAddOrEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes passed from the HTTP callbacks to handler; ADD_FAIL is sent for failed updates
	 * as well as failed adds.
	 */
	private static final int ADD_SUCCESS = 2;
	private static final int ADD_FAIL = -2;
	private static final int UPDATE_SUCCESS = 3;

	private TextView titleContent;
	
	/**
	 * Three single-choice grids, one each for traffic direction, rule action and protocol.
	 */
	private ScrollerContainGridView ruleDirectionGv,ruleActionGv,ruleProtocolGv;
	
	// 防火墙对象
	private FirewallRuleEntity ruleEntity = null;

	/**
	 * Adapters behind the three grids; each keeps exactly one item flagged as checked once its
	 * init method has run.
	 */
	V1Adapter<CommonAddEntity> dataDirection = null,dataAction=null,dataProtocol=null;
	// 规则属性
	private String ruleDirection = "in",ruleAction="ACCEPT",ruleProtocol="tcp";
	/**
	 * Containers around the source and destination fields; their background is set to an error
	 * drawable when validation fails and back to normal when a field inside gains focus.
	 */
	private RelativeLayout sourceRel,destRel;
	private EditText sourceIpEd,sourcePortEd,destIpEd,destPortEd;
	private SwitchButton statusSwitchBtn;
	/**
	 * Rule status sent to the server: 1 when the switch is on, 0 when off, or the stored value of
	 * an edited rule.
	 */
	private int ruleStatus=1;
	private RelativeLayout remarkRel;
	private TextView remarkTv;

	/**
	 * Firewall id from the Intent; 0 means none was given and the screen closes at once.
	 */
	private int fid = 0;

	/**
	 * The Handler is created as a field, so it belongs to the thread that builds the activity; its
	 * messages are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Failure only shows the text and leaves the form open so the user can retry.
			case ADD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());

				break;
			case ADD_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent data = new Intent();
				data.putExtra("add_success", true);
				// Result code 1 together with the add_success flag tells the caller to refresh its
				// rule list.
				setResult(1, data);
				finish();
				break;
			case UPDATE_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent dataUp = new Intent();
				dataUp.putExtra("update_success", true);
				setResult(1, dataUp);
				finish();
				break;
			}
		}
	};

	/**
	 * Builds the title bar and stores titleContent, which _OnInit needs, so this must run before
	 * _OnInit.
	 */
	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_firewall_add_edit,
				null);
		// Both title buttons go to onClick: left cancels, right saves.
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		__.get(view, R.id.title_right_btn).setOnClickListener(this);
		titleContent = (TextView) __.get(view, R.id.title_content);
		return view;
	}

	/**
	 * Builds the form and keeps references to its fields; _OnInit and doAddRule read these, so it
	 * must also run before them.
	 */
	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_firewall_rule_add_edit,
				null);

		ruleDirectionGv = (ScrollerContainGridView) __.get(view, R.id.gv_direction);
		ruleActionGv = (ScrollerContainGridView) __.get(view, R.id.gv_action);
		ruleProtocolGv = (ScrollerContainGridView) __.get(view, R.id.gv_protocol);
		
		sourceRel = (RelativeLayout) __.get(view, R.id.rel_source);
		sourceIpEd = (EditText) __.get(view, R.id.ed_source_ip);
		// Gaining focus in either source field clears any error background on sourceRel that
		// doAddRule set.
		sourceIpEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					sourceRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});
		sourcePortEd = (EditText) __.get(view, R.id.ed_source_port);
		sourcePortEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					sourceRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});

		destRel = (RelativeLayout) __.get(view, R.id.rel_dest);
		destIpEd = (EditText) __.get(view, R.id.ed_dest_ip);
		destIpEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					destRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});
		destPortEd = (EditText) __.get(view, R.id.ed_dest_port);
		destPortEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					destRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});
		
		statusSwitchBtn = (SwitchButton) __
				.get(view, R.id.switch_btn_status);
		// The switch starts on, matching the ruleStatus default of 1, for a new rule.
		statusSwitchBtn.setChecked(true);
		// Keeps ruleStatus in step with the switch as the user toggles it.
		statusSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ruleStatus=1;
						} else {
							ruleStatus=0;
						}
					}
				});	
		
		// Tapping the remark row opens the remark editor through onClick.
		remarkRel = (RelativeLayout) __.get(view,R.id.rel_remark);
		remarkRel.setOnClickListener(this);
		remarkTv = (TextView) __.get(view,R.id.tv_remark);

		return view;
	}

	/**
	 * Sets up the form from the Intent extras and decides between create mode and edit mode.
	 */
	@Override
	protected void _OnInit() {
		super._OnInit();

		// A missing fid extra yields 0, which ends the activity without building the grids.
		fid = getIntent().getIntExtra("fid", 0);
		if (fid == 0) {
			finish();
		} else {
			// A null rule extra means create mode; otherwise the fields are filled from the rule
			// and save runs as an update.
			ruleEntity = (FirewallRuleEntity) getIntent().getSerializableExtra(
					"rule");
			if (ruleEntity == null) {
				titleContent.setText("新建规则");
			} else {
				titleContent.setText("编辑规则");
				// 初始化值
				sourceIpEd.setText(ruleEntity.getSource());
				sourcePortEd.setText(ruleEntity.getSourceport());
				destIpEd.setText(ruleEntity.getDestination());
				destPortEd.setText(ruleEntity.getDestport());
				remarkTv.setText(ruleEntity.getNote());
				
				// Calling setChecked may fire the listener and set ruleStatus to 0 or 1; the
				// assignment further down then overwrites it with the stored value.
				if(1 == ruleEntity.getStatus()){
					statusSwitchBtn.setChecked(true);
				}else{
					statusSwitchBtn.setChecked(false);
				}
				
				// Copying the stored codes means an untouched grid still sends the rule's own
				// values on save.
				ruleDirection = ruleEntity.getDirection();
				ruleAction = ruleEntity.getAction();
				ruleProtocol = ruleEntity.getProtocol();
				ruleStatus = ruleEntity.getStatus();
			}
			// The grids read ruleEntity to pick their checked item, so they must be built after it
			// is loaded.
			initRuleDirection();
			initRuleAction();
			initRuleProtocol();
		}
	}

	// 初始化方向
	private void initRuleDirection() {
		// Builds the direction grid: every item uses the same layout, and a tap moves the single
		// check to the tapped item.
		dataDirection = new V1Adapter<CommonAddEntity>(CurrContext,
				R.layout.item_cdn_domain_type);
		dataDirection.bindTo(ruleDirectionGv);
		dataDirection
				.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

					@Override
					public void Item_Click(ViewHolder view,
							CommonAddEntity src, int position) {
						// Clears every other item and checks the tapped one. Example: with two
						// items, a tap at position 1 unchecks index 0, checks index 1 and sets
						// ruleDirection to out.
						for (int i = 0; i < dataDirection.getCount(); i++) {
							if (i != position) {
								dataDirection.get(i).setIs_checked(false);
							} else {
								dataDirection.get(i).setIs_checked(true);
							}
						}

						ruleDirection = src.getCode();

						dataDirection.notifyDataSetChanged();
					}

					@Override
					public void Item_View(ViewHolder view, CommonAddEntity src,
							int position) {
						// Checked items get the pressed background and white text; the others get
						// the normal look, so the grid shows the current choice.
						view.setText(R.id.tv_name, src.getName());

						if (src.isIs_checked()) {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_pressed);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_normal);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.txt_color_normal));
						}
					}

				});

		// Direction options, shown as labels and stored as codes. In edit mode the item whose code
		// equals the rule's direction is checked; if no code matches, none is checked while
		// ruleDirection still holds the stored value.
		List<CommonAddEntity> defaultDirection = new ArrayList<CommonAddEntity>();
		defaultDirection.add(new CommonAddEntity("下行", "in", false));
		defaultDirection.add(new CommonAddEntity("上行", "out", false));
		if (ruleEntity != null) {
			for (CommonAddEntity item : defaultDirection) {
				if (item.getCode().equals(ruleEntity.getDirection())) {
					item.setIs_checked(true);
					break;
				}
			}

			dataDirection.add(defaultDirection);

			dataDirection.notifyDataSetChanged();
		} else {
			// In create mode the item with code in is checked, matching the ruleDirection default.
			for (CommonAddEntity item : defaultDirection) {
				if (item.getCode().equals("in")) {
					item.setIs_checked(true);
					break;
				}
			}

			dataDirection.add(defaultDirection);

			dataDirection.notifyDataSetChanged();
		}
	}

	// 初始化动作
	private void initRuleAction() {
		// Builds the action grid the same way as the direction grid, writing the tapped code into
		// ruleAction.
		dataAction = new V1Adapter<CommonAddEntity>(CurrContext,
				R.layout.item_cdn_domain_type);
		dataAction.bindTo(ruleActionGv);
		dataAction
				.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

					@Override
					public void Item_Click(ViewHolder view,
							CommonAddEntity src, int position) {
						for (int i = 0; i < dataAction.getCount(); i++) {
							if (i != position) {
								dataAction.get(i).setIs_checked(false);
							} else {
								dataAction.get(i).setIs_checked(true);
							}
						}

						ruleAction = src.getCode();

						dataAction.notifyDataSetChanged();
					}

					@Override
					public void Item_View(ViewHolder view, CommonAddEntity src,
							int position) {
						view.setText(R.id.tv_name, src.getName());

						if (src.isIs_checked()) {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_pressed);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_normal);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.txt_color_normal));
						}
					}

				});

		// Two action codes; ACCEPT is checked for a new rule to match the ruleAction default.
		List<CommonAddEntity> defaultAction = new ArrayList<CommonAddEntity>();
		defaultAction.add(new CommonAddEntity("接受", "ACCEPT", false));
		defaultAction.add(new CommonAddEntity("拒绝", "REJECT", false));
		if (ruleEntity != null) {
			for (CommonAddEntity item : defaultAction) {
				if (item.getCode().equals(ruleEntity.getAction())) {
					item.setIs_checked(true);
					break;
				}
			}

			dataAction.add(defaultAction);

			dataAction.notifyDataSetChanged();
		} else {
			for (CommonAddEntity item : defaultAction) {
				if (item.getCode().equals("ACCEPT")) {
					item.setIs_checked(true);
					break;
				}
			}

			dataAction.add(defaultAction);

			dataAction.notifyDataSetChanged();
		}
	}

	// 初始化协议
	private void initRuleProtocol() {
		// Builds the protocol grid the same way, writing the tapped code into ruleProtocol.
		dataProtocol = new V1Adapter<CommonAddEntity>(CurrContext,
				R.layout.item_cdn_domain_type);
		dataProtocol.bindTo(ruleProtocolGv);
		dataProtocol
				.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

					@Override
					public void Item_Click(ViewHolder view,
							CommonAddEntity src, int position) {
						for (int i = 0; i < dataProtocol.getCount(); i++) {
							if (i != position) {
								dataProtocol.get(i).setIs_checked(false);
							} else {
								dataProtocol.get(i).setIs_checked(true);
							}
						}

						ruleProtocol = src.getCode();

						dataProtocol.notifyDataSetChanged();
					}

					@Override
					public void Item_View(ViewHolder view, CommonAddEntity src,
							int position) {
						view.setText(R.id.tv_name, src.getName());

						if (src.isIs_checked()) {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_pressed);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_normal);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.txt_color_normal));
						}
					}

				});

		// Seven protocol codes; tcp is checked for a new rule to match the ruleProtocol default.
		List<CommonAddEntity> defaultProtocol = new ArrayList<CommonAddEntity>();
		defaultProtocol.add(new CommonAddEntity("TCP", "tcp", false));
		defaultProtocol.add(new CommonAddEntity("UDP", "udp", false));
		defaultProtocol.add(new CommonAddEntity("ICMP", "icmp", false));
		defaultProtocol.add(new CommonAddEntity("GRE", "gre", false));
		defaultProtocol.add(new CommonAddEntity("ESP", "esp", false));
		defaultProtocol.add(new CommonAddEntity("AH", "ah", false));
		defaultProtocol.add(new CommonAddEntity("IPIP", "ipip", false));
		if (ruleEntity != null) {
			for (CommonAddEntity item : defaultProtocol) {
				if (item.getCode().equals(ruleEntity.getProtocol())) {
					item.setIs_checked(true);
					break;
				}
			}

			dataProtocol.add(defaultProtocol);

			dataProtocol.notifyDataSetChanged();
		} else {
			for (CommonAddEntity item : defaultProtocol) {
				if (item.getCode().equals("tcp")) {
					item.setIs_checked(true);
					break;
				}
			}

			dataProtocol.add(defaultProtocol);

			dataProtocol.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the remark row and the two title buttons.
		switch (v.getId()) {
		case R.id.rel_remark:
			Intent intentRemark = new Intent();
			intentRemark.setClass(CurrContext, RemarkActivity.class);
			// The current remark is passed to the editor so it opens with that text, and request
			// code 100 is used for its reply.
			intentRemark.putExtra("remark",
					remarkTv.getText().toString().toString());
			startActivityForResult(intentRemark, 100);
			break;
		case R.id.title_left_btn:
			// Cancel returns result -1 to the caller.
			setResult(-1);
			finish();
			break;
		case R.id.title_right_btn:
			// The presence of ruleEntity decides the mode: 2 means update, 1 means create.
			if (ruleEntity != null) {
				doAddRule(2);
			} else {
				doAddRule(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证规则参数,添加防火墙规则或者编辑防火墙规则
	 */
	private void doAddRule(final int type) {
		// Calls editFocus on each input field before validation starts.
		editFocus(sourceIpEd);
		editFocus(sourcePortEd);
		editFocus(destIpEd);
		editFocus(destPortEd);
		
		// Stops before any validation or request when no network is available.
		if (!Utils.isNetworkAvailable(CurrContext, true))
			return;
		
		String sourceIp = sourceIpEd.getText().toString().trim();
		// Each optional field is checked only when not empty; the first bad value marks its
		// container red and ends the save without a request.
		if(!TextUtils.isEmpty(sourceIp) && !Utils.checkIp(sourceIp)){
			sourceRel.setBackgroundResource(R.drawable.bg_edittext_error);
			return;
		}
		
		String sourcePort = sourcePortEd.getText().toString().trim();
		// Negative numbers are refused here, and so is text that is not a decimal int, such as
		// "80a" or "99999999999".
		if(!TextUtils.isEmpty(sourcePort) && isBadPort(sourcePort)){
			sourceRel.setBackgroundResource(R.drawable.bg_edittext_error);
			return;
		}
		
		String destIp = destIpEd.getText().toString().trim();
		if(!TextUtils.isEmpty(destIp) && !Utils.checkIp(destIp)){
			destRel.setBackgroundResource(R.drawable.bg_edittext_error);
			return;
		}
		
		String destPort = destPortEd.getText().toString().trim();
		if(!TextUtils.isEmpty(destPort) && isBadPort(destPort)){
			destRel.setBackgroundResource(R.drawable.bg_edittext_error);
			return;
		}
		
		
		// The progress dialog opened here is closed in onFinish of the HTTP callback.
		if (1 == type) {
			showDialog("正在创建防火墙规则，请稍等");
		} else {
			showDialog("正在更新防火墙规则，请稍等");
		}

		// Builds the request body; optional fields are included only when filled, so empty fields
		// are left out of the body, not sent as empty strings.
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			// A create is addressed by the firewall id, an update by the rule's own id.
			if (1 == type) {
				param.put("fid", fid);
			} else {
				param.put("id", ruleEntity.getId());
			}
			param.put("direction", ruleDirection);
			param.put("action", ruleAction);
			param.put("protocol", ruleProtocol);
			
			if(!TextUtils.isEmpty(sourceIp)){
				param.put("source", sourceIp);
			}
			if(!TextUtils.isEmpty(sourcePort)){
				param.put("sourceport", sourcePort);
			}
			if(!TextUtils.isEmpty(destIp)){
				param.put("destination", destIp);
			}
			if(!TextUtils.isEmpty(destPort)){
				param.put("destport", destPort);
			}

			param.put("status", ruleStatus);
			
			if(!TextUtils.isEmpty(remarkTv.getText().toString().trim())){
				param.put("note", remarkTv.getText().toString().trim());
			}
		} catch (JSONException e) {
			// A JSONException is only printed; the request is still sent with whatever the body
			// holds.
			e.printStackTrace();
		}
		String url = "";
		if (1 == type) {
			url = "https://api3.cloudhost.example/API/instance/firewallRuleAdd";
		} else {
			url = "https://api3.cloudhost.example/API/instance/firewallRuleUpdate";
		}

		// Create and update post to different endpoints with the same JSON shape.
		HttpUtil.post(CurrContext, url, param, "application/json",
				new HttpResponseHandler(CurrContext, true) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						// Only the code and message of the reply are used; code 1 means success.
						ResultEntity<?> rs = gson.fromJson(response,
								ResultEntity.class);
						Message msg = new Message();
						// Success sends the add or the update message depending on type; any other
						// code sends ADD_FAIL with the server's text.
						if (1 == rs.getCode()) {
							msg.obj = rs.getMessage();
							msg.what = (1 == type) ? ADD_SUCCESS : UPDATE_SUCCESS;
						} else {
							msg.obj = rs.getMessage();
							msg.what = ADD_FAIL;
						}

						// The result goes through handler so the toast and finish run on the
						// activity's thread.
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closing the dialog here covers both the success path and the failure
						// path.
						closeDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						// A failed transport shows a fixed network-error text instead of the
						// server's message.
						Message msg = new Message();
						msg.what = ADD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Returns true when the text is not a decimal int or is negative. Example: "-1" gives true,
	 * "80" gives false, and "70000" gives false, since only the lower bound is tested.
	 */
	private static boolean isBadPort(String port) {
		try {
			return Integer.parseInt(port) < 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// Result -1 or a missing Intent leaves the remark unchanged.
		if(resultCode==-1 ||data ==null)
			return;
		switch (resultCode) {
		// The remark editor's reply is matched on result code 100, not on the request code, and
		// its success_value extra replaces the shown remark.
		case 100:
			String remark = data.getStringExtra("success_value");
			remarkTv.setText(remark);
			break;

		default:
			break;
		}
	}
}
