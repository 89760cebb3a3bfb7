/*
 * Shows the DNS records of the domain held by the host DnsDetailActivity in a paged
 * pull-to-refresh list, and lets the user select records in an edit mode to pause, enable or
 * delete them together. doGetRecordlList posts the page index, page size, domain id and a status
 * filter, then appends the parsed records to the V1Adapter. A bulk action joins the checked record
 * ids into a comma-separated string, asks for confirmation in a dialog, and posts it to a status
 * or delete endpoint. Network callbacks pass their outcome to the Handler as a message code; on
 * OPER_SUCCESS it leaves edit mode and reloads from page one. allSelectFlag is the edit-mode
 * switch read both by the row binder and by row clicks.
 */
package com.evrero.cdn.view.console.dns;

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
import com.evrero.cdn.entity.DnsRecordEntity;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's InflateParams warning is suppressed because initView inflates the layout with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class FraDnsRecord extends BaseFragmentV3 implements
		View.OnClickListener {
	/**
	 * Root view kept so that onActivityCreated can look up child views after initView has run.
	 */
	View mView = null;
	private TextView  statusTv,noRecordTv;
	private RelativeLayout allRel, operRel, statusRel;
	private Button editBtn, cancelBtn;
	private GridView operGv;
	private ScrollerContainListView recordListGv;
	PullToRefreshView refresh = null;
	/**
	 * Replaced by a new instance on every bindList call: on first load, after a successful
	 * operation and after a status filter change.
	 */
	V1Adapter<DnsRecordEntity> data = null;
	/**
	 * Message codes that the network callbacks send to the handler; the matching cases show
	 * msg.obj as a toast.
	 */
	private static final int OPER_SUCCESS = 10;
	private static final int OPER_FAIL = -10;
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	/**
	 * True while in edit mode: row checkboxes are visible, and a row click toggles selection
	 * instead of opening the editor.
	 */
	private boolean allSelectFlag = false;

	@Override
	protected View initView() {
		mView = inflaterBase.inflate(R.layout.fra_dns_record, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		statusRel = (RelativeLayout) mView.findViewById(R.id.rel_status);
		allRel = (RelativeLayout) mView.findViewById(R.id.rel_all);
		editBtn = (Button) mView.findViewById(R.id.btn_edit);
		cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
		operRel = (RelativeLayout) mView.findViewById(R.id.rel_oper);
		operGv = (GridView) mView.findViewById(R.id.gv_oper);
		statusRel.setOnClickListener(this);
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		statusTv = (TextView) mView.findViewById(R.id.tv_status);
		noRecordTv = (TextView) mView.findViewById(R.id.tv_no_record);
		recordListGv = (ScrollerContainListView) mView.findViewById(R.id.record_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		// initOper fills the operation grid; bindList needs refresh and recordListGv found above,
		// because it starts the first load at once.
		initOper();
		bindList();

		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0, 1 and 2 are pause, enable and delete, matching the cases in
				// OperTip; any other position does nothing.
				switch (position) {
				case 0:
				case 1:
				case 2:
					// Builds the id list, e.g. checked records 5 and 9 give "5,9," and the
					// trailing comma is trimmed below to "5,9".
					String recordIDs = "";
					if (data != null && data.getList() != null
							&& data.getList().size() > 0) {
						for (int i = 0; i < data.getList().size(); i++) {
							DnsRecordEntity item = data.get(i);
							if (item.isIs_checked()) {
								recordIDs += item.getId() + ",";
							}
						}
					}
					// If nothing is checked, no confirmation dialog appears.
					if (!"".equals(recordIDs)) {
						recordIDs = recordIDs.substring(0,
								recordIDs.length() - 1);
						OperTip(position, recordIDs);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Shows a confirmation whose text depends on the operation; the positive button sends
	 * positions 0 and 1 to doRecordStatus and 2 to doRecordDel, then dismisses the dialog.
	 */
	private void OperTip(final int position,final String recordIDs) {
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
				.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		switch (position) {
		case 0:
			operDialog.setContent("确认将选中记录暂停？");
			break;
		case 1:
			operDialog.setContent("确认将选中记录开启？");
			break;
		case 2:
			operDialog.setContent("确认将选中记录删除？");
			break;
		default:
			break;
		}
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				switch (position) {
				case 0:
				case 1:
					doRecordStatus(position, recordIDs);
					break;
				case 2:
					doRecordDel(recordIDs);
					break;
				default:
					break;
				}
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	// the operation position is sent as the new status: 0 pauses, 1 enables
	private void doRecordStatus(int position, String recordIDs) {
		// Without a network nothing is posted and no progress dialog is opened.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((DnsDetailActivity) getActivity()).showDialog("正在执行，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				// The domain id comes from the host activity, so this fragment only works inside
				// DnsDetailActivity with its dns set.
				param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
				param.put("status", position);
				param.put("record_id",recordIDs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.example/API/dns/recordStatus", param,
					"application/json", new HttpResponseHandler(getActivity(),true) {
						// Closes the progress dialog opened above, once the request has ended.
						public void onFinish() {
							((DnsDetailActivity) getActivity()).closeDialog();
						}
						public void onSuccess(int statusCode, Header[] headers,
								final String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(response,
									ResultEntity.class);
							Message msg = new Message();
							// A code of 1 means the server accepted the change; the server's
							// message is shown in both cases through the handler.
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = rs.getMessage();
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							handler.sendMessage(msg);
						}
						public void onFailure(int statusCode, Header[] headers,
								final String response, Throwable throwable) {
							// A network failure only shows a fixed message, so the view stays in
							// edit mode with its selection.
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}
					});
		}
	}
	
	/**
	 * Same flow as doRecordStatus but without a status field and with a different endpoint; a
	 * successful result also resets the view through OPER_SUCCESS.
	 */
	private void doRecordDel(String recordIDs) {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((DnsDetailActivity) getActivity()).showDialog("正在删除，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
				param.put("record_id",recordIDs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.example/API/dns/recordDelete", param,
					"application/json", new HttpResponseHandler(getActivity(),true) {
						public void onFinish() {
							((DnsDetailActivity) getActivity()).closeDialog();
						}
						public void onSuccess(int statusCode, Header[] headers,
								final String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(response,
									ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = rs.getMessage();
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							handler.sendMessage(msg);
						}
						public void onFailure(int statusCode, Header[] headers,
								final String response, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}
					});
		}
	}
	
	/**
	 * One map per non-empty entry of the operations array; empty entries are skipped, so grid
	 * positions count only the non-empty entries.
	 */
	private void initOper() {
		String[] operData = getResources().getStringArray(
				R.array.console_dns_record_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for (String oper : operData) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(oper)) {
				map.put("listview_item_name", oper);
				listItems.add(map);
			}
		}
		// Binds the "listview_item_name" key to the text view of each grid cell.
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
				listItems, R.layout.listview_item2,
				new String[] { "listview_item_name" },
				new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}

	/**
	 * Creates a fresh adapter, attaches the row binder and paging handlers, sets the page size,
	 * and starts loading the current page at once.
	 */
	public void bindList() {
		data = new V1Adapter<DnsRecordEntity>(getActivity(),
				R.layout.item_dns_record_list);
		data.bindTo(recordListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<DnsRecordEntity>() {

			@Override
			public void Item_Click(ViewHolder view, DnsRecordEntity src,
					int position) {
			}

			@Override
			public void Item_View(final ViewHolder view,
					final DnsRecordEntity src, final int position) {
				// NS records can't be selected: their checkbox is made unclickable, and both the
				// binder and the listeners leave their checked flag alone.
				if (src.getRecordtype().equals("NS")) {
					((CheckBox) view.get(R.id.check_select)).setClickable(false);
				}
				if(src.getStatus() == 1){
					view.get(R.id.tv_instance_status).setBackgroundResource(
							R.drawable.console_instance_status_open);
				}else{
					view.get(R.id.tv_instance_status).setBackgroundResource(
							R.drawable.console_instance_status_close);
				}
				// Checkbox visibility follows edit mode; btn_edit and btn_cancel notify the
				// adapter so every row is bound again.
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				} else {
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				if (!src.getRecordtype().equals("NS")) {
					((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
					if (src.isIs_checked()) {
						((CheckBox) view.get(R.id.check_select))
								.setChecked(true);
					} else {
						((CheckBox) view.get(R.id.check_select))
								.setChecked(false);
					}
				}
				// An empty subdomain is shown as "@".
				if(TextUtils.isEmpty(src.getSubdomain())){
					view.setText(R.id.tv_subdomain,"@");
				}else{
					view.setText(R.id.tv_subdomain,src.getSubdomain());
				}
				view.setText(R.id.tv_subdomain_value,src.getValue());
				// Status labels share the array used by the filter, where entry 0 means all;
				// status s therefore shows entry s+1, e.g. status 1 shows entry 2.
				view.setText(R.id.tv_status, getResources().getStringArray(R.array.console_dns_record_status_arr)[src.getStatus()+1]);
				((CheckBox) view.get(R.id.check_select))
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if(!src.getRecordtype().equals("NS")){
									src.setIs_checked(isChecked);
								}
							}
						});
				// Outside edit mode a row opens DnsRecordAddOrEditActivity with the domain id and
				// record (request code 1); in edit mode it toggles selection of non-NS records.
				view.get(R.id.rel_record).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!allSelectFlag) {
									Intent addIntent = new Intent();
									addIntent
											.setClass(
													getActivity(),
													DnsRecordAddOrEditActivity.class);
									addIntent.putExtra("did",((DnsDetailActivity) getActivity()).dns.getId());
									addIntent.putExtra("record",src);
									startActivityForResult(addIntent, 1);
								} else {
									if (!src.getRecordtype().equals("NS")) {
										src.setIs_checked(!src.isIs_checked());
										((CheckBox) view
												.get(R.id.check_select))
												.setChecked(src
														.isIs_checked());
										// Writes the toggled entity back into the adapter at this
										// row's position.
										data.edit(position, src);
									}
								}
							}
						});
			}
		});
		// Sent as the "limit" field of each list request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A refresh clears the list before loading, while load-more appends; the request
				// reads refresh.PageIndex, not the pageIndex argument.
				data.clear();
				doGetRecordlList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetRecordlList();
			}
		});
		doGetRecordlList();

	}
	
	/**
	 * Filter sent as "status": 99 for all records (filter position 0), otherwise 0 to 2 (positions
	 * 1 to 3).
	 */
	private int statusType = 99;
	private void doGetRecordlList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
				param.put("status", statusType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "record_list" tag lets the handler and the status filter cancel a list request
			// still in flight before they clear and reload, so a stale page is not appended.
			postWithTag(((DnsDetailActivity) getActivity()),"https://api.example/API/dns/recordList", param,
					"application/json", new HttpResponseHandler(getActivity(),true) {
						// Ends the refresh indicator; getActivity is checked because the fragment
						// may already be detached when the response arrives.
						public void onFinish() {
							refresh.setRefreshComplete();
							if (getActivity() != null) {
								((DnsDetailActivity) getActivity()).closeDialog();
							}
						}
						public void onSuccess(int statusCode, Header[] headers,
								final String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<DnsRecordEntity>>>() {
							}.getType();
							ResultPageEntity<List<DnsRecordEntity>> rs = gson.fromJson(response,type);
							Message msg = new Message();
							// Code 0 is a load error and -1 means no records (count set to 0).
							// Past the last page after page one, only a notice is shown. Otherwise
							// the "total" string is parsed into the record count and the page is
							// appended.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else if (refresh.PageIndex != 1
									&& refresh.isPageLast()) {
								msg.what = LOAD_NO_MORE;
								msg.obj = "亲,没数据啦";
							} else {
								if(rs.getTotal() != null){
									refresh.setRecordCount(Integer
											.parseInt(rs.getTotal()));
								}else{
									refresh.setRecordCount(0);
								}
								List<DnsRecordEntity> entityList = rs.getData();
								data.add(entityList);
								data.notifyDataSetChanged();
							}
							handler.sendMessage(msg);
							// The empty-list notice is updated after every successful response,
							// including the no-data case.
							if (data.isEmpty()) {
								noRecordTv.setVisibility(View.VISIBLE);
							} else {
								noRecordTv.setVisibility(View.GONE);
							}

						}
						public void onFailure(int statusCode, Header[] headers,
								final String response, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}
					},"record_list");
		} else {
			// With no network, stops the refresh indicator and closes any progress dialog, such as
			// the one the status filter may open.
			refresh.setRefreshComplete();
			((DnsDetailActivity) getActivity()).closeDialog();
		}
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructs the
	 * fragment, where view updates are made.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Leaves edit mode as btn_cancel does, shows the server message, cancels any pending
			// list request, resets paging to page 1 with a record count of 1, and rebuilds the
			// adapter through bindList, which reloads.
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
				HttpUtil.getClient().cancelRequestsByTAG("record_list", false);
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			// Error and end-of-list codes only show their text; the LOAD_NO_DATA code has no case
			// here and shows nothing.
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks every non-NS record, then redraws the rows so the checkboxes match.
		case R.id.rel_all:
			if (data != null && data.getList() != null
					&& data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					DnsRecordEntity item = data.get(i);
					if (!item.getRecordtype().equals("NS")) {
						item.setIs_checked(true);
						data.edit(i, item);
					}
				}
			}
			data.notifyDataSetChanged();
			break;

		// Bottom sheet as wide as the window and 4/7 of its height, e.g. a 1400-pixel window gives
		// an 800-pixel dialog.
		case R.id.rel_status:
			final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil
					.createDialog(getActivity(),
							DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(R.string.console_dns_record_status);
			dialog.setListviewAdapter(getResources().getStringArray(
					R.array.console_dns_record_status_arr));
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0,
					Utils.getWindowsWidth(getActivity()),
					Utils.getWindowsHeight(getActivity()) * 4 / 7, 1.0F);
			dialog.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 means all (99); positions 1 to 3 map to statuses 0 to 2.
							switch (position) {
							case 0:
								statusType = 99;
								break;
							case 1:
							case 2:
							case 3:
								statusType = position - 1;
								break;
							}
							statusTv.setText(getResources()
									.getStringArray(
											R.array.console_dns_record_status_arr)[position]);
							
							// Cancels the pending list request, clears the list and resets paging
							// before bindList rebuilds the adapter and reloads; the progress
							// dialog is only shown when a network is available.
							HttpUtil.getClient().cancelRequestsByTAG("record_list", false);
							data.clear();
							refresh.PageIndex = 1;
							refresh.setRecordCount(1);
							if (Utils.isNetworkAvailable(getActivity(), false)) {
								((DnsDetailActivity) getActivity()).showDialog("正在获取记录列表，请稍候");
							}
							bindList();
							dialog.dismiss();
						}
					});
			dialog.show();
			break;

		// Enters edit mode: shows select-all and the operation grid, hides the filter, redraws
		// rows with checkboxes, and turns off pull refresh and load-more.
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

		// Leaves edit mode and unchecks every non-NS record, so the next edit session starts with
		// nothing selected.
		case R.id.btn_cancel:
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			if (data != null && data.getList() != null
					&& data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					DnsRecordEntity item = data.get(i);
					if (!item.getRecordtype().equals("NS")) {
						item.setIs_checked(false);
						data.edit(i, item);
					}
				}
			}
			data.notifyDataSetChanged();
			refresh.setRefreshHeadShow(true);
			refresh.setRefreshFooterShow(true);
			break;
		}
	}
}
