/*
 * Shows and edits the origin settings of one CDN channel inside a detail activity, then submits
 * them to the server. onActivityCreated copies the activity's shared domain into the labels, and
 * showOrigin reveals the IP list, the domain box or the bucket box for the current origin type.
 * The clicks, dialogs and result screens change the fields originType and networkType, the adapter
 * rows and the domain's note and monitor URL. The activity's edit button runs doChannelEdit, which
 * validates the visible section, posts the update and, only on success, writes the new values back
 * into domain. The result is then passed to handler for the message and update time.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.BucketEntity;
import com.evrero.cdn.entity.DomainEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleCdnModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.view.console.entity.IpPortEntity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FraChannelBaseInfo extends Fragment implements View.OnClickListener {

	/**
	 * Message codes that the HTTP callbacks pass to handler, which branches on them.
	 */
	private static final int UPDATE_SUCCESS = 1;
	private static final int UPDATE_FAIL = -1;

	/**
	 * Root view inflated in onCreateView; onActivityCreated and the list code look up every widget
	 * through it, so it must exist before they run.
	 */
	View mView = null;
	
	private ScrollerContainListView ipLv;
	/**
	 * Adapter holding one IpPortEntity per editable IP row; saveTmpIp and doChannelEdit pair item
	 * i with list child i.
	 */
	V1Adapter<IpPortEntity> dataIpPort = null;

	private RelativeLayout originTypeRel; //源站类型
	private TextView originTypeTv;
	private RelativeLayout networkRel; //应用场景
	private TextView networkTypeTv;
	private RelativeLayout addRel;	//添加按钮
	private LinearLayout ipLinner;
	private RelativeLayout monitorurlRel; //监控地址
	private TextView monitorurlTv;
	private RelativeLayout remarkRel; //备注
	private TextView remarkTv; //备注
	private RelativeLayout domainRel;
	private RelativeLayout bucketRel;
	private TextView bucketNameTv;
	private EditText domainEd;
	private EditText domainPortEd;
	
	/**
	 * Type id of the chosen origin; doChannelEdit picks its branch from it, and the origin type
	 * dialog changes it before any submit.
	 */
	private String originType = "";
	/**
	 * Chosen site type name, sent as siteinfo and used to preselect the wheel in the network
	 * dialog.
	 */
	private String networkType = "";
	/**
	 * The same object the host activity holds, so the note and monitor URL edits written into it
	 * are seen there before any submit.
	 */
	DomainEntity domain = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_channel_baseinfo, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The host is cast to CdnChannelInfoActivity, so this fragment only works inside that
		// activity.
		if (((CdnChannelInfoActivity) getActivity()).domain != null) {
			domain = ((CdnChannelInfoActivity) getActivity()).domain;
			
			((TextView) mView.findViewById(R.id.tv_channel)).setText(domain.getName()); //域名
			
			((TextView) mView.findViewById(R.id.tv_icp)).setText(domain.getIcp()); //备案号
			((TextView) mView.findViewById(R.id.tv_domain_type)).setText(domain.getType_zh()); //加速类型
			
			// The type id is copied here so that a submit with no new selection still sends the
			// domain's existing origin type.
			originType = domain.getOrigintype(); //源站类型
		}

		originTypeRel = (RelativeLayout) mView.findViewById(R.id.rel_origin_type);
		originTypeRel.setOnClickListener(this);
		originTypeTv = (TextView) mView.findViewById(R.id.tv_origin_type);
		
		networkRel = (RelativeLayout) mView.findViewById(R.id.rel_network);
		networkRel.setOnClickListener(this);
		networkTypeTv = (TextView) mView.findViewById(R.id.tv_network_type);
		networkTypeTv.setText(domain.getSiteinfo());
		networkType = domain.getSiteinfo();
		
		ipLv = (ScrollerContainListView) mView.findViewById(R.id.lv_ip);
		addRel = (RelativeLayout) mView.findViewById(R.id.rel_add);
		addRel.setOnClickListener(this);
		ipLinner = (LinearLayout) mView.findViewById(R.id.liner_ip);
		domainRel = (RelativeLayout) mView.findViewById(R.id.rel_domain);
		bucketRel = (RelativeLayout) mView.findViewById(R.id.rel_bucket);
		bucketRel.setOnClickListener(this);
		bucketNameTv = (TextView) mView.findViewById(R.id.tv_bucket_name);
		domainEd = (EditText) mView.findViewById(R.id.ed_domain);
		domainPortEd = (EditText) mView.findViewById(R.id.ed_port);
		
		//源站类型
		if (domain.getOrigintype() != null && !TextUtils.isEmpty(domain.getOrigintype())) {
			List<ConsoleCdnModel.CdnOriginType> originList = DalUtil.getOriginTypeList(getActivity());
			if (originList != null && originList.size() > 0) {
				for (ConsoleCdnModel.CdnOriginType item: originList) {
					if (item.type.equals(domain.getOrigintype())) {
						originTypeTv.setText(item.type_zh);
						showOrigin(originList.indexOf(item)); //显示并填写该类型的区域
						break;
					}
				}
			}
		}
		
		monitorurlRel = (RelativeLayout) mView.findViewById(R.id.rel_monitorurl);
		monitorurlRel.setOnClickListener(this);
		remarkRel = (RelativeLayout) mView.findViewById(R.id.rel_remark);
		remarkRel.setOnClickListener(this);
		remarkTv = (TextView) mView.findViewById(R.id.tv_remark);
		remarkTv.setText(domain.getNote()); //备注
		monitorurlTv = (TextView) mView.findViewById(R.id.tv_monitorurl);
		monitorurlTv.setText(domain.getMonitorurl()); //监控地址
		
		((CdnChannelInfoActivity) getActivity()).channelEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doChannelEdit();
			}
		});
		
		// Runs after domain is set, because the default rows are built from domain.getIp().
		initIpPortLv();
	}

	private void initIpPortLv()
	{
		// Each row uses item_channel_add_ip; Item_View fills it and attaches the delete and focus
		// listeners every time a row is bound.
		dataIpPort = new V1Adapter<IpPortEntity>(getActivity(), R.layout.item_channel_add_ip);
		dataIpPort.bindTo(ipLv);
		dataIpPort.bindListener(new V1Adapter.V1AdapterListener<IpPortEntity>()
		{
			@Override
			public void Item_Click(final ViewHolder view, final IpPortEntity src,final int position)
			{
			}
			
			@Override
			public void Item_View(final ViewHolder view, final IpPortEntity src, final int position)
			{
				((EditText) view.get(R.id.ed_ip)).setText(src.getIp());
				// Port 80 is shown as an empty box, and an empty box is sent back as 80, so the
				// default port round-trips without the user typing it; for example 8080 shows as
				// "8080", 80 shows blank.
				if (src.getPort() != 80) {
					((EditText) view.get(R.id.ed_port)).setText(String.valueOf(src.getPort()));
				}
				else {
					((EditText) view.get(R.id.ed_port)).setText("");
				}
				view.get(R.id.iv_del).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Typed text is copied into the entities first, because removing or
						// editing an item rebinds the rows and would otherwise wipe what the user
						// had typed in the others.
						saveTmpIp();
						
						// The list never becomes empty: with two or more rows the row is removed,
						// and the last one is only cleared back to an empty IP and port 80.
						if (dataIpPort.getCount() > 1) {
							dataIpPort.remove(position);
						}
						else {
							src.setIp("");
							src.setPort(80);
							dataIpPort.edit(position, src);
						}
						
						view.get(R.id.rel_ip).setBackgroundResource(R.drawable.bg_edittext_normal);
						dataIpPort.notifyDataSetChanged();
					}
				});
				
				// Focusing the IP box clears any error background that doChannelEdit set; the port
				// listener below clears it on both gaining and losing focus.
				view.get(R.id.ed_ip).setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View viewSub, boolean flag) {
						if (flag) {
							view.get(R.id.rel_ip).setBackgroundResource(R.drawable.bg_edittext_normal);
						}
					}
				});
				view.get(R.id.ed_port).setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View viewSub, boolean flag) {
						view.get(R.id.rel_ip).setBackgroundResource(R.drawable.bg_edittext_normal);
					}
				});
			}
		});
		
		// Starts the list with one row per stored IP entry when the origin type is "ip" and the
		// stored IP value is a Map; in every other case a single blank row with port 80 is used.
		List<IpPortEntity> ipDataDefault = new ArrayList<IpPortEntity>();
		if (domain.getOrigintype() != null && !TextUtils.isEmpty(domain.getOrigintype()) 
				&& domain.getOrigintype().equals("ip")) {
			if (domain.getIp() != null && domain.getIp() instanceof Map) {
				Map<String, Object> ipObject = (Map<String, Object>) domain.getIp();
				Iterator<String> iter = ipObject.keySet().iterator(); 
				while (iter.hasNext()) {
					IpPortEntity defaultItem = new IpPortEntity();
					String ip = iter.next().toString();
					// The port is read from the value's text; it is parsed as a double and
					// truncated, so a value printed as "8080.0" becomes 8080.
					String port = ipObject.get(ip).toString();
					defaultItem.setIp(ip);
					if (TextUtils.isEmpty(port)) {
						defaultItem.setPort(80);
					}
					else {
						defaultItem.setPort((int) Double.parseDouble(port));
					}
					ipDataDefault.add(defaultItem);
				}
			}
			else {
				IpPortEntity defaultItem = new IpPortEntity();
				defaultItem.setIp("");
				defaultItem.setPort(80);
				ipDataDefault.add(defaultItem);
			}
		}
		else {
			IpPortEntity defaultItem = new IpPortEntity();
			defaultItem.setIp("");
			defaultItem.setPort(80);
			ipDataDefault.add(defaultItem);
		}
		dataIpPort.add(ipDataDefault);
		dataIpPort.notifyDataSetChanged();
	}
	
	/**
	 * Copies the visible row boxes back into the adapter items, the same order the adapter uses,
	 * so later rebinding shows the edits.
	 */
	private void saveTmpIp()
	{
		// Rows are read by child position, so row i of the adapter is expected at child i of the
		// list. An empty or invalid port box keeps the entity's previous port.
		for (int i = 0; i < dataIpPort.getCount(); i++) {
			View view = ipLv.getChildAt(i);
			EditText ipEd = (EditText) view.findViewById(R.id.ed_ip);
			String ip = ipEd.getText().toString().trim();
			String port = ((EditText) view.findViewById(R.id.ed_port)).getText().toString();
			
			dataIpPort.get(i).setIp(ip);
			if (port != null && !"".equals(port) && Utils.checkPort(port)) {
				dataIpPort.get(i).setPort(Integer.parseInt(port));
			}
		}
	}
	
	//渠道编辑
	private void doChannelEdit() {
		// Builds the request in two stages: the origin branch validates its section and adds "ip"
		// or "bucketname", returning early with an error background if input is bad; then the
		// common fields are added and the post is sent.
		JSONObject param = new JSONObject();
		Map<String, Integer> newIp = null;
		String newBucketname = null;
		
		if ("ip".equals(originType)) {

			//检查每一行的IP与端口是否有效
			saveTmpIp();
			// All rows are checked before returning, so every bad row gets the error background at
			// once, not just the first. A port must be 0 to 65535; an empty port is allowed.
			boolean ipFlag = true;
			// Validation reads the EditTexts directly rather than the entities, since saveTmpIp
			// keeps the old port when the port text is invalid and the check must see the text
			// itself.
			for (int i = 0; i < dataIpPort.getCount(); i++) {
				View view = ipLv.getChildAt(i);
				RelativeLayout ipRel = (RelativeLayout) view.findViewById(R.id.rel_ip);
				String ip = ((EditText) view.findViewById(R.id.ed_ip)).getText().toString().trim();
				String port = ((EditText) view.findViewById(R.id.ed_port)).getText().toString();
				if (TextUtils.isEmpty(ip) || !Utils.checkIp(ip)) {
					ipRel.setBackgroundResource(R.drawable.bg_edittext_error);
					ipFlag = false;
				}
				else if (!TextUtils.isEmpty(port) && !Utils.checkPort(port)) {
					ipRel.setBackgroundResource(R.drawable.bg_edittext_error);
					ipFlag = false;
				}
				
			}
			
			if (!ipFlag) {
				return;
			}
			Map<String, Integer> ipMap = new LinkedHashMap<String, Integer>();
			for (int i = 0; i < dataIpPort.getCount(); i++) {
				View view = ipLv.getChildAt(i);
				String ip = ((EditText) view.findViewById(R.id.ed_ip)).getText().toString().trim();
				String port = ((EditText) view.findViewById(R.id.ed_port)).getText().toString();			
				if (TextUtils.isEmpty(port)) {
					ipMap.put(ip, 80);
				}
				else {
					// parseInt is only reached after the check above accepted the port text, so a
					// non-empty port here has already passed Utils.checkPort.
					ipMap.put(ip, Integer.parseInt(port));
				}
			}
			try {
				param.put("ip", new JSONObject(ipMap));
				newIp = ipMap;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if ("domain".equals(originType)) {
			// The domain origin is sent in the same "ip" map shape as the IP origin, with one
			// entry of host to port.
			String ip = domainEd.getText().toString().trim();
			String port = domainPortEd.getText().toString().trim();
			
			if (TextUtils.isEmpty(ip) || !Utils.checkDomain(ip)) {
				domainRel.setBackgroundResource(R.drawable.bg_edittext_error);
				return;
			}
			else if (!TextUtils.isEmpty(port) && !Utils.checkPort(port)) {
				domainRel.setBackgroundResource(R.drawable.bg_edittext_error);
				return;
			}
			
			Map<String, Integer> ipMap = new LinkedHashMap<String, Integer>();
			if (TextUtils.isEmpty(port)) {
				ipMap.put(ip, 80);
			}
			else {
				ipMap.put(ip, Integer.parseInt(port));
			}
			try {
				param.put("ip", new JSONObject(ipMap));
				newIp = ipMap;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			// Any originType other than "ip" or "domain", including an empty one, is handled as a
			// bucket and needs a non-empty bucket name.
			String bucketName = bucketNameTv.getText().toString().trim();
			if (TextUtils.isEmpty(bucketName)) {
				bucketRel.setBackgroundResource(R.drawable.bg_edittext_error);
				return;
			}
			try {
				param.put("bucketname", bucketName);
				newBucketname = bucketName;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// These are written to the shared domain only once the server accepts the update.
		final Map<String, Integer> acceptedIp = newIp;
		final String acceptedBucketname = newBucketname;
		final String acceptedOriginType = originType;
		final String acceptedSiteinfo = networkType;
		
		((CdnChannelInfoActivity) getActivity()).showDialog("正在提交，请稍等");
		
		try {
			// The monitor URL and note come from domain, which onActivityResult has already
			// updated, so those edits go out with this request.
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("id", domain.getId());
			param.put("origintype", originType);
			param.put("monitorurl", domain.getMonitorurl());
			param.put("siteinfo", networkType);
			param.put("note", domain.getNote());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpUtil.post(getActivity(), "https://api3.cdnhost.example/API/cdn/domainUpdate", param, "application/json", new HttpResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				Gson gson = new Gson();
				// The reply is parsed with a wildcard body type, because only its code and message
				// are read.
				Type type = new TypeToken<ResultEntity<?>>() {}.getType();
				ResultEntity<?> rs = gson.fromJson(content, type);
				
				Message msg = new Message();
				// A code of 0 is treated as a failure, and the server's message is shown; any
				// other code counts as success and writes the accepted values into domain.
				if (rs.getCode() == 0) {
					msg.what = UPDATE_FAIL;
					msg.obj = rs.getMessage();
				}
				else {
					msg.what = UPDATE_SUCCESS;
					msg.obj = "更新成功";
					if (acceptedIp != null) {
						domain.setIp(acceptedIp);
					}
					if (acceptedBucketname != null) {
						domain.setBucketname(acceptedBucketname);
					}
					domain.setOrigintype(acceptedOriginType);
					domain.setSiteinfo(acceptedSiteinfo);
				}
				// The outcome goes to the handler, which stamps the update time and shows the message.
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				Message msg = new Message();
				msg.what = UPDATE_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				// The fragment may be detached by the time the request ends, so the host is
				// checked before it is used to close the dialog.
				if (getActivity() != null) {
					((CdnChannelInfoActivity) getActivity()).closeDialog();
				}
			}
		});
	}
	
	@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				
				// The update time is the device's local time in the form yyyy-MM-dd HH:mm, set
				// here rather than taken from the server reply.
				domain.setUpdatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				
				if (getActivity() != null) {
					((CdnChannelInfoActivity) getActivity()).domain = domain;
				}
				
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case UPDATE_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};

	// The section shown is chosen by row position in the origin type list, not by the type id, so
	// it relies on that list being ordered IP, domain, bucket.
	private void showOrigin(int position) {
		// All three sections are hidden first so that exactly one is visible after the switch; a
		// position outside 0 to 2 leaves all of them hidden.
		ipLinner.setVisibility(View.GONE);
		domainRel.setVisibility(View.GONE);
		bucketRel.setVisibility(View.GONE);
		
		switch (position) {
		case 0:
			ipLinner.setVisibility(View.VISIBLE);
			break;
		case 1:
			domainRel.setVisibility(View.VISIBLE);
			
			//域名默认值
			if (domain.getIp() != null && domain.getIp() instanceof Map) {
				Map<String, Object> ipObject = (Map<String, Object>) domain.getIp();
				Iterator<String> iter = ipObject.keySet().iterator(); 
				while (iter.hasNext()) {
					String ip = iter.next().toString();
					String port = ipObject.get(ip).toString();
					domainEd.setText(ip);
					if (TextUtils.isEmpty(port)) {
						domainPortEd.setText("80");
					}
					else {
						domainPortEd.setText(String.valueOf((int) Double.parseDouble(port)));
					}
				}
			}
			break;
		case 2:
			bucketRel.setVisibility(View.VISIBLE);
			bucketNameTv.setText(domain.getBucketname());
		}
	}
	
	@SuppressLint("RtlHardcoded") @Override
	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.rel_origin_type:
			// The dialog rows are built in the same order as the cached origin list, so the
			// clicked position is also the index that showOrigin expects.
			final List<ConsoleCdnModel.CdnOriginType> originTypeList = DalUtil.getOriginTypeList(getActivity());
			final List<Map<String, Object>> originMapList = new ArrayList<Map<String, Object>>();
			
			for (ConsoleCdnModel.CdnOriginType origin: originTypeList) {
				Map<String, Object> originMap = new HashMap<String, Object>();
				originMap.put("name", origin.type_zh);
				originMap.put("id", origin.type);
				originMapList.add(originMap);
			}
			
			final CloudDialog.BottomAlertSelectDialog dialogOriginType = (CloudDialog.BottomAlertSelectDialog) DialogUtil.createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialogOriginType.setTitle(getResources().getString(R.string.console_cdn_channel_label_origin_type));
			dialogOriginType.setListviewAdapterNoIcon(originMapList);
			// The dialog spans the full window width and three sevenths of its height; with a
			// height of 1400 pixels it is 600 pixels tall.
			dialogOriginType.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils.getWindowsWidth(getActivity()), Utils.getWindowsHeight(getActivity()) * 3 / 7, 1.0f);
			dialogOriginType.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the local state changes here; nothing is sent until the edit button
					// runs doChannelEdit.
					originType = String.valueOf(originMapList.get(position).get("id"));
					originTypeTv.setText(String.valueOf(originMapList.get(position).get("name")));
					
					showOrigin(position);
					
					dialogOriginType.dismiss();
				}
			});
			dialogOriginType.show();
			break;
			
		case R.id.rel_add:
			// Typed values are saved first because adding an item rebinds the rows; the new row is
			// blank with port 80.
			saveTmpIp();
			
			List<IpPortEntity> ipDataDefault = new ArrayList<IpPortEntity>();
			IpPortEntity defaultItem = new IpPortEntity();
			defaultItem.setIp("");
			defaultItem.setPort(80);
			ipDataDefault.add(defaultItem);
			dataIpPort.add(ipDataDefault);
			dataIpPort.notifyDataSetChanged();
			break;
			
		case R.id.rel_bucket:
			Intent intent = new Intent();
			intent.setClass(getActivity(), CdnBucketSelectActivity.class);
			// Request code 1; the chosen bucket comes back through onActivityResult.
			startActivityForResult(intent, 1);
			break;
			
		case R.id.rel_remark:
			Intent intentRemark = new Intent();
			intentRemark.setClass(getActivity(), RemarkActivity.class);
			intentRemark.putExtra("remark", domain.getNote());
			startActivityForResult(intentRemark, 100);
			break;
			
		case R.id.rel_monitorurl:
			Intent intentMonitorurl = new Intent();
			intentMonitorurl.setClass(getActivity(), EditActivity.class);
			intentMonitorurl.putExtra("edit", domain.getMonitorurl());
			intentMonitorurl.putExtra("editType", 1);
			startActivityForResult(intentMonitorurl, 101);
			break;
		case R.id.rel_network:{
			List<CommonAddEntity> tmpList = new ArrayList<CommonAddEntity>();
			tmpList.add(new CommonAddEntity("游戏", "", false));
			tmpList.add(new CommonAddEntity("手机APP", "", false));
			tmpList.add(new CommonAddEntity("电子商务", "", false));
			tmpList.add(new CommonAddEntity("个人网站", "", false));
			tmpList.add(new CommonAddEntity("政企网站", "", false));
			tmpList.add(new CommonAddEntity("其他", "", false));
			final CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog)DialogUtil.createDialog(getActivity(), DialogUtil.ENUM_LIST_DIALOG);
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.LEFT, 0, 0, Utils.getWindowsWidth(getActivity()), Utils.getWindowsHeight(getActivity()) * 3 / 7, 1.0f);
			dialog.setDialogAnim(R.style.dialogWindowAnim);
			dialog.setTitle("网站类型");
			final WheelView wheelView = dialog.getWheelView();
			wheelView.setItems(tmpList);
			// The wheel is preselected at the entry whose name equals networkType; with no match
			// its own default stays.
			for (int i = 0; i < tmpList.size(); i++)
			{
				if (tmpList.get(i).getName().equals(networkType))
				{
					wheelView.setSeletion(i);
					break;
				}
			}
			dialog.setPositiveButton("", new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					CommonAddEntity current = wheelView.getSeletedItem();
					// The name of the selected wheel item becomes the new networkType and is sent
					// as siteinfo on the next submit.
					networkType = current.getName();
					networkTypeTv.setText(networkType);
				}
			});
			dialog.show();
			break;}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The switch is on resultCode, not requestCode: results of -1 (Activity.RESULT_OK) or with
		// no data are ignored, and codes 1, 100 and 101 choose bucket, remark or monitor URL.
		if (resultCode != -1 && data != null) {
			switch (resultCode) {
			case 1:
				// Only the label changes for a bucket; doChannelEdit reads the name from this
				// label, not from domain.
				BucketEntity entity = (BucketEntity) data.getSerializableExtra("bucket");
				bucketNameTv.setText(entity.getBucket());
				
				bucketRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				break;
			case 100:
				String remark = data.getStringExtra("success_value");
				remarkTv.setText(remark);
				// Writing the note into domain is what makes it part of the next submit, since the
				// request reads the note from domain.
				domain.setNote(remark);
				break;
			case 101:
				String monitorurl = data.getStringExtra("success_value");
				monitorurlTv.setText(monitorurl);
				domain.setMonitorurl(monitorurl);
				break;
			}
		}
	}
}
