/*
 * Shows a paged, pull-to-refresh list of scheduled tasks loaded over HTTP, with an edit mode for
 * selecting several tasks and deleting them. onCreateView finds the views, then onActivityCreated
 * fills the operation grid and calls bindList, which builds a new adapter, wires the row and
 * refresh callbacks and starts the first fetch. The network callbacks post Messages to the
 * handler, which shows toasts or, after a successful delete, leaves edit mode and reloads from
 * page 1. The allSelectFlag field is shared state that decides whether a row shows a checkbox and
 * toggles selection or opens the task editor. The host activity must be a ScheduleTaskActvity,
 * because its sid and its dialog methods are reached by casting.
 */
package com.evrero.cdn.view.console.schedule;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.entity.ScheduleTaskEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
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

public class FraTaskList extends Fragment implements View.OnClickListener {

	View mView = null;
	PullToRefreshView refresh = null;
	/**
	 * Holds the loaded tasks. bindList replaces it on every call, and the callbacks read this
	 * field, so they always use the current adapter.
	 */
	V1Adapter<ScheduleTaskEntity> data = null;

	private TextView statusTv;
	private TextView noTaskTv;
	private Button editBtn;
	private Button cancelBtn;
	private RelativeLayout allRel;
	private RelativeLayout statusRel;
	private GridView operGv;
	private RelativeLayout operRel;
	private ListView taskListGv;
	/**
	 * True only in edit mode. Item_View reads it on every redraw and row clicks read it on every
	 * tap, so after changing it the list must be redrawn.
	 */
	private boolean allSelectFlag = false;

	// handler处理
	private static final int LOAD_FAIL = -1;
	/**
	 * Message codes handled by the handler. LOAD_NO_DATA carries no text, so its case does
	 * nothing.
	 */
	private static final int OPER_FAIL = -10;
	private static final int OPER_SUCCESS = 10;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;

