/*
 * Shows refresh records page by page in a pull-to-refresh list, filters them by file or directory
 * type, and in a select mode resubmits or deletes the checked records. doGetRefreshList posts each
 * page request tagged "refresh_list" and appends the results into the adapter that bindList
 * builds. Outcomes reach the handler as Message codes, and the handler shows toasts and closes the
 * host's loading dialog. Each reload from page one follows the same order: cancel the tagged
 * requests, clear or rebuild the adapter, reset paging, then call bindList. The fragment must sit
 * in a CdnActivity, because it casts to it for the loading dialog and the title button.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.RefreshEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;
import com.evrero.cdn.widget.titlemenu.ActionItem;
import com.evrero.cdn.widget.titlemenu.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FraCdnRefresh extends BaseFragmentV3 implements View.OnClickListener {
	/**
	 * Set by initView, and every view lookup goes through it, so onActivityCreated depends on
	 * initView having run first.
	 */
	View mView = null;
	PullToRefreshView refresh = null;
	/**
	 * Holds the loaded records and their checked flags. bindList replaces it with a new instance
	 * on every reload, and all callbacks read this field, so they always reach the current
	 * adapter.
	 */
	V1Adapter<RefreshEntity> data = null;
	private RelativeLayout statusRel;
	private TextView statusTv;
	private RelativeLayout allRel;
	private Button editBtn;
	private Button cancelBtn;
	private ScrollerContainListView refreshListView;
	private boolean allSelectFlag = false;// 【全选】默认false = 未选中
	private RelativeLayout operRel;
	private GridView operGv;
	private TextView noRefreshTv;
	
	private static final int OPER_SUCCESS = 10; //操作成功
	private static final int OPER_FAIL = -10; //操作失败
	private static final int LOAD_FAIL = -1; //加载失败
	private static final int LOAD_NO_DATA = 2;//无数据
	private static final int LOAD_NO_MORE = 3;//没有更多
	private static final int REFRESH_FINISH = 4;//刷新已提交
	
	/**
	 * Sent as the request's type parameter. Empty means no type parameter is sent; the status
	 * picker sets it to "file" or "dir".
	 */
	private String statusType = ""; // 状态类型
	private TitlePopup titlePopup;
	/**
	 * Number of resubmit requests still waiting for onFinish. doRefreshAgain sets it to the id
	 * count and finishOper decrements it.
	 */
	private int operPending = 0;
	/**
	 * Set when any resubmit request fails, so a batch with even one failure reports the network
	 * error.
	 */
	private boolean operFailed = false;

	@Override
	protected View initView(){
		mView = inflaterBase.inflate(R.layout.fra_cdn_refresh, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		statusRel = (RelativeLayout)mView.findViewById(R.id.rel_status);
		allRel = (RelativeLayout)mView.findViewById(R.id.rel_all);
		editBtn = (Button)mView.findViewById(R.id.btn_edit);
		cancelBtn = (Button)mView.findViewById(R.id.btn_cancel);
		operRel = (RelativeLayout)mView.findViewById(R.id.rel_node_oper);
		operGv = (GridView)mView.findViewById(R.id.gv_node_oper);
		
		statusRel.setOnClickListener(this);
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		statusTv = (TextView)mView.findViewById(R.id.tv_status);
		noRefreshTv = (TextView)mView.findViewById(R.id.tv_no_refresh);
		refreshListView = (ScrollerContainListView)mView.findViewById(R.id.refresh_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		
		// bindList also issues the first page request, so the list starts loading as soon as the
		// fragment is set up.
		initOper();
		bindList();
		
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the entries kept by initOper: 0 resubmits and 1 deletes the
				// checked records. Other positions do nothing, and nothing happens when no loaded
				// row is checked.
				switch(position){
				case 0:
				case 1:
					List<String> ids = new ArrayList<String>();
					if(data != null && data.getList() != null && data.getList().size() > 0){
						for(int i=0;i<data.getList().size();i++){
							RefreshEntity item = data.get(i);
							if(item.isIs_checked()){
								ids.add(String.valueOf(item.getId()));
							}
						}
					}
					if (ids.size()==0) {
						return;
					}else{
						OperTip(ids,position);
					}
					break;
				}
			}
		});
		
		((CdnActivity)getActivity()).titleRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(getActivity().findViewById(R.id.layout_top));
			}
		});
		initPopWindow();
	}

	/** 初始化popwindow */
	private void initPopWindow() {
		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(getActivity(), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(onitemClick);
		// 给标题栏弹窗添加子类
		String[] rootCat = { "文件刷新",
				"目录刷新" };
		if (rootCat != null && rootCat.length > 0) {
			for (int i = 0; i < rootCat.length; i++) {
				titlePopup.addAction(new ActionItem(getActivity(), rootCat[i]));
			}
		}
	}
	/**
	 * Position 0 requests a file refresh and 1 a directory refresh. The add screen starts with
	 * request code 1, and its result is handled in onActivityResult.
	 */
	private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			String type = "";
			switch (position) {
			case 0:
				type = "file";
				break;
			case 1:
				type = "dir";
				break;
			}
			// 添加刷新
			Intent intent = new Intent();
			intent.setClass(getActivity(), CdnRefreshAddActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, 1);
		}
	};
	
	/**
	 * Asks for confirmation first. Position 0 resubmits and any other position deletes, and the
	 * chosen call runs only from the positive button.
	 */
	private void OperTip(final List<String> ids,final int position){
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		if (position==0) {
			operDialog.setContent("确认将选中列表再次提交？");
		}else{
			operDialog.setContent("确认将选中列表删除？");
		}
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				if (position==0) {
					doRefreshAgain(ids);
				}else{
					doRefreshDel(ids);
				}
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}
	/**
	 *	刷新 
	 */
	private void doRefreshAgain(List<String> ids){
		// Without network the method returns before operPending or operFailed change.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((CdnActivity) getActivity()).showDialog("正在提交，请稍候");
		} else {
			return;
		}
		// One request per id; ids were built with String.valueOf of an int, so parseInt turns them
		// back into the same number. The confirmation is posted once every reply has come back.
		operPending = ids.size();
		operFailed = false;
		for (String id : ids) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", Integer.parseInt(id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.cdn-service.example/API/cdn/refreshById", param, "application/json", new HttpResponseHandler(getActivity(),true) {
				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					// Only the base handler runs here. The reply's result code is not read, so a
					// reply counts as success unless onFailure ran.
					super.onSuccess(statusCode, aheader, s);
				}
				@Override
				public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
					operFailed = true;
				}
				@Override
				public void onFinish() {
					finishOper();
				}
			});
		}
	}
	private void finishOper() {
		// With three ids, the first two replies drop the counter to 2 and 1 and return. The third
		// reaches 0 and posts REFRESH_FINISH, so the user sees one toast per batch.
		if (--operPending > 0) {
			return;
		}
		Message msg = new Message();
		msg.what = REFRESH_FINISH;
		msg.obj = operFailed ? "网络异常，请稍候再试" : "刷新已提交";
		handler.sendMessage(msg);
	}
	/**
	 * 删除
	 */
	private void doRefreshDel(final List<String> ids){
		// Unlike the resubmit path, all ids go in one request as a list of strings under "ids".
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((CdnActivity) getActivity()).showDialog("正在删除，请稍候");
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("ids", ids);
			HttpUtil.postBodyMap(getActivity(), "https://api.cdn-service.example/API/cdn/refreshDelete", param, "application/json", new HttpResponseHandler(getActivity(),true) {
				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(s, ResultEntity.class);
					Message msg = new Message();
					// A code of 1 sends OPER_SUCCESS, which leaves select mode and reloads from
					// page one. Any other code shows the server's message and keeps the current
					// list.
					if (1 == rs.getCode()) {
						msg.what = OPER_SUCCESS;
						msg.obj = "删除成功";
					} else {
						msg.obj = rs.getMessage();
						msg.what = OPER_FAIL;
					}
					handler.sendMessage(msg);
				}
				@Override
				public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				@Override
				public void onFinish() {
					((CdnActivity) getActivity()).closeDialog();
				}
			});
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Only a successful delete sends this code. It leaves select mode the same way
			// btn_cancel does, then rebuilds the list from page one.
			case OPER_SUCCESS:
				cancelBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				allRel.setVisibility(View.GONE);
				statusRel.setVisibility(View.VISIBLE);
				operRel.setVisibility(View.GONE);
				allSelectFlag = false;
				refresh.setRefreshHeadShow(true);
				refresh.setRefreshFooterShow(true);
				UtilHelper.MessageShow(msg.obj.toString());
				// Cancelling first stops a late reply from the old query, which writes through the
				// data field, from appending into the list being rebuilt.
				HttpUtil.getClient().cancelRequestsByTAG("refresh_list", false);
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
			case LOAD_NO_DATA:
				break;
			case REFRESH_FINISH:
				// The fragment may no longer be attached when the last reply of a batch arrives,
				// so the dialog is closed only when an activity is present.
				if (getActivity() != null) {
					((CdnActivity)getActivity()).closeDialog();
				}
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};

	private void initOper() {
		// Empty strings in the array are skipped, so grid positions count only the non-empty
		// entries. Those positions are what the grid click handler maps to resubmit and delete.
		String[] operData = getResources().getStringArray(R.array.cdn_refresh_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for (String str : operData) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), listItems,
				R.layout.listview_item2, new String[] { "listview_item_name" },
				new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}

	private void bindList() {
		// A fresh adapter is created and bound on every call, which drops all rows and checked
		// flags from before.
		data = new V1Adapter<RefreshEntity>(getActivity(), R.layout.item_instance_list);
		data.bindTo(refreshListView);
		data.bindListener(new V1Adapter.V1AdapterListener<RefreshEntity>() {
			@Override
			public void Item_View(final ViewHolder view, final RefreshEntity src,final int position) {
				// The checkbox appears only in select mode. Checked flags stay on the records
				// either way.
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				} else {
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				if (src.isIs_checked()) {
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				} else {
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						src.setIs_checked(isChecked);
					}
				});
				// Status 0, 1 and 2 each choose a badge background. Any other value leaves the
				// background as it is.
				switch (src.getStatus()) {
				default:
					break;
				case 0:
					view.get(R.id.tv_instance_status).setBackgroundResource(
							R.drawable.console_instance_status_ing);
					break;
				case 1:
					view.get(R.id.tv_instance_status).setBackgroundResource(
							R.drawable.console_instance_status_open);
					break;
				case 2:
					view.get(R.id.tv_instance_status).setBackgroundResource(
							R.drawable.console_instance_status_close);
					break;
				}
				// Only the first URL of the record is shown, next to its object count with the
				// suffix 条.
				view.setText(R.id.tv_instance_name,src.getUrls().get(0));
				view.setText(R.id.tv_status, src.getObjectnum()+"条");
				view.get(R.id.rel_instance).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// In select mode, or for status 0 or below, a tap toggles the
								// check; otherwise it opens the detail screen with the record as
								// an extra. Example: tapping a status 0 row outside select mode
								// toggles its flag even though its checkbox is hidden.
								if(allSelectFlag || src.getStatus() <= 0){
									// 切换当前项的选中状态
									src.setIs_checked(!src.isIs_checked());
									((CheckBox)view.get(R.id.check_select)).setChecked(src.isIs_checked());
									data.edit(position, src);
								}else{
									Intent intent = new Intent();
									intent.setClass(getActivity(),CdnRefreshInfoActivity.class);
									intent.putExtra("refresh",src);
									startActivity(intent);
								}
							}
						});
			}
			@Override
			public void Item_Click(ViewHolder paramViewHolder,
					RefreshEntity paramModel, int paramInt) {
			}
		});
		// Sent as the limit of each page request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				data.clear();
				doGetRefreshList();
			}
			@Override
			public void onLoadMore(int pageIndex) {
				doGetRefreshList();
			}
		});
		doGetRefreshList();
	}
	
	private void doGetRefreshList() {
		// Without network it stops the pull animation, closes the loading dialog and sends no
		// request.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
		} else {
			refresh.setRefreshComplete();
			((CdnActivity) getActivity()).closeDialog();
			return;
		}
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("page", refresh.PageIndex);
			param.put("limit", refresh.PageSize);
			// The type filter is added only when a file or directory filter is chosen.
			if (!"".equals(statusType)) {
				param.put("type", statusType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The "refresh_list" tag lets each reload cancel page requests still in flight.
		postWithTag((CdnActivity) getActivity(),"https://api.cdn-service.example/API/cdn/refreshList", param,"application/json", new HttpResponseHandler(getActivity(),true) {
			@Override
			public void onSuccess(int statusCode, Header[] aheader, String s) {
				super.onSuccess(statusCode, aheader, s);
				Gson gson = new Gson();
				Type type = new TypeToken<ResultPageEntity<List<RefreshEntity>>>() {
				}.getType();
				ResultPageEntity<List<RefreshEntity>> rs = gson.fromJson(s, type);
				Message msg = new Message();
				// Code 0 reports the server's message and code -1 marks an empty result. Past page
				// one, a last page shows a toast and appends nothing. Example: on page 2 with
				// isPageLast true, "亲,没数据啦" appears and the list stays the same.
				if (rs.getCode() == 0) {
					msg.what = LOAD_FAIL;
					msg.obj = rs.getMessage();
				} else if (-1 == rs.getCode()) {
					refresh.setRecordCount(0);
					msg.what = LOAD_NO_DATA;
				} else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
					msg.what = LOAD_NO_MORE;
					msg.obj = "亲,没数据啦";
				} else {
					// The total arrives as a string and is parsed. A null total sets the record
					// count to 0.
					if(rs.getTotal() != null) {
						refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
					} else {
						refresh.setRecordCount(0);
					}
					List<RefreshEntity> entityList = rs.getData();
					data.add(entityList);
					data.notifyDataSetChanged();
				}
				handler.sendMessage(msg);
				// The empty-state label follows the adapter after every successful reply,
				// including replies with error codes.
				if (data.isEmpty()) {
					noRefreshTv.setVisibility(View.VISIBLE);
				} else {
					noRefreshTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] aheader, String s,
					Throwable throwable) {
				Message msg = new Message();
				msg.what = LOAD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				// Runs whatever the outcome, so the pull animation and the loading dialog always
				// end with the request.
				refresh.setRefreshComplete();
				((CdnActivity) getActivity()).closeDialog();
			}
		},"refresh_list");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks only the records already loaded, not later pages.
		case R.id.rel_all:
			/** 全选 */
			if(data != null && data.getList() != null && data.getList().size() > 0){
				for(int i=0;i<data.getList().size();i++){
					RefreshEntity item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.rel_status:
			// 状态
			final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil.createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(R.string.console_cdn_channel_status);
			dialog.setListviewAdapter(getResources().getStringArray(R.array.cdn_refresh_status_arr));
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0,
					Utils.getWindowsWidth(getActivity()),
					Utils.getWindowsHeight(getActivity()) * 3 / 7, 1.0f);
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 clears the filter, 1 selects files and 2 directories. Any other
					// position keeps the previous filter but still reloads.
					switch (position) {
					case 0:
						statusType = "";
						break;
					case 1:
						statusType = "file";
						break;
					case 2:
						statusType = "dir";
						break;
					default:
						break;
					}
					statusTv.setText(getResources().getStringArray(R.array.cdn_refresh_status_arr)[position]);
					// Same reset order as the other reloads. The loading dialog shown here is
					// closed by the page request's onFinish.
					HttpUtil.getClient().cancelRequestsByTAG("refresh_list", false);
					data.clear();
					refresh.PageIndex = 1;
					refresh.setRecordCount(1);
					((CdnActivity)getActivity()).showDialog("正在加载，请稍候");
					bindList();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.btn_edit:
			// Enters select mode: the filter row is replaced by select-all and the operations
			// grid. The pull header and footer are hidden while selecting, and the redraw shows
			// the checkboxes.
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
		case R.id.btn_cancel:
			// Reverses select mode and clears every loaded record's checked flag, so a later
			// select mode starts with nothing checked.
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			/** 取消全选 */
			if(data != null && data.getList() != null && data.getList().size() > 0){
				for(int i=0;i<data.getList().size();i++){
					RefreshEntity item = data.get(i);
					item.setIs_checked(false);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			refresh.setRefreshHeadShow(true);
			refresh.setRefreshFooterShow(true);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 添加刷新成功(结果 1)后从第一页重新加载
		if (resultCode == 1) {
			// Only resultCode is checked, not requestCode. The reset follows the same cancel, page
			// one, rebuild order as the other reloads.
			HttpUtil.getClient().cancelRequestsByTAG("refresh_list", false);
			refresh.PageIndex = 1;
			refresh.setRecordCount(1);
			bindList();
		}
	}

}
