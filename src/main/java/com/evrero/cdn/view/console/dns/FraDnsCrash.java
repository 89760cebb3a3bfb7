/*
 * Shows one DNS entry's downtime monitors as a paged list and lets the user filter them, select
 * several, and pause, enable or delete them. bindList builds a fresh adapter and loads page data
 * through doGetMonitorList, which POSTs tagged "monitor_list" so that filter changes and finished
 * operations can cancel stale loads. Bulk operations send one request per selected monitor. Each
 * request's onFinish calls finishOper, which counts down operPending and then posts OPER_SUCCESS.
 * The handler then leaves edit mode and reloads from page one. Edit mode is held in allSelectFlag
 * and the per-entity is_checked flags, and every row redraw reads both.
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
import com.evrero.cdn.entity.DnsMonitorEntity;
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
 * Fragment hosted by DnsDetailActivity; every method casts getActivity() to it to reach the
 * current dns entry and its progress dialog.
 */
@SuppressLint("InflateParams")
public class FraDnsCrash extends BaseFragmentV3 implements View.OnClickListener {
	/**
	 * Root view inflated in initView; onActivityCreated looks up every child view from it, so
	 * initView must run first.
	 */
	View mView = null;
	PullToRefreshView refresh = null;
	/**
	 * Replaced with a new adapter on every bindList call, so the list never holds on to an old
	 * instance across reloads.
	 */
	V1Adapter<DnsMonitorEntity> data = null;
	private RelativeLayout statusRel;// 状态筛选
	private RelativeLayout allRel;// 全选
	private RelativeLayout operRel;// 编辑操作
	private Button editBtn;// 编辑按钮
	private Button cancelBtn;// 取消按钮
	/**
	 * True while in edit mode; Item_View shows row checkboxes and row clicks toggle selection
	 * instead of opening the editor.
	 */
	private boolean allSelectFlag = false;
	private GridView operGv;// 操作的gridview
	private ScrollerContainListView monitorListGv;
	private TextView statusTv;// 当前监控状态
	/**
	 * Sent as search_status; the filter dialog maps its positions 0, 1, 2 to 99, 0, 1.
	 */
	private int statusType = 99;// 默认状态99，启用1，暂停0
	private TextView noMonitorTv;// 没有数据的提示
	/**
	 * Number of bulk-operation requests whose onFinish has not yet run; finishOper reports once it
	 * drops to zero.
	 */
	private int operPending = 0;
	/**
	 * Set by any failing bulk request and reset when a new batch starts; it decides which text the
	 * final OPER_SUCCESS message carries.
	 */
	private boolean operFailed = false;
	private String operDoneText;

