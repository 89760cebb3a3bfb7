/*
 * Shows a paged list of CDN channels fetched from a remote service and lets the user select
 * several channels to start, stop or delete them in bulk. onActivityCreated wires the views, fills
 * the operation grid and calls bindList, which builds a new adapter and requests page 1 through
 * doGetChannelList; pull-to-refresh and load-more call that fetch again. The HTTP callbacks post
 * Messages to the handler, which shows the server's text and, after a successful bulk operation,
 * leaves edit mode and rebinds the list. The state shared by all of these is the entities' checked
 * flags, allSelectFlag for edit mode, statusType for the filter and the paging fields on the
 * PullToRefreshView.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;
import Fast.View.PullToRefreshView.RefreshEvent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.DomainEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.CloudDialog.BottomAlertSelectDialog;
import com.evrero.cdn.widget.dialog.CloudDialog.NormalDialog;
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
public class FraCdnChannel extends BaseFragmentV3 implements OnClickListener{
	
	/**
	 * Message codes for the handler. OPER_* report bulk-operation results and LOAD_* report list
	 * loading, although a failed operation request also sends LOAD_FAIL. LOAD_NO_DATA has no case
	 * in the handler, so it shows nothing.
	 */
	private static final int OPER_SUCCESS = 10;
	private static final int OPER_FAIL = -10;
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	
	View mView = null;
	private RelativeLayout statusRel, allRel, operRel;
	private TextView statusTv, noChannelTv;
	private Button editBtn, cancelBtn;
	private GridView operGv;
	PullToRefreshView refresh = null;
	V1Adapter<DomainEntity> data = null;
	private ScrollerContainListView channelListView;
	/**
	 * True while in edit mode. In that mode row checkboxes are visible, tapping a row toggles its
	 * selection, and the pull header and footer are hidden.
	 */
	private boolean allSelectFlag = false;
	/**
	 * Sent as search_status with every list request. It starts at 99 and is changed only by the
	 * status dialog in onClick.
	 */
	private int statusType = 99;
	
	@Override
	protected View initView() {
		// Inflated with no parent, which is why the class suppresses InflateParams. The view is
		// kept in mView because onActivityCreated looks up every child view from it.
		mView = inflaterBase.inflate(R.layout.fra_cdn_channel, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		statusRel = (RelativeLayout) mView.findViewById(R.id.rel_status);
		allRel = (RelativeLayout) mView.findViewById(R.id.rel_all);
		editBtn = (Button) mView.findViewById(R.id.btn_edit);
		cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
		operRel = (RelativeLayout) mView.findViewById(R.id.rel_node_oper);
		operGv = (GridView) mView.findViewById(R.id.gv_node_oper);
		
		statusRel.setOnClickListener(this);
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		statusTv = (TextView) mView.findViewById(R.id.tv_status);
		noChannelTv = (TextView) mView.findViewById(R.id.tv_no_channel);
		channelListView = (ScrollerContainListView) mView.findViewById(R.id.channel_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		// refresh must already be assigned before this point, because bindList sets its paging
		// fields and registers its callbacks.
		initOper();
		bindList();
		
		operGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	// Collects the ids of the checked entities in adapter order. When nothing is
            	// checked, the tap is ignored.
            	List<String> domainIDs = new ArrayList<>();
            	if(data != null && data.getList() != null && data.getList().size() > 0){
            		for(int i=0; i<data.getList().size(); i++){
            			DomainEntity item = data.get(i);
            			if(item.isIs_checked()){
            				domainIDs.add(String.valueOf(item.getId()));
            			}
            		}
            	}
            	if(domainIDs.size() != 0){
            		// The grid position picks the operation: 0, 1 and 2 map to the matching cases
            		// in OperTip and doChannelOper.
            		OperTip(domainIDs, position);
            	}
			}
		});
		
		((CdnActivity)getActivity()).titleChannelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CdnChannelAddActivity.class);
				// Request code 1 is not checked later; onActivityResult reacts only to the result
				// code.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * 操作提示
	 * @param position
	 */
	private void OperTip(final List<String> domainIDs, final int position){
		// Asks for confirmation before any request is sent. The dialog content depends on the same
		// position values that doChannelOper uses.
		final CloudDialog.NormalDialog operDialog = (NormalDialog) DialogUtil.createDialog(getActivity(), 
                DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		switch (position) {
		case 0:			
			operDialog.setContent("确认将选中频道开启？");
			break;
		case 1:			
			operDialog.setContent("确认将选中频道关闭？");
			break;
		case 2:			
			operDialog.setContent("确认将选中频道删除？");
			break;

		default:
			break;
		}
		// Confirming runs the operation and then closes the dialog; nothing is sent unless this
		// callback runs.
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
            	doChannelOper(domainIDs, position);
            	operDialog.dismiss();
            }
        });
		operDialog.show();
	}
	
	private void doChannelOper(final List<String> domainIDs, final int position){
		// When no network is available, no request is made and no progress dialog is opened.
		if(Utils.isNetworkAvailable(getActivity(), true)){
			String url = "";
			switch (position) {
			case 0:
				((CdnActivity) getActivity()).showDialog("正在开启，请稍候");
				url = "https://api3.service.example/API/cdn/domainStart";
				break;
			case 1:
				((CdnActivity) getActivity()).showDialog("正在关闭，请稍候");
				url = "https://api3.service.example/API/cdn/domainClose";
				break;
			case 2:
				((CdnActivity) getActivity()).showDialog("正在删除，请稍候");
				url = "https://api3.service.example/API/cdn/domainDelete";
				break;

			default:
				break;
			}
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("token", DalUtil.getToken(getActivity()));
			// The ids go as a list of strings under domain_ids, together with the token, in a JSON
			// body.
			param.put("domain_ids", domainIDs);
			HttpUtil.postBodyMap(getActivity(), url, param, "application/json", new HttpResponseHandler(getActivity(), true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					Gson gson = new Gson();
					// Only code 1 counts as success; any other code becomes OPER_FAIL. In both
					// cases the server message is passed on for the toast.
					ResultEntity<?> rs = gson.fromJson(content, ResultEntity.class);
					Message msg = new Message();
					if(1 == rs.getCode()){
						msg.what = OPER_SUCCESS;
					}else{
						msg.what = OPER_FAIL;
					}
					msg.obj = rs.getMessage();
					// The handler was created on the fragment's thread, so handleMessage runs
					// there and can safely touch views.
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					// A network failure reuses LOAD_FAIL, so it shows the same toast as a failed
					// list load.
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				
				// Closes the progress dialog opened in the switch above, whether the request
				// succeeded or failed.
				@Override
				public void onFinish() {
					((CdnActivity) getActivity()).closeDialog();
				}
				
			});
		}
	}
	
	public void bindList(){
		// Each call cancels a pending list request, builds a fresh, empty adapter, re-registers
		// the refresh callbacks and fetches page 1.
		HttpUtil.getClient().cancelRequestsByTAG("channel_list", false);
		// Resets paging so that the first fetch after a rebind asks for page 1.
		refresh.PageIndex = 1;
		data = new V1Adapter<DomainEntity>(getActivity(), R.layout.item_instance_list);
		// Binding a new adapter discards the previous entities and their checked flags.
		data.bindTo(channelListView);
		data.bindListener(new V1AdapterListener<DomainEntity>() {

			@Override
			public void Item_View(final ViewHolder view, final DomainEntity src, final int position) {
				// Checkbox visibility follows edit mode; the notifyDataSetChanged calls after
				// toggling allSelectFlag run this code again for every visible row.
				if(allSelectFlag){
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				}else{
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				((CheckBox)view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				if(src.isIs_checked()){
					((CheckBox)view.get(R.id.check_select)).setChecked(true);
				}else{
					((CheckBox)view.get(R.id.check_select)).setChecked(false);
				}
				// Status 1 gets the open badge; every other value gets the closed badge.
				if(src.getStatus() == 1){
					view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_open);
				}else{
					view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_close);
				}
				view.setText(R.id.tv_status, src.getStatus_zh());
				view.setText(R.id.tv_instance_name, src.getName());
				((CheckBox)view.get(R.id.check_select)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						src.setIs_checked(isChecked);
					}
				});
				view.get(R.id.rel_instance).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// In edit mode, or for a channel whose status is zero or below, a tap
						// toggles selection. Otherwise it opens the detail screen. For example, a
						// status-0 channel outside edit mode is toggled rather than opened.
						if(allSelectFlag || src.getStatus() <= 0){
							src.setIs_checked(!src.isIs_checked());
							((CheckBox)view.get(R.id.check_select)).setChecked(src.isIs_checked());
							// Writes the toggled entity back into the adapter at this row's
							// position.
							data.edit(position, src);
						}else{
							Intent intent = new Intent();
							intent.setClass(getActivity(), CdnChannelInfoActivity.class);
							intent.putExtra("channel", src);
							startActivity(intent);
						}
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder view, DomainEntity src, int position) {
				
			}
		});
		
		//设置页容量
		refresh.PageSize = 15;
		// A pull-to-refresh empties the adapter before fetching, while load-more appends. Both
		// read the page number from refresh.PageIndex instead of the index argument.
		refresh.setRefreshEvent(new RefreshEvent() {
			
			@Override
			public void onRefresh(int index) {
				data.clear();
				doGetChannelList();
			}

			@Override
			public void onLoadMore(int index) {
				doGetChannelList();
			}
		});
		doGetChannelList();
	}
	
	private void doGetChannelList(){
		if(Utils.isNetworkAvailable(getActivity(), true)){
			// A JSONException is only logged, and the request is still sent with whichever fields
			// were added before it.
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("search_status", statusType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "channel_list" tag lets the handler and the status filter cancel this request
			// before rebinding. The rows go to the adapter bound when the request was sent, so an
			// older response that came back before its cancel never reaches a newer adapter.
			final V1Adapter<DomainEntity> target = data;
			postWithTag((CdnActivity)getActivity(), "https://api3.service.example/API/cdn/domainList", param, "application/json", new HttpResponseHandler(getActivity(), true) {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, Header[] headers,String content) {
					super.onSuccess(statusCode, headers, content);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<DomainEntity>>>() {}.getType();
					ResultPageEntity<List<DomainEntity>> rs = gson.fromJson(content, type);
					Message msg = new Message();
					// Code 0 is a failure carrying the server message. Code -1 means there are no
					// channels: the record count becomes 0, and the handler ignores LOAD_NO_DATA,
					// so only the empty label shows. Any other code is treated as data.
					if(rs.getCode() == 0){
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					}else if(-1 == rs.getCode()){
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA;
					}else{
						// Past page 1, once the view reports the last page, the rows are not added
						// and a "no more data" toast is shown instead.
						if (refresh.PageIndex != 1 && refresh.isPageLast()) {
							msg.what = LOAD_NO_MORE;
							msg.obj = "亲,没数据啦";
						}else{
							// The total arrives as a string and is parsed into the record count;
							// when it is missing, the count becomes 0.
							if(rs.getTotal() != null)
								refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
							else
								refresh.setRecordCount(0);
							List<DomainEntity> entityList = rs.getData();
							
							target.add(entityList);
							target.notifyDataSetChanged();
						}
					}
					// On the data path msg.what stays 0, which the handler's default case ignores.
					handler.sendMessage(msg);
					// The empty label follows whichever adapter is currently bound, after this
					// response has been applied.
					if(data.isEmpty()){
						noChannelTv.setVisibility(View.VISIBLE);
					}else{
						noChannelTv.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the refresh indicator and any
					// progress dialog always end.
					refresh.setRefreshComplete();
					((CdnActivity) getActivity()).closeDialog();
				}
			}, "channel_list");
		} else {
			// Without a network the refresh indicator is stopped here, because no request will
			// reach onFinish.
			refresh.setRefreshComplete();
		}
	}
	
	private void initOper() {
		// Empty entries in the array are skipped, so grid positions count only the non-empty
		// entries, and those positions are what OperTip and doChannelOper switch on.
		String[] operData = getResources().getStringArray(R.array.cdn_channel_oper_arr); 
		//每个HashMap代表一行数据
		List<Map<String,String>> listItems = new ArrayList<Map<String,String>>();
		for(String str : operData){
			Map<String,String> map = new HashMap<String,String>();  //声明一个HashMap用来存储每一行数据
			if(!TextUtils.isEmpty(str)){
				map.put("listview_item_name", str);
				listItems.add(map);  
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), listItems, R.layout.listview_item2, 
				new String[] {"listview_item_name"}, new int[] {R.id.listview_item_name});
		operGv.setAdapter(simpleAdapter);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPER_SUCCESS:
				// After a successful operation the view leaves edit mode the same way the cancel
				// button does. It then cancels any pending list request, resets paging and
				// rebinds, which replaces the adapter and its checked flags.
				cancelBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				allRel.setVisibility(View.GONE);
				statusRel.setVisibility(View.VISIBLE);
				operRel.setVisibility(View.GONE);
				allSelectFlag = false;
				refresh.setRefreshHeadShow(true);
				refresh.setRefreshFooterShow(true);
				UtilHelper.MessageShow(msg.obj.toString());
				HttpUtil.getClient().cancelRequestsByTAG("channel_list", false);
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			case OPER_FAIL:				
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Marks every loaded entity as checked. Only rows already fetched are affected; later
		// pages come in unchecked.
		case R.id.rel_all:
			if(data != null && data.getList() != null && data.getList().size() > 0){
				for(int i=0; i<data.getList().size(); i++){
					DomainEntity item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.rel_status:
			final BottomAlertSelectDialog dialog = (BottomAlertSelectDialog) DialogUtil.createDialog(getActivity(), 
	                DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(R.string.console_cdn_channel_status);
			dialog.setListviewAdapter(getResources().getStringArray(R.array.cdn_channel_status_arr));
			// The dialog spans the full window width and 4/7 of the window height in integer math,
			// so a 1920-pixel-high window gives 1920*4/7 = 1097.
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 
					Utils.getWindowsWidth(getActivity()), 
					Utils.getWindowsHeight(getActivity())*4/7, 1);
			dialog.getListView().setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Maps the dialog position to the filter: 0→99, 1→1, 2→6, 3→0. Any other
					// position keeps the previous filter, but the label is still taken from the
					// array.
					switch (position) {
					case 0:
						statusType = 99;
						break;
					case 1:
						statusType = 1;
						break;
					case 2:
						statusType = 6;
						break;
					case 3:
						statusType = 0;
						break;

					default:
						break;
					}
					statusTv.setText(getResources().getStringArray(R.array.cdn_channel_status_arr)[position]);
					// The old request is cancelled and paging reset before bindList, so the list
					// restarts at page 1 under the new filter.
					HttpUtil.getClient().cancelRequestsByTAG("channel_list", false);
					data.clear();
					refresh.PageIndex = 1;
					refresh.setRecordCount(1);
					bindList();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		// Enters edit mode. It swaps the edit button for cancel and the status bar for select-all,
		// shows the operation grid, and redraws the rows so their checkboxes appear.
		case R.id.btn_edit:
			editBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			statusRel.setVisibility(View.GONE);
			allRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.VISIBLE);
			allSelectFlag = true;
			data.notifyDataSetChanged();
			refresh.setRefreshHeadShow(false);
			refresh.setRefreshFooterShow(false);
			break;			
		// Leaves edit mode, reverses the view changes from btn_edit, and unchecks every loaded
		// entity so no selection carries over.
		case R.id.btn_cancel:
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			if(data != null && data.getList() != null && data.getList().size() > 0){
				for(int i=0; i<data.getList().size(); i++){
					DomainEntity item = data.get(i);
					item.setIs_checked(false);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			refresh.setRefreshHeadShow(true);
			refresh.setRefreshFooterShow(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebinds only for custom result codes, that is, neither RESULT_OK nor RESULT_CANCELED.
		// The request code is not checked, so a result from any activity started here applies.
		if(resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED){
			bindList();
		}
	}
	
}
