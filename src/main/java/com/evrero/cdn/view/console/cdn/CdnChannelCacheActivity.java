/*
 * Edits or adds one cache rule of a CDN channel, then posts the channel's full rule list to the
 * update API. _OnInit reads the channel ID, rule index and rule list from the intent and fills the
 * form. The type and unit pickers and the suffix screen write into subCacheType, cacheUnit and
 * suffix, and these fields are what gets sent. On save, doUpdateCache checks the form, writes the
 * rule into cacheConfList, serializes the list and posts it. The HTTP callbacks pass their outcome
 * to handler, which shows a message and, on success, closes the screen with result 1.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.DomainEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;
import com.evrero.cdn.widget.switchbutton.SwitchButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * CDN通道缓存配置编辑
 */
@SuppressLint("InflateParams")
public class CdnChannelCacheActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes that the HTTP callbacks send to handler.
	 */
	private static final int UPDATE_SUCCESS = 1;
	private static final int UPDATE_FAIL = -1;

	private TextView cacheTypeTv;
	private TextView cacheTimeUnitTv;

	private RelativeLayout dirRel;
	private RelativeLayout flowRel;
	private RelativeLayout timeRel;
	private RelativeLayout suffixRel;

	private EditText cacheTimeEd;
	private EditText cacheDirEd;

	private SwitchButton flowSwitchBtn;

	/**
	 * Option lists for the picker dialogs; each entry has a display "name" and the "id" sent to
	 * the server. renderView relies on the order of cacheTypeList.
	 */
	List<Map<String, Object>> cacheTypeList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> cacheUnitList = new ArrayList<Map<String, Object>>();

	/**
	 * Current form values, which doUpdateCache sends; these defaults apply to a new rule and are
	 * overwritten from the intent when an existing rule is edited.
	 */
	private String subCacheType = "cache";
	private String cacheUnit = "d";
	private String suffix = "html,htm,shtml,txt,js,css,jpg,jpeg,gif,png,bmp,xml,swf,flv,mp4";
	/**
	 * 1 when the origin switch is on, otherwise 0.
	 */
	private int checkOrigin = 0;

	private String path = "";

	/**
	 * All rules of the channel as passed in. The edited rule is replaced or appended here and the
	 * whole list is posted, so the other rules are sent back unchanged.
	 */
	List<DomainEntity.Cacheconf> cacheConfList = null;

	/**
	 * Index of the edited rule in cacheConfList; -1 means a new rule is appended.
	 */
	private int confID = -1;
	/**
	 * 0 means no channel was passed, and the screen closes in _OnInit.
	 */
	private int channelID = 0;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_cache_edit, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_channel_cache_edit, null);

		__.get(centerView, R.id.rel_cache).setOnClickListener(this);
		cacheTypeTv = (TextView) __.get(centerView, R.id.tv_cache_type);

		cacheTimeUnitTv = (TextView) __.get(centerView,
				R.id.tv_cache_time_unit);
		cacheTimeUnitTv.setOnClickListener(this);

		cacheTimeEd = (EditText) __.get(centerView, R.id.ed_cache_time);
		cacheDirEd = (EditText) __.get(centerView, R.id.ed_cache_dir);

		// 缓存目录
		dirRel = (RelativeLayout) __.get(centerView, R.id.rel_dir);
		flowRel = (RelativeLayout) __.get(centerView, R.id.rel_flow);
		timeRel = (RelativeLayout) __.get(centerView, R.id.rel_time);
		suffixRel = (RelativeLayout) __.get(centerView, R.id.rel_suffix);
		suffixRel.setOnClickListener(this);

		// 回源
		flowSwitchBtn = (SwitchButton) __
				.get(centerView, R.id.switch_btn_flow);
		flowSwitchBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheck) {
						if (isCheck == true) {
							checkOrigin = 1;
						} else {
							checkOrigin = 0;
						}
					}
				});

		// Focusing a field clears the error background that doUpdateCache set on its row.
		cacheDirEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dirRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});

		cacheTimeEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					timeRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});

		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// The option lists must be filled before the intent values are matched against them below.
		initCacheType();
		initCacheUnit();

		// 获取传过来的通道ID及缓存配置
		Intent intent = this.getIntent();
		channelID = intent.getIntExtra("channelID", 0);
		if (channelID == 0) {
			this.finish();
			return;
		}

		confID = intent.getIntExtra("confID", -1);

		cacheConfList = intent.getParcelableArrayListExtra("cacheConf");
		// Without a list or an index the form keeps the defaults for a new rule.
		if (cacheConfList == null || confID == -1) {
			return;
		}

		cacheTimeEd.setText(String.valueOf(cacheConfList.get(confID).getTtl()));
		cacheDirEd.setText(cacheConfList.get(confID).getPath());
		// Shows the unit's display name by matching the stored id; an id with no match leaves the
		// label as laid out.
		for (Map<String, Object> unitItem : cacheUnitList) {
			if (unitItem.get("id").toString()
					.equals(cacheConfList.get(confID).getUnit())) {
				cacheTimeUnitTv.setText(unitItem.get("name").toString());
				break;
			}
		}
		// The matched index also drives renderView, so the visible rows fit the stored type.
		for (int i = 0; i < cacheTypeList.size(); i++) {
			Map<String, Object> typeItem = cacheTypeList.get(i);
			if (typeItem.get("id").toString()
					.equals(cacheConfList.get(confID).getType())) {
				cacheTypeTv.setText(typeItem.get("name").toString());
				renderView(i);
				break;
			}
		}

		if (1 == cacheConfList.get(confID).getCheck_origin()) {
			flowSwitchBtn.setChecked(true);
		} else {
			flowSwitchBtn.setChecked(false);
		}

		// Copies the stored rule into the fields, so saving an unchanged form resends the same
		// values.
		checkOrigin = cacheConfList.get(confID).getCheck_origin();
		path = cacheConfList.get(confID).getPath();
		subCacheType = cacheConfList.get(confID).getType();
		cacheUnit = cacheConfList.get(confID).getUnit();
		suffix = cacheConfList.get(confID).getPattern();
	}

	/**
	 * Shows or hides rows by index into cacheTypeList: 0 (cache) shows all rows, 1 (noCache) hides
	 * the origin switch and time rows, and 2 (cacheHome) hides the directory, origin switch and
	 * suffix rows. Every row is made visible first, so picking another type undoes an earlier
	 * hide.
	 */
	private void renderView(int position) {
		dirRel.setVisibility(View.VISIBLE);
		flowRel.setVisibility(View.VISIBLE);
		timeRel.setVisibility(View.VISIBLE);
		suffixRel.setVisibility(View.VISIBLE);

		switch (position) {
		case 1:
			flowRel.setVisibility(View.GONE);
			timeRel.setVisibility(View.GONE);
			break;
		case 2:
			dirRel.setVisibility(View.GONE);
			flowRel.setVisibility(View.GONE);
			suffixRel.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 初始化缓存的方式
	 */
	private void initCacheType() {
		Map<String, Object> cacheMap = new HashMap<String, Object>();
		cacheMap.put("name", "缓存");
		cacheMap.put("id", "cache");
		cacheTypeList.add(cacheMap);

		Map<String, Object> noCachecMap = new HashMap<String, Object>();
		noCachecMap.put("name", "不缓存");
		noCachecMap.put("id", "noCache");
		cacheTypeList.add(noCachecMap);

		Map<String, Object> indexCacheMap = new HashMap<String, Object>();
		indexCacheMap.put("name", "缓存首页");
		indexCacheMap.put("id", "cacheHome");
		cacheTypeList.add(indexCacheMap);
	}

	/**
	 * 初始化缓存的时间单位
	 */
	private void initCacheUnit() {
		Map<String, Object> dayMap = new HashMap<String, Object>();
		dayMap.put("name", "天");
		dayMap.put("id", "d");
		cacheUnitList.add(dayMap);

		Map<String, Object> hourMap = new HashMap<String, Object>();
		hourMap.put("name", "小时");
		hourMap.put("id", "h");
		cacheUnitList.add(hourMap);

		Map<String, Object> minuitesMap = new HashMap<String, Object>();
		minuitesMap.put("name", "分钟");
		minuitesMap.put("id", "m");
		cacheUnitList.add(minuitesMap);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Back returns result -1 without saving.
			setResult(-1);
			this.finish();
			break;
		case R.id.title_right_btn:
			doUpdateCache();
			break;
		case R.id.rel_cache:
			// 缓存方式选择列表
			final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil
					.createDialog(CurrContext, DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(R.string.console_cdn_channel_cache_label_type);
			dialog.setListviewAdapterNoIcon(cacheTypeList);
			// 设置显示位置及大小
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils
					.getWindowsWidth(this), Utils.getWindowsHeight(this) * 3
					/ 7, 1f);
			// The clicked position is the index into cacheTypeList, so the label, the id sent on
			// save and the visible rows all change together.
			dialog.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							cacheTypeTv.setText(cacheTypeList.get(position)
									.get("name").toString());
							subCacheType = cacheTypeList.get(position)
									.get("id").toString();

							renderView(position);
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		case R.id.tv_cache_time_unit:
			final CloudDialog cacheUnitDialog = DialogUtil.createDialog(
					CurrContext, DialogUtil.POP_LIST_SELECT_DIALOG);
			cacheUnitDialog.setTitle(getResources().getString(
					R.string.console_cdn_channel_cache_label_unit));
			cacheUnitDialog.setListviewAdapterNoIcon(cacheUnitList);
			cacheUnitDialog.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							cacheTimeUnitTv.setText(cacheUnitList.get(position)
									.get("name").toString());
							cacheUnit = cacheUnitList.get(position).get("id")
									.toString();
							cacheUnitDialog.dismiss();
						}
					});
			cacheUnitDialog.show();
			break;
		case R.id.rel_suffix:
			Intent intent = new Intent();
			intent.setClass(CurrContext, CdnChannelSuffixActivity.class);
			intent.putExtra("suffix", suffix);

			// Request code 1; the chosen suffix string comes back in _OnActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Non-numeric text gives -1, e.g. "12a" gives -1, which the range check in doUpdateCache
	 * rejects like any negative value.
	 */
	private static int parseTime(String time) {
		try {
			return Integer.parseInt(time);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Checks, builds and posts the rule list. It returns with no request when there is no network
	 * or the input is invalid.
	 */
	private void doUpdateCache() {
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			return;
		}

		path = cacheDirEd.getText().toString().trim();

		// Rules other than cacheHome need a directory that starts and ends with "/", e.g. "/img/"
		// passes while "/img" or "img/" fails; cacheHome rules always send an empty path.
		if (!subCacheType.equals("cacheHome")) {
			if (TextUtils.isEmpty(path) || !path.startsWith("/")
					|| !path.endsWith("/")) {
				dirRel.setBackgroundResource(R.drawable.bg_edittext_error);
				editFocus(cacheDirEd);
				return;
			}
		} else {
			path = "";
		}

		// Rules other than noCache need a time from 0 to 1000, e.g. "1000" passes while "1001" or
		// "-5" fails.
		if (!subCacheType.equals("noCache")) {
			String time = cacheTimeEd.getText().toString().trim();
			if (TextUtils.isEmpty(time) || parseTime(time) < 0 || parseTime(time) > 1000) {
				timeRel.setBackgroundResource(R.drawable.bg_edittext_error);
				editFocus(cacheTimeEd);
				UtilHelper.MessageShow("时间范围必须是0~1000");
				return;
			}
		}

		showDialog("正在保存,请稍等");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", DalUtil.getToken(CurrContext));
		param.put("id", this.channelID);
		DomainEntity.Cacheconf conf = new DomainEntity.Cacheconf();
		conf.setCheck_origin(checkOrigin);
		conf.setPath(path);
		conf.setPattern(suffix);
		conf.setUnit(cacheUnit);
		conf.setType(subCacheType);
		// An empty time field is sent as ttl 0.
		conf.setTtl(TextUtils.isEmpty(cacheTimeEd.getText().toString().trim()) ? 0 : Integer.parseInt(cacheTimeEd.getText().toString().trim()));

		// Replaces the rule at confID when it is a valid index, otherwise appends the new rule.
		if (confID == -1 || cacheConfList == null || cacheConfList.size() <= confID) {
			if (cacheConfList == null) {
				cacheConfList = new ArrayList<DomainEntity.Cacheconf>();
			}
			cacheConfList.add(conf);
		} else {
			cacheConfList.set(confID, conf);
		}

		Gson gson = new GsonBuilder().create();

		// Each rule is serialized to its own JSON string, so "cacheconf" carries a list of
		// strings, not of objects.
		List<String> cacheConfListStr = new ArrayList<String>();
		for (DomainEntity.Cacheconf confItem : cacheConfList) {
			String item = gson.toJson(confItem);
			cacheConfListStr.add(item);
		}

		param.put("cacheconf", cacheConfListStr);

		param.put("cachetype", "custom");
		HttpUtil.postBodyMap(CurrContext,
				"https://api3.cdn.example/API/cdn/domainUpdate", param,
				"application/json", new HttpResponseHandler(CurrContext, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String body) {
						super.onSuccess(statusCode, headers, body);
						Gson gson = new Gson();
						Type type = new TypeToken<ResultEntity<?>>() {
						}.getType();
						ResultEntity rs = gson.fromJson(body, type);
						Message msg = new Message();
						// A response code of 0 is reported as a failure with the server's message;
						// any other code counts as success.
						if (rs.getCode() == 0) {
							msg.what = UPDATE_FAIL;
							msg.obj = rs.getMessage();
						} else {
							msg.what = UPDATE_SUCCESS;
							msg.obj = "更新成功";
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String body, Throwable throwable) {
						Message msg = new Message();
						msg.what = UPDATE_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						// Closes the progress dialog opened before the request.
						super.onFinish();
						closeDialog();
					}
				});
	}

	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case UPDATE_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				setResult(1);
				finish();
				break;
			}
		}
	};

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// Any result that carries data replaces suffix, which the next save sends. A missing
		// "suffix" extra sets it to null.
		if (requestCode != -1 && data != null) {
			String suffixTmp = data.getStringExtra("suffix");
			suffix = suffixTmp;
		}
	}
}