	/**
	 * A Handler made with no arguments uses the looper of the thread that creates the fragment, so
	 * the HTTP callbacks reach the views through it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;

			// Restores the same normal-mode UI as btn_cancel. It then cancels any list request
			// tagged "task_list", clears the rows, resets paging to page 1 and rebuilds the list
			// so the deleted tasks disappear.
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
				HttpUtil.getClient().cancelRequestsByTAG("task_list", false);
				data.clear();
                refresh.PageIndex =1;
                refresh.setRecordCount(1);
				bindList();
				break;

			case LOAD_NO_DATA:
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These lookups must finish before onActivityCreated, because bindList uses refresh and
		// taskListGv at once.
		mView = inflater.inflate(R.layout.fra_schedule_task, container, false);
		statusRel = (RelativeLayout) mView.findViewById(R.id.rel_status);
		allRel = (RelativeLayout) mView.findViewById(R.id.rel_all);
		editBtn = (Button) mView.findViewById(R.id.btn_edit);
		cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
		operRel = (RelativeLayout) mView.findViewById(R.id.rel_oper);
		operGv = (GridView) mView.findViewById(R.id.gv_oper);
		allRel.setOnClickListener(this);
		statusRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		statusTv = (TextView) mView.findViewById(R.id.tv_status);
		noTaskTv = (TextView) mView.findViewById(R.id.tv_no_task);
		taskListGv = (ListView) mView.findViewById(R.id.task_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The operation grid is filled before its click listener is attached below. bindList
		// starts the first page load.
		initOper();
		bindList();
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only position 0 acts, and it leads to the delete confirmation. Checked tasks
				// with ids 4 and 9 build "4,9,", and the trailing comma is trimmed to give "4,9".
				// If nothing is checked, the string stays empty and no dialog opens.
				switch (position) {
				case 0:
					String tasksIDs = "";
					if (data != null) {
						if (data.getList() != null && data.getList().size() > 0) {
							for (int i = 0; i < data.getList().size(); i++) {
								ScheduleTaskEntity item = data.get(i);
								if (item.isIs_checked()) {
									tasksIDs += item.getId() + ",";
								}
							}
						}
					}
					if (!"".equals(tasksIDs)) {
						tasksIDs = tasksIDs.substring(0, tasksIDs.length() - 1);
						FraTaskList.this.operTip(tasksIDs);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	public void bindList() {
		// Each call discards the old adapter and its rows and binds a new one to the ListView.
		data = new V1Adapter<ScheduleTaskEntity>(getActivity(), R.layout.item_schedule_list);
		data.bindTo(taskListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<ScheduleTaskEntity>() {

			@Override
			public void Item_Click(ViewHolder view, final ScheduleTaskEntity src, final int position) {
			}

			@Override
			public void Item_View(final ViewHolder view, final ScheduleTaskEntity src, final int position) {
				data.viewBinding.set(view.convertView, src);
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
				// Status 1 shows the open badge and label; every other value shows the closed
				// ones.
				if (src.getStatus() == 1) {
					view.get(R.id.tv_schedule_type).setBackgroundResource(R.drawable.console_instance_status_open);
					view.setText(R.id.tv_notice, "开启");
				} else {
					view.get(R.id.tv_schedule_type).setBackgroundResource(R.drawable.console_instance_status_close);
					view.setText(R.id.tv_notice, "关闭");
				}

				// When the task has no name, the row shows its task id instead.
				if (TextUtils.isEmpty(src.getName())) {
					view.setText(R.id.tv_schedule_name, src.getTask_id());
				} else {
					view.setText(R.id.tv_schedule_name, src.getName());
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						src.setIs_checked(isChecked);
					}
				});
				((RelativeLayout) view.get(R.id.rel_schedule)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In edit mode a tap flips the selection and syncs the checkbox. Otherwise
						// it opens the editor with request code 1 and passes the task's sid and
						// the task itself as extras.
						if (allSelectFlag) {
							src.setIs_checked(src.isIs_checked() ? false : true);
							((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
							data.edit(position, src);
						} else {
							Intent intent = new Intent();
							intent.putExtra("sid", src.getSid());
							intent.putExtra("task", src);
							intent.setClass(getActivity(), ScheduleTaskAddOrEditActivity.class);
							FraTaskList.this.startActivityForResult(intent, 1);
						}
					}
				});
			}
		});
		// Sent as "limit", so each page asks for 15 tasks.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int pageIndex) {
				// A pull-down refresh empties the rows before fetching, while load-more appends.
				// Both ignore the pageIndex argument, because the request reads refresh.PageIndex.
				data.clear();
				doGetTaskList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetTaskList();
			}

		});
		doGetTaskList();
	}

	/**
	 * Only the positive button leads to doTaskDel, and the dialog is dismissed after the request
	 * is sent.
	 */
	private void operTip(final String tasksIDs) {
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(getActivity(),
				DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		operDialog.setContent("确认将选中定时任务删除？");
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				doTaskDel(tasksIDs);
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	/**
	 * Empty strings in the resource array are skipped, so grid positions count only the non-empty
	 * entries.
	 */
	private void initOper() {
		String[] operData = getResources().getStringArray(R.array.console_schedule_task_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for (String str : operData) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), listItems, R.layout.listview_item2,
				new String[] { "listview_item_name" }, new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}

	private void doGetTaskList() {
		// With no network, it only ends the refresh animation so the pull indicator does not hang.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((ScheduleTaskActvity) getActivity()).showDialog("正在获取定时器列表，请稍候");

			// The body carries the token, page number, page size and the sid of the host activity.
			// A JSONException is only printed, and the request is still sent with whatever keys
			// were added.
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("sid", ((ScheduleTaskActvity) getActivity()).sid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "task_list" tag lets the handler and the status filter cancel a list request
			// that is still running before they reload.
			HttpUtil.postWithTag(getActivity(), "https://api.example/API/instance/scheduleTaskList", param,
					"application/json", new HttpResponseHandler(getActivity(), true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<ScheduleTaskEntity>>>() {
							}.getType();
							ResultPageEntity<List<ScheduleTaskEntity>> rs = gson.fromJson(responseString, type);
							Message msg = new Message();
							// Code 0 shows the server message as a failure. Code -1 sets the
							// record count to 0. Any other code appends the rows, unless the page
							// is past the first and refresh reports the last page, which shows the
							// no-more toast instead. For example, a total of "37" sets the record
							// count to 37, and a null total sets it to 0.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else {
								if (-1 == rs.getCode()) {
									refresh.setRecordCount(0);
									msg.what = LOAD_NO_DATA;
								} else {
									if (refresh.PageIndex != 1 && refresh.isPageLast()) {
										msg.what = LOAD_NO_MORE;
										msg.obj = "亲,没数据啦";
									} else {
										if (rs.getTotal() != null) {
											refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
										} else {
											refresh.setRecordCount(0);
										}
										List<ScheduleTaskEntity> entityList = rs.getData();
										data.add(entityList);
										data.notifyDataSetChanged();
									}
								}
							}
							// This is also sent on the append path, where msg.what stays 0 and the
							// handler's default case ignores it.
							FraTaskList.this.handler.sendMessage(msg);
							// After each successful response, the empty-state label is shown only
							// when the adapter has no rows.
							if (data.isEmpty()) {
								noTaskTv.setVisibility(View.VISIBLE);
							} else {
								noTaskTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							FraTaskList.this.handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure. getActivity returns null once
							// the fragment is detached, so the dialog is closed only while it is
							// still attached.
							refresh.setRefreshComplete();
							ScheduleTaskActvity activity = (ScheduleTaskActvity) FraTaskList.this.getActivity();
							if (activity != null) {
								activity.closeDialog();
							}
						}
					}, "task_list");
		} else {
			refresh.setRefreshComplete();
		}
	}

	/**
	 * Sends the comma-joined ids. Code 1 posts OPER_SUCCESS, which reloads the list, and any other
	 * code posts OPER_FAIL with the server message. This request has no tag, so cancelling
	 * "task_list" does not affect it.
	 */
	private void doTaskDel(String tasksIDs) {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((ScheduleTaskActvity) getActivity()).showDialog("正在删除，请稍候");

			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("ids", tasksIDs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.example/API/instance/scheduleTaskDelete", param,
					"application/json", new HttpResponseHandler(getActivity(), true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(responseString, ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = rs.getMessage();
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							FraTaskList.this.handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							Message msg = new Message();
							// A network failure during delete reuses LOAD_FAIL, so it only shows a
							// toast and the list is unchanged.
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							FraTaskList.this.handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							ScheduleTaskActvity activity = (ScheduleTaskActvity) FraTaskList.this.getActivity();
							if (activity != null) {
								activity.closeDialog();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_status:
			// The status filter dialog: picking an entry updates the label, cancels pending list
			// loads, clears the rows, resets to page 1 and rebuilds the list.
			final CloudDialog statusDialog = DialogUtil.createDialog(getActivity(), DialogUtil.POP_LIST_SELECT_DIALOG);
			statusDialog.setTitle(getResources().getString(R.string.console_schedule_type_cat));
			statusDialog.setListviewAdapter(getResources().getStringArray(R.array.schedule_type_arr));
			statusDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					statusTv.setText(getResources().getStringArray(R.array.schedule_type_arr)[position]);
					HttpUtil.getClient().cancelRequestsByTAG("task_list", false);
					data.clear();
				    refresh.PageIndex =1;
			        refresh.setRecordCount(1);
					bindList();
					statusDialog.dismiss();
				}
			});
			statusDialog.show();
			break;
		case R.id.btn_edit:
			// Entering edit mode swaps the buttons and shows select-all and the operation grid.
			// Hiding the pull header and footer stops paging from changing the list during
			// selection, and notifyDataSetChanged redraws the rows with checkboxes.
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
		case R.id.rel_all:
			// Marks every loaded task as checked. Only rows already fetched are affected, not
			// later pages.
			if (data != null) {
				if (data.getList() != null && data.getList().size() > 0) {
					for (int i = 0; i < data.getList().size(); i++) {
						ScheduleTaskEntity item = data.get(i);
						item.setIs_checked(true);
						data.edit(i, item);
					}
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.btn_cancel:
			// Leaves edit mode and unchecks every loaded task, so the next edit session starts
			// with nothing selected, then turns pull-to-refresh back on.
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			if (data != null) {
				if (data.getList() != null && data.getList().size() > 0) {
					for (int i = 0; i < data.getList().size(); i++) {
						ScheduleTaskEntity item = data.get(i);
						item.setIs_checked(false);
						data.edit(i, item);
					}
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
}
