/*
 * Collects the settings for a new CDN channel and posts them to a web API. These are the channel
 * domain, an acceleration type, and one of three origin kinds: IP and port rows, one domain and
 * port, or a storage bucket picked in another screen. Each edit of the channel field runs a format
 * check and then an ICP lookup, and only a successful lookup sets channelFlag, which doChannelAdd
 * requires before submitting. Both HTTP callbacks report to the shared handler as Message codes,
 * and the handler updates the screen and finishes the activity after a successful add.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.BucketEntity;
import com.evrero.cdn.entity.IcpEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.UserInfoEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleCdnModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.view.console.entity.IpPortEntity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CdnChannelAddActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for the shared handler: the ICP_* values are sent by doIcp's callbacks and the
	 * ADD_* values by doChannelAdd's callbacks.
	 */
	private static final int ICP_SUCCESS = 1;
	private static final int ICP_ERROR = -2;
	private static final int ICP_FAIL = -1;
	private static final int ADD_SUCCESS = 3;
	private static final int ADD_FAIL = -3;
	private EditText channelEd;
	private TextView channelErrorTv;
	private RelativeLayout domainTypeRel;
	private TextView domainTypeTv;
	private RelativeLayout originTypeRel;
	private TextView originTypeTv;
	private RelativeLayout addRel;
	private RelativeLayout domainRel;
	private RelativeLayout bucketRel;
	private EditText domainEd;
	private EditText domainPortEd;
	private TextView bucketNameTv;
	// ip
	private ScrollerContainListView ipLv;
	private LinearLayout ipLinner;
	/**
	 * Holds one IpPortEntity per origin IP row; initIpPortLv seeds one empty row, and the delete
	 * button never removes the last remaining row.
	 */
	V1Adapter<IpPortEntity> dataIpPort = null;

	// data
	private String domainType = "cloud";
	/**
	 * Origin type code sent as "origintype"; doChannelAdd treats "ip" and "domain" specially and
	 * every other value as a bucket origin, so the default "ip" selects the IP-row branch until
	 * the user picks another type.
	 */
	private String originType = "ip";
	/**
	 * Set to true only by the ICP_SUCCESS case of the handler and reset on every edit of the
	 * channel field, so changing the text cancels a previous lookup until a new one succeeds.
	 */
	private boolean channelFlag = false;

	@Override
	protected View getTopView() {
		// Title bar whose left button leaves with RESULT_OK and whose right button submits through
		// doChannelAdd; both clicks go to onClick.
		View topView = inflater.inflate(R.layout.view_title_cdn_channel, null);

		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);

		return topView;
	}

	@Override
	protected View getCenterView() {
		// Looks up every form view once and keeps it in a field; the clickable rows register this
		// activity as listener, so each tap is dispatched by view id in onClick.
		View centerView = inflater.inflate(R.layout.activity_cdn_channel_add,
				null);
		//加速类型相关
		domainTypeRel = (RelativeLayout) __.get(centerView, R.id.rel_domain_type);
		domainTypeRel.setOnClickListener(this);
		domainTypeTv = (TextView) __.get(centerView, R.id.tv_domain_type);
		//源站类型
		originTypeRel = (RelativeLayout) __.get(centerView, R.id.rel_origin_type);
		originTypeRel.setOnClickListener(this);
		originTypeTv = (TextView) __.get(centerView, R.id.tv_origin_type);
		//频道
		channelEd = (EditText) __.get(centerView, R.id.ed_channel);
		channelErrorTv = (TextView) __.get(centerView, R.id.tv_channel_error);
		//IP
		ipLv = (ScrollerContainListView) __.get(centerView, R.id.lv_ip);
		addRel = (RelativeLayout) __.get(centerView, R.id.rel_add);
		addRel.setOnClickListener(this);
		ipLinner = (LinearLayout) __.get(centerView, R.id.liner_ip);
		//域名相关
		domainRel = (RelativeLayout) __.get(centerView, R.id.rel_domain);
		//存储空间
		bucketRel = (RelativeLayout) __.get(centerView, R.id.rel_bucket);
		bucketRel.setOnClickListener(this);
		bucketNameTv = (TextView) __.get(centerView, R.id.tv_bucket_name);
		domainEd = (EditText) __.get(centerView, R.id.ed_domain);
		domainPortEd = (EditText) __.get(centerView, R.id.ed_port);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();

		// Validates the channel field on every text change: empty text and text failing
		// Utils.checkDomain show an error right away, and only well-formed text goes on to the
		// server lookup.
		channelEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cleared before any check so that text which has not yet passed a fresh lookup
				// can never be submitted on the strength of an older success.
				channelFlag = false;
				if (TextUtils.isEmpty(channelEd.getText().toString().trim())) {
					channelEd
							.setBackgroundResource(R.drawable.bg_edittext_error);
					channelErrorTv.setTextColor(getResources().getColor(
							R.color.status_0));
					channelErrorTv.setText("*频道不能为空");
				} else {
					if (Utils.checkDomain(channelEd.getText().toString()
							.trim())) {
						// A lookup is sent for every change that passes the domain check, so
						// typing a valid name character by character can send several requests;
						// each reply updates the label through the handler in the order the
						// replies are handled.
						doIcp();
					} else {
						channelEd
								.setBackgroundResource(R.drawable.bg_edittext_error);
						channelErrorTv.setTextColor(getResources().getColor(
								R.color.status_0));
						channelErrorTv.setText("*请输入正确的域名");
					}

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

		// The focus listeners only clear the error background when a field gains focus; error
		// backgrounds are set by validation in doChannelAdd and by the handler.
		channelEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					channelEd
							.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});

		domainEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					domainRel
							.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});

		// The domain field and its port field share domainRel as background, so focusing either
		// one clears the highlight set by the domain branch of doChannelAdd.
		domainPortEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					domainRel
							.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});

		initIpPortLv();
	}

	/**
	 * Binds the adapter to ipLv, defines how each row is drawn and how its delete button and
	 * fields behave, then seeds the list with a single blank row.
	 */
	private void initIpPortLv() {
		dataIpPort = new V1Adapter<IpPortEntity>(CurrContext,
				R.layout.item_channel_add_ip);
		dataIpPort.bindTo(ipLv);
		dataIpPort
				.bindListener(new V1Adapter.V1AdapterListener<IpPortEntity>() {
					@Override
					public void Item_View(final ViewHolder view,
							final IpPortEntity src, final int position) {
						((EditText) view.get(R.id.ed_ip)).setText(src.getIp());
						// Port 80 is the stored default and is shown as an empty field;
						// doChannelAdd turns an empty port back into 80, so a row saved with port
						// 8080 shows "8080" while a row with 80 shows nothing.
						if (src.getPort() != 80) {
							((EditText) view.get(R.id.ed_port)).setText(String
									.valueOf(src.getPort()));
						} else {
							((EditText) view.get(R.id.ed_port)).setText("");
						}
						view.get(R.id.iv_del).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Typed values are copied into the entities first because
										// the removal and notifyDataSetChanged rebind every row
										// from its entity.
										saveTmpIp();
										// With more than one row the row is removed; the only row
										// is instead reset to an empty IP and port 80, so the list
										// always keeps at least one row.
										if (dataIpPort.getCount() > 1) {
											dataIpPort.remove(position);
										} else {
											src.setIp("");
											src.setPort(80);
											dataIpPort.edit(position, src);
										}

										view.get(R.id.rel_ip)
												.setBackgroundResource(
														R.drawable.bg_edittext_normal);
										dataIpPort.notifyDataSetChanged();
									}
								});
						view.get(R.id.ed_ip).setOnFocusChangeListener(
								new View.OnFocusChangeListener() {
									public void onFocusChange(View viewSub,
											boolean flag) {
										if (flag) {
											view.get(R.id.rel_ip)
													.setBackgroundResource(
															R.drawable.bg_edittext_normal);
										}
									}
								});
						// Unlike the IP field listener, this one resets the row background whether
						// focus is gained or lost.
						view.get(R.id.ed_port).setOnFocusChangeListener(
								new View.OnFocusChangeListener() {
									public void onFocusChange(View viewSub,
											boolean flag) {
										view.get(R.id.rel_ip)
												.setBackgroundResource(
														R.drawable.bg_edittext_normal);
									}
								});
					}

					@Override
					public void Item_Click(ViewHolder view, IpPortEntity src,
							int position) {

					}
				});

		// The same blank-row recipe (empty IP, port 80) is used by the add button in onClick.
		List<IpPortEntity> ipDataDefault = new ArrayList<IpPortEntity>();
		IpPortEntity defaultItem = new IpPortEntity();
		defaultItem.setIp("");
		defaultItem.setPort(80);
		ipDataDefault.add(defaultItem);
		dataIpPort.add(ipDataDefault);
		dataIpPort.notifyDataSetChanged();
	}

	/**
	 * Runs only when Utils.isNetworkAvailable passes; it posts the token and the trimmed channel
	 * text, parses the reply as IcpEntity and forwards the entity to the handler, where code 1
	 * means success and any other code means failure.
	 */
	private void doIcp() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("token", DalUtil.getToken(CurrContext));
				obj.put("domain", channelEd.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api.cdn-service.example/API/cdn/icp", obj,
					"application/json", new HttpResponseHandler(CurrContext,
							false) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);

							Gson gson = new Gson();
							Type type = new TypeToken<IcpEntity>() {
							}.getType();
							IcpEntity rs = gson.fromJson(s, type);
							Message msg = new Message();
							if ((1 == rs.getCode())) {
								msg.what = ICP_SUCCESS;
							} else {
								msg.what = ICP_FAIL;
							}
							msg.obj = rs;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							// Transport failures carry only a fixed text message, which the
							// ICP_ERROR case shows as a toast-style message without touching the
							// field.
							Message msg = new Message();
							msg.what = ICP_ERROR;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

					});
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ICP_ERROR:
				Fast.Helper.UtilHelper.MessageShow(msg.obj.toString());
				break;
			case ICP_FAIL:
				// A failed lookup shows the server's message in the status_0 color and marks the
				// field, leaving channelFlag false.
				if (msg.obj != null) {
					IcpEntity data = (IcpEntity) msg.obj;
					channelErrorTv.setTextColor(getResources().getColor(
							R.color.status_0));
					channelErrorTv.setText("*" + data.getMessage());
					channelEd
							.setBackgroundResource(R.drawable.bg_edittext_error);
				}
				break;
			case ICP_SUCCESS:
				// A successful lookup shows the returned ICP value in the status_1 color, restores
				// the normal background and enables submission.
				if (msg.obj != null) {
					IcpEntity data = (IcpEntity) msg.obj;
					channelErrorTv.setTextColor(getResources().getColor(
							R.color.status_1));
					channelErrorTv.setText("*" + data.getIcp());
					channelEd
							.setBackgroundResource(R.drawable.bg_edittext_normal);
					channelFlag = true;
				}
				break;
			case ADD_FAIL:
				Fast.Helper.UtilHelper.MessageShow(msg.obj.toString());
				break;
			// After a successful add the activity returns result code 1 to its caller before
			// closing.
			case ADD_SUCCESS:
				Fast.Helper.UtilHelper.MessageShow(msg.obj.toString());
				setResult(1);
				CdnChannelAddActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Copies what is typed in each row back into its IpPortEntity, because notifyDataSetChanged
	 * rebinds rows from the entities and would otherwise wipe unsaved input. It relies on child i
	 * of ipLv being the row for item i. An empty or invalid port field leaves the stored port as it was.
	 */
	private void saveTmpIp() {
		for (int i = 0; i < dataIpPort.getCount(); i++) {
			View view = ipLv.getChildAt(i);
			EditText ipEd = (EditText) view.findViewById(R.id.ed_ip);
			String ip = ipEd.getText().toString().trim();
			String port = ((EditText) view.findViewById(R.id.ed_port))
					.getText().toString();
			dataIpPort.get(i).setIp(ip);
			if (port != null && !"".equals(port) && Utils.checkPort(port)) {
				dataIpPort.get(i).setPort(Integer.parseInt(port));
			}
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button reports RESULT_OK even though nothing was added.
		case R.id.title_left_btn:
			setResult(RESULT_OK);
			this.finish();
			break;
		case R.id.title_right_btn:
			doChannelAdd();
			break;
		case R.id.rel_domain_type: {
			// Turns the stored domain type list into code and name entities for the wheel dialog,
			// which covers the full width and three sevenths of the window height.
			List<ConsoleCdnModel.CdnDomainType> domainTypeList = DalUtil.getDomainTypeList(CurrContext);
			final List<CommonAddEntity> tmpList = new ArrayList<CommonAddEntity>();
			for (ConsoleCdnModel.CdnDomainType domainType : domainTypeList) {
				CommonAddEntity entity = new CommonAddEntity();
				entity.setCode(domainType.type);
				entity.setName(domainType.type_zh);
				tmpList.add(entity);
			}

			final CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil
					.createDialog(CurrContext, DialogUtil.ENUM_LIST_DIALOG);
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.LEFT, 0, 0, Utils.getWindowsWidth(this), Utils.getWindowsHeight(this) * 3 / 7, 1);
			dialog.setDialogAnim(R.style.dialogWindowAnim);
			dialog.setTitle("加速类型");
			final WheelView wheelView = dialog.getWheelView();
			wheelView.setItems(tmpList);
			// Preselects the wheel entry whose code equals the current domainType; if none
			// matches, the wheel keeps its own default selection.
			for (int i = 0; i < tmpList.size(); i++) {
				if (tmpList.get(i).getCode()
						.equals(domainType)) {
					wheelView.setSeletion(i);
					break;
				}
			}

			dialog.setPositiveButton("",
					new CloudDialog.DialogCallback() {
						@Override
						public void perform() {
							// Confirming stores the selected code for the request and shows its
							// display name in the form.
							CommonAddEntity current = wheelView.getSeletedItem();
							domainType =(current
									.getCode());
							domainTypeTv
									.setText(current.getName());
							editFocus(channelEd);
						}
					});
			dialog.show();
			break;
		}
		case R.id.rel_origin_type: {
			// Builds one map per origin type with keys "name" (shown in the list) and "id" (stored
			// in originType when picked).
			List<ConsoleCdnModel.CdnOriginType> originTypeList = DalUtil.getOriginTypeList(CurrContext);
			final List<Map<String, Object>> originMapList = new ArrayList<Map<String, Object>>();
			for (ConsoleCdnModel.CdnOriginType origin : originTypeList) {
				Map<String, Object> originMap = new HashMap<String, Object>();
				originMap.put("name", origin.type_zh);
				originMap.put("id", origin.type);
				originMapList.add(originMap);
			}
			final CloudDialog.BottomAlertSelectDialog dialogOriginType = (CloudDialog.BottomAlertSelectDialog) DialogUtil
					.createDialog(CurrContext, DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);

			dialogOriginType
					.setTitle(getResources().getString(
							R.string.console_cdn_channel_label_origin_type));
			dialogOriginType.setListviewAdapterNoIcon(originMapList);
			dialogOriginType.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0,
					Utils.getWindowsWidth(this), Utils
							.getWindowsHeight(this) * 3 / 7, 1);
			dialogOriginType.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							originType = String.valueOf(originMapList.get(
									position).get("id"));
							originTypeTv.setText(String.valueOf(originMapList
									.get(position).get("name")));
							editFocus(channelEd);
							// All three origin panels are hidden first, then one is shown by list
							// position: 0 shows the IP rows, 1 the domain field, 2 the bucket row.
							// Because the panel follows the position while doChannelAdd follows
							// the stored id, the list order must put the "ip" type first and
							// "domain" second for the visible panel to match what is submitted.
							ipLinner.setVisibility(View.GONE);
							domainRel.setVisibility(View.GONE);
							bucketRel.setVisibility(View.GONE);
							switch (position) {
							case 0:
								ipLinner.setVisibility(View.VISIBLE);
								break;
							case 1:
								domainRel.setVisibility(View.VISIBLE);
								break;
							case 2:
								bucketRel.setVisibility(View.VISIBLE);
								break;
							}
							dialogOriginType.dismiss();
						}
					});
			dialogOriginType.show();
			break;
		}
		case R.id.rel_add: {
			// Typed values are saved before the blank row is appended, because the refresh rebinds
			// every existing row from its entity.
			saveTmpIp();
			List<IpPortEntity> ipDataDefault = new ArrayList<IpPortEntity>();
			IpPortEntity defaultItem = new IpPortEntity();
			defaultItem.setIp("");
			defaultItem.setPort(80);
			ipDataDefault.add(defaultItem);
			dataIpPort.add(ipDataDefault);
			dataIpPort.notifyDataSetChanged();
			break;
		}
		case R.id.rel_bucket:
			// Opens the bucket picker with request code 1; its answer is read in
			// _OnActivityResult.
			Intent intent = new Intent();
			intent.setClass(CurrContext, CdnBucketSelectActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Does nothing at all when offline or when the channel has not passed a lookup; otherwise it
	 * validates the selected origin, builds the JSON body and posts it, with the outcome reaching
	 * the handler as ADD_SUCCESS or ADD_FAIL.
	 */
	private void doChannelAdd() {
		if (Utils.isNetworkAvailable(CurrContext, true) && channelFlag) {
			JSONObject param = new JSONObject();
			if ("ip".equals(originType)) {
				saveTmpIp();
				boolean ipFlag = true;
				// Every row is checked before returning, so all invalid rows are marked at once. A
				// non-empty port must be a whole number from 0 to 65535.
				for (int i = 0; i < dataIpPort.getCount(); i++) {
					View view = ipLv.getChildAt(i);
					RelativeLayout ipRel = (RelativeLayout) view
							.findViewById(R.id.rel_ip);
					String ip = ((EditText) view.findViewById(R.id.ed_ip))
							.getText().toString().trim();
					String port = ((EditText) view.findViewById(R.id.ed_port))
							.getText().toString();
					if (TextUtils.isEmpty(ip)
							|| !Utils.checkIp(ip)
							|| (!TextUtils.isEmpty(port) && !Utils.checkPort(port))) {
						ipRel.setBackgroundResource(R.drawable.bg_edittext_error);
						ipFlag = false;
					}
				}
				// Nothing is sent while any row is marked invalid; the marked rows stay red until
				// they are focused again.
				if (!ipFlag) {
					return;
				} else {
					Map<String, Integer> ipMap = new HashMap<String, Integer>();
					for (int i = 0; i < dataIpPort.getCount(); i++) {
						View view = ipLv.getChildAt(i);
						String ip = ((EditText) view.findViewById(R.id.ed_ip))
								.getText().toString().trim();
						String port = ((EditText) view
								.findViewById(R.id.ed_port)).getText()
								.toString();
						if (TextUtils.isEmpty(port)) {
							ipMap.put(ip, 80);
						} else {
							ipMap.put(ip, Integer.parseInt(port));
						}
					}
					try {
						// The map is sent as a JSON object under the "ip" key.
						param.put("ip", new JSONObject(ipMap));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if ("domain".equals(originType)) {
				// The domain origin uses the same checks as an IP row and is sent under the same
				// "ip" key as a one-entry map, with an empty port again meaning 80.
				String domain = domainEd.getText().toString().trim();
				String port = domainPortEd.getText().toString().trim();
				if (TextUtils.isEmpty(domain)
						|| !Utils.checkDomain(domain)
						|| (!TextUtils.isEmpty(port) && !Utils.checkPort(port))) {
					domainRel.setBackgroundResource(R.drawable.bg_edittext_error);
					return;
				} else {
					Map<String, Integer> ipMap = new HashMap<String, Integer>();
					if (TextUtils.isEmpty(port)) {
						ipMap.put(domain, 80);
					} else {
						ipMap.put(domain, Integer.parseInt(port));
					}
					try {
						param.put("ip", new JSONObject(ipMap));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// The bucket name text stays empty until a bucket is picked, so an empty value
				// means no bucket has been chosen.
				String bucketName = bucketNameTv.getText().toString().trim();
				if (TextUtils.isEmpty(bucketName)) {
					bucketRel.setBackgroundResource(R.drawable.bg_edittext_error);
					return;
				} else {
					try {
						param.put("bucketname", bucketName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The progress dialog opened here is closed in the onFinish override of the request
			// handler.
			showDialog("正在提交，请稍等");
			try {
				// Fields common to every origin type are added after the origin-specific part has
				// been validated.
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("name", channelEd.getText().toString().trim());
				param.put("type", domainType);
				param.put("origintype", originType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(this, "https://api.cdn-service.example/API/cdn/domainAdd", param,
					"application/json", new HttpResponseHandler(CurrContext,
							true) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);

							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<UserInfoEntity.Profile>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);

							Message msg = new Message();
							// Here only code 0 counts as failure and every other code is success,
							// unlike the ICP reply, where only code 1 is success.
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
						public void onFailure(int statusCode, Header[] aheader,
								String s, Throwable throwable) {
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

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,	Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK && data != null) {
			BucketEntity entity = (BucketEntity) data
					.getSerializableExtra("bucket");
			bucketNameTv.setText(entity.getBucket());
			bucketRel.setBackgroundResource(R.drawable.bg_edittext_normal);
		}
	}

}