	/**
	 * Message codes for handler; LOAD_NO_DATA has no case there, so posting it shows nothing.
	 */
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_MORE = 3;
	private static final int LOAD_NO_DATA = 2;
	private static final int OPER_SUCCESS = 10;
	private static final int OPER_FAIL=-10;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages whose what is left at 0 (a normal page load) or set to LOAD_NO_DATA match
			// no case and are ignored.
			switch (msg.what) {
			case LOAD_NO_MORE:
				// 没有更多数据
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:
				// The fragment may already be detached when the last operation request finishes,
				// and the activity cast below would fail on null.
				if (getActivity() == null) {
					break;
				}
				((DnsDetailActivity) getActivity()).closeDialog();
				cancelBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				allRel.setVisibility(View.GONE);
				statusRel.setVisibility(View.VISIBLE);
				operRel.setVisibility(View.GONE);
				allSelectFlag = false;
				refresh.setRefreshHeadShow(true);
				refresh.setRefreshFooterShow(true);
				UtilHelper.MessageShow(msg.obj.toString());
				// Cancels in-flight list loads so that an older page response cannot append into
				// the adapter about to be rebuilt.
				HttpUtil.getClient().cancelRequestsByTAG("monitor_list", false);
				data.clear();
				// Restarts paging at page one before bindList issues its first load.
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;

			}
		}
	};

	@Override
	protected View initView() {
		mView = inflaterBase.inflate(R.layout.fra_dns_monitor, null);
		return mView;
	}

	/**
	 * Looks up the views, fills the operation grid, starts the first load, and routes grid taps to
	 * the confirmation dialog.
	 */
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
		noMonitorTv = (TextView) mView.findViewById(R.id.tv_no_monitor);
		monitorListGv = (ScrollerContainListView) mView.findViewById(R.id.monitor_list);
		refresh = ((PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1));
		initOper();
		bindList();
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions follow the non-empty entries of console_dns_record_oper_arr kept
				// by initOper; other positions do nothing.
				switch (position) {
				case 0:// 停用
				case 1:// 启用
				case 2:// 删除
					// Collects the ids of entities whose is_checked flag is set; with nothing
					// selected, no dialog opens.
					List<Integer> monitorIDs = new ArrayList<Integer>();
					if (null != data && data.getList() != null && data.getList().size() > 0) {
						for (int i = 0; i < data.getList().size(); i++) {
							DnsMonitorEntity item = data.get(i);
							if (item.isIs_checked()) {
								monitorIDs.add(item.getId());
							}
						}
					}
					if (!monitorIDs.isEmpty())
						OperTip(position, monitorIDs);

					break;
				}
			}

		});
	}

	/**
	 * Asks for confirmation, then starts one request per id. The position is passed through as
	 * both the dialog choice and, for 0 and 1, the status value sent.
	 */
	private void OperTip(final int position, final List<Integer> styIDs) {
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
				.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		switch (position) {
		case 0:
			operDialog.setContent("确认将选中监控暂停？");
			break;
		case 1:
			operDialog.setContent("确认将选中监控开启？");
			break;
		case 2:
			operDialog.setContent("确认将选中监控删除？");
			break;
		}

		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				switch (position) {
				case 0:// 停用
				case 1:// 启用
					// Without network the callback returns before dismiss, so the confirmation
					// dialog stays open.
					if (Utils.isNetworkAvailable(getActivity(), true)) {
						((DnsDetailActivity) getActivity()).showDialog("正在执行，请稍候");
						// Arms the countdown before any request starts; for example, three ids set
						// operPending to 3, and the third onFinish brings it to 0 and triggers the
						// report.
						operPending = styIDs.size();
						operFailed = false;
						for (int id : styIDs) {
							doMonitorStatus(position,id);
						}
						// 所有请求完成后刷新
						operDoneText="执行成功";
					} else {
						return;
					}
					break;
				case 2:// 删除
					if (Utils.isNetworkAvailable(getActivity(), true)) {
						((DnsDetailActivity) getActivity()).showDialog("正在删除，请稍候");
						operPending = styIDs.size();
						operFailed = false;
						operDoneText="删除成功";
						for (int id : styIDs) {
							doMonitorDel(id);
						}
					} else {
						return;
					}
					break;
				}
				// Runs only after requests were started for positions 0 to 2.
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	/**
	 * dns监控状态更改接口
	 */
	private void doMonitorStatus(int status, int monitorID) {
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			// did is the id of the DNS entry open in the host activity.
			param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
			param.put("status", status);
			param.put("monitor_id", monitorID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(getActivity(), "https://api.example/API/dns/monitorStatus", param, "application/json",
				new HttpResponseHandler(getActivity(), true) {
					@Override
					public void onSuccess(int statusCode, Header[] aheader, String s) {

						super.onSuccess(statusCode, aheader, s);
					}

					@Override
					public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
						// Besides showing a toast for this request, the failure flag makes the
						// batch's final message a network error instead of the success text.
						operFailed = true;
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so every request counts toward the
						// batch countdown exactly once.
						finishOper();
					}
				});
	}

	/**
	 * dns监控删除接口
	 */
	private void doMonitorDel(int monitorID) {
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
			param.put("monitor_id", monitorID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(getActivity(), "https://api.example/API/dns/monitorDelete", param, "application/json",
				new HttpResponseHandler(getActivity(), true) {
					@Override
					public void onSuccess(int statusCode, Header[] aheader, String s) {

						super.onSuccess(statusCode, aheader, s);
					}

					@Override
					public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
						operFailed = true;
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						finishOper();
					}
				});
	}

	/**
	 * Called from each request's onFinish. Only the call that brings operPending to zero posts
	 * OPER_SUCCESS, and the handler then resets edit mode and reloads even if some requests
	 * failed.
	 */
	private void finishOper() {
		if (--operPending > 0) {
			return;
		}
		Message msg = new Message();
		msg.what = OPER_SUCCESS;
		// With operFailed set, the text is the network error message even though the message code
		// is OPER_SUCCESS.
		msg.obj = operFailed ? "网络异常，请稍候再试" : operDoneText;
		handler.sendMessage(msg);
	}

	/**
	 * Rebuilds the adapter and refresh callbacks, then loads the page currently held in
	 * refresh.PageIndex; callers reset paging first when they need page one.
	 */
	public void bindList() {
		data = new V1Adapter<DnsMonitorEntity>(getActivity(), R.layout.item_dns_sty_list);
		data.bindTo(monitorListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<DnsMonitorEntity>() {

			@Override
			public void Item_Click(ViewHolder view, final DnsMonitorEntity src, final int position) {

			}

			@Override
			public void Item_View(final ViewHolder view, final DnsMonitorEntity src, final int position) {
				// Each redraw follows the edit-mode flag, so a notifyDataSetChanged after toggling
				// allSelectFlag shows or hides every checkbox.
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				} else {
					view.get(R.id.check_select).setVisibility(View.GONE); // 切换为非编辑模式
				}
				// Status 1 gets the "open" badge; any other value gets the "closed" one.
				if (src.getStatus() == 1) {
					view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_open);
				} else {
					view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_close);
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				// Because the old listener was detached on the line above, restoring this row's
				// checked state cannot write into the entity the recycled row showed before. The
				// new listener is attached only after the state is set.
				if (src.isIs_checked()) {
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				} else {
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}
				// With a subdomain present the row shows "sub.domain", otherwise just the domain
				// name.
				if (!TextUtils.isEmpty(src.getSubdomain())) {
					view.setText(R.id.tv_domain_name, src.getSubdomain() + "." + src.getDomain_name());
				} else {
					view.setText(R.id.tv_domain_name, src.getDomain_name());
				}
				// Offset by one because index 0 of the status array is the "all" filter entry; for
				// example, status 0 reads index 1 and status 1 reads index 2.
				view.setText(R.id.tv_status, getResources().getStringArray(R.array.console_dns_sty_status_arr)[src
						.getStatus() + 1]);
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						src.setIs_checked(isChecked);
					}
				});
				view.get(R.id.rel_sty).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Outside edit mode a tap opens the add/edit screen for this monitor with
						// request code 1; in edit mode it toggles the selection.
						if (!allSelectFlag) {
							Intent crashIntent = new Intent();
							crashIntent.setClass(getActivity(), DnsCrashAddOrEditActivity.class);
							crashIntent.putExtra("did",
									((DnsDetailActivity) getActivity()).dns.getId());
							crashIntent.putExtra("monitor", src);
							crashIntent.putExtra("plan_id", ((DnsDetailActivity) getActivity()).dns.getPlan_id());
							startActivityForResult(crashIntent, 1);
						} else {
							// Flips the entity flag, then mirrors it on the checkbox; the checkbox
							// listener writes the same value back.
							src.setIs_checked(!src.isIs_checked());
							((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
							data.edit(position, src);
						}
					}
				});
			}
		});
		// Page size sent as limit on each list request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int pageIndex) {
				// 下拉刷新
				data.clear();
				// Pull-down clears the rows before loading, while load-more only appends the
				// returned page.
				doGetMonitorList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetMonitorList();
			}
		});
		doGetMonitorList();
	}

	/**
	 * 获取监控列表
	 */
	private void doGetMonitorList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				// Sends whatever page number refresh.PageIndex holds at call time.
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
				// 99全部 1启用 0禁用
				param.put("search_status", statusType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tagged "monitor_list" so that cancelRequestsByTAG in the filter and operation paths
			// can drop this request.
			postWithTag(((DnsDetailActivity) getActivity()), "https://api.example/API/dns/monitorList", param,
					"application/json", new HttpResponseHandler(getActivity(), true) {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(int statusCode, Header[] aheader, String s) {
							super.onSuccess(statusCode, aheader, s);
							Gson gson = new Gson();
							@SuppressWarnings("serial")
							java.lang.reflect.Type type = new TypeToken<ResultPageEntity<List<DnsMonitorEntity>>>() {
							}.getType();
							// Result codes are checked in order: 0 means failure with the server
							// message, -1 means no data, and a later page past the last one means
							// no more data; any other result appends rows.
							ResultPageEntity<List<DnsMonitorEntity>> rs = gson.fromJson(s, type);
							Message msg = new Message();
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();

							} else if (-1 == rs.getCode()) {
								// Record count 0 marks the list as empty for the refresh view.
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
								msg.what = LOAD_NO_MORE;
								msg.obj = "亲,没数据啦";
							} else {
								// total arrives as a string and is parsed into the record count; a
								// missing total counts as 0.
								if (rs.getTotal() != null) {
									refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
								} else {
									refresh.setRecordCount(0);
								}
								List<DnsMonitorEntity> entityList = rs.getData();
								data.add(entityList);
								data.notifyDataSetChanged();
							}
							handler.sendMessage(msg);
							// The empty-state hint follows the adapter after every successful
							// response, including error codes that added no rows.
							if (data.isEmpty()) {
								noMonitorTv.setVisibility(View.VISIBLE);
							} else {
								noMonitorTv.setVisibility(View.GONE);
							}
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
							// Ends the refresh animation and closes any progress dialog on success
							// and failure alike; the activity may be gone by then.
							refresh.setRefreshComplete();
							if (getActivity() != null) {
								((DnsDetailActivity) getActivity()).closeDialog();
							}
						}
					}, "monitor_list");
		} else {
			// Without network no request is sent, but the refresh state and progress dialog are
			// still cleared.
			refresh.setRefreshComplete();
			((DnsDetailActivity) getActivity()).closeDialog();
		}
	}

	private void initOper() {
		// Empty strings in the resource are skipped, so grid positions count only the non-empty
		// entries.
		String[] operData = getResources().getStringArray(R.array.console_dns_record_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		for (String str : operData) {
			map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), listItems, R.layout.listview_item2,
				new String[] { "listview_item_name" }, new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Marks every loaded row as selected; it sets all flags rather than toggling them.
		case R.id.rel_all:
			if (null != data && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					DnsMonitorEntity item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.rel_status:
			// Bottom sheet listing the same status array the rows use, sized to full width and
			// three sevenths of the window height.
			final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil.createDialog(
					getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(R.string.console_dns_monitor_status);

			dialog.setListviewAdapter(getResources().getStringArray(R.array.console_dns_sty_status_arr));
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils.getWindowsWidth(getActivity()),
					(Utils.getWindowsHeight(getActivity()) * 3) / 7, (float) 1.0);
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						statusType = 99;
						break;
					case 1:
					case 2:
						// Position 1 maps to status 0 and position 2 to status 1, so the filter
						// matches the row labels, which read index status+1.
						statusType = position - 1;
						break;
					}
					statusTv.setText(getResources().getStringArray(R.array.console_dns_sty_status_arr)[position]);
					// Same reset as after an operation: drop pending loads, clear rows, restart at
					// page one, then rebuild.
					HttpUtil.getClient().cancelRequestsByTAG("monitor_list", false);
					data.clear();
					refresh.PageIndex = 1;
					refresh.setRecordCount(1);
					((DnsDetailActivity) getActivity()).showDialog("正在获取宕机列表，请稍候");
					bindList();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.btn_edit:// 编辑
			// Swaps the toolbar into edit mode. Pull refresh and load-more indicators stay hidden
			// until btn_cancel or OPER_SUCCESS restores them.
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
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			// Clears every selection so that stale checks do not reappear the next time edit mode
			// starts.
			if (null != data && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					DnsMonitorEntity item = data.get(i);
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
}
