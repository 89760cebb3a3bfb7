/*
 * Lists the scheduled tasks for the `sid` passed in the intent, loads them a page at a time with
 * pull-to-refresh, and lets the user select tasks and delete them. _OnInit reads `sid`, fills the
 * operation grid and calls bindList. bindList builds a fresh adapter, wires the row and refresh
 * callbacks, then fetches the current page through doGetTaskList. Edit mode is held in
 * allSelectFlag, and each entity's is_checked flag holds the selection. Deleting goes from grid
 * item 0 to operTip and then doTaskDel, and the handler reloads from page 1 when the server
 * reports success.
 */
package com.evrero.cdn.view.console.schedule;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.entity.ScheduleTaskEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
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

@SuppressLint("InflateParams")
public class ScheduleTaskActvity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout statusRel;
	private RelativeLayout allRel;
	private Button editBtn;
	private Button cancelBtn;
	private RelativeLayout operRel;
	private GridView operGv;
	private TextView noTaskTv;
	private ScrollerContainListView taskListGv;
	/**
	 * Its public PageIndex and PageSize are the paging state sent with every list request; the
	 * handler and _OnActivityResult set PageIndex back to 1 before rebuilding.
	 */
	PullToRefreshView refresh = null;
	/**
	 * bindList replaces this adapter each time it runs, and the anonymous listeners read the field
	 * when they run, so they always act on the newest adapter.
	 */
	V1Adapter<ScheduleTaskEntity> data = null;
	/**
	 * Stays 0 when the intent carries no "sid" extra, and _OnInit then finishes the activity;
	 * otherwise it is sent with every list request and passed to the add screen.
	 */
	public int sid = 0;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_schedule_task, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_schedule_task, null);
		statusRel = (RelativeLayout) __.get(centerView, R.id.rel_status);
		allRel = (RelativeLayout) __.get(centerView, R.id.rel_all);
		editBtn = (Button) __.get(centerView, R.id.btn_edit);
		cancelBtn = (Button) __.get(centerView, R.id.btn_cancel);
		operRel = (RelativeLayout) __.get(centerView, R.id.rel_oper);
		operGv = (GridView) __.get(centerView, R.id.gv_oper);
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		noTaskTv = (TextView) __.get(centerView, R.id.tv_no_task);
		taskListGv = (ScrollerContainListView) __.get(centerView, R.id.task_list);
		refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
		return centerView;
	}

	// 数据处理
	private static final int OPER_FAIL = -10;
	/**
	 * OPER_* codes report delete results and LOAD_* codes report list loads; doTaskDel's network
	 * failure also posts LOAD_FAIL, which only shows its text.
	 */
	private static final int OPER_SUCCESS = 10;
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Leaves edit mode the same way btn_cancel does but skips unchecking rows, because
				// the list is thrown away and rebuilt. The pending "task_list" request is
				// cancelled first so a late page from the old load is not appended to the new
				// adapter.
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
	protected void _OnInit() {
		super._OnInit();
		// A missing extra yields the default 0, which is treated as invalid.
		sid = getIntent().getIntExtra("sid", 0);
		if (0 == sid) {
			finish();
		}
		else {
			initOper();
			bindList();
			operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions count only the non-empty names kept by initOper; only position 0
					// (delete) does anything.
					switch (position) {
						case 0:
							// Checked ids are joined with commas and the trailing comma is cut,
							// e.g. ids 3 and 7 give "3,7," then "3,7". With nothing checked the
							// string stays empty and no dialog opens.
							String tasksIDs = "";
							if (data != null && data.getList() != null && data.getList().size() > 0) {
								for (int i = 0; i < data.getList().size(); i++) {
									ScheduleTaskEntity item = data.get(i);
									if (item.isIs_checked()) {
										tasksIDs += item.getId() + ",";
									}
								}
							}
							if (!"".equals(tasksIDs)) {
								tasksIDs = tasksIDs.substring(0, tasksIDs.length() - 1);
								operTip(tasksIDs);
							}
							break;

						default:
							break;
					}
				}
			});
		}
	}

	/**
	 * 绑定定时任务
	 */
	public void bindList() {
		//列表绑定数据
		data = new V1Adapter<ScheduleTaskEntity>(CurrContext, R.layout.item_schedule_list); // 第二个参数为列表项布局
		// 绑定数据表
		data.bindTo(taskListGv);
		// 适配器绑定事件，用于设置元素的点击或显示
		data.bindListener(new V1Adapter.V1AdapterListener<ScheduleTaskEntity>() {
			@Override
			public void Item_Click(ViewHolder view, ScheduleTaskEntity src, int position) {
				// src:当前点击项的数据
			}

			// Runs for each row shown. The checkbox listener is cleared before setChecked so that,
			// if this row view was bound to another entity before, the old listener does not write
			// this state into that entity.
			@Override
			public void Item_View(final ViewHolder view, final ScheduleTaskEntity src, final int position) {
				// src:数据列表的每一项
				data.viewBinding.set(view.convertView, src);
				// Changes to allSelectFlag reach existing rows only after notifyDataSetChanged,
				// which is why onClick calls it after toggling the flag.
				if(allSelectFlag){
					(view.get(R.id.check_select)).setVisibility(View.VISIBLE);
				}
				else{
					(view.get(R.id.check_select)).setVisibility(View.GONE);
				}
				
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				if(src.isIs_checked()){
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				}
				else{
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}
				// Only status 1 shows as open; any other value shows as closed.
				if (1 == src.getStatus()) {
					view.get(R.id.tv_schedule_type).setBackgroundResource(R.drawable.console_instance_status_open);
					view.setText(R.id.tv_notice, "开启");
				}
				else {
					view.get(R.id.tv_schedule_type).setBackgroundResource(R.drawable.console_instance_status_close);
					view.setText(R.id.tv_notice, "关闭");
				}
				
				// TextUtils.isEmpty is true for null as well as "", so a task with no name shows
				// its task_id.
				if(TextUtils.isEmpty(src.getName())){
					view.setText(R.id.tv_schedule_name, src.getTask_id());
				}
				else{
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
						// In edit mode a tap toggles the selection and writes the entity back;
						// otherwise it opens the editor for this task with request code 1, whose
						// result _OnActivityResult handles.
						if (allSelectFlag) {
							src.setIs_checked(src.isIs_checked() ? false : true);
							((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
							data.edit(position, src);
						}
						else {
							Intent intent = new Intent();
							intent.putExtra("sid", src.getSid());
							intent.putExtra("task", src);
							intent.setClass(CurrContext, ScheduleTaskAddOrEditActivity.class);
							startActivityForResult(intent, 1);
						}

					}
				});
			}
		});

		// 绑定刷新事件
		refresh.PageSize = 15;
		// The pageIndex argument goes unused; doGetTaskList reads refresh.PageIndex itself. A
		// refresh clears the rows before fetching, while load-more appends to them.
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				data.clear();
				doGetTaskList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetTaskList();
			}
		});
		// The first page is fetched as soon as the list is bound.
		doGetTaskList();
	}
	
	/**
	 * Deletion runs only from the positive button, and the dialog is dismissed after the request
	 * has been started.
	 */
	private void operTip(final String tasksIDs){
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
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
	 * Empty names from the string array are skipped, so grid positions match only the non-empty
	 * entries.
	 */
	private void initOper() {
		String[] operData = getResources().getStringArray(R.array.console_schedule_task_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for (String name : operData) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(name)) {
				map.put("listview_item_name", name);
				listItems.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(CurrContext, listItems, R.layout.listview_item2, new String[] { "listview_item_name" }, new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}
	
	/**
	 * Casts CurrContext to this activity to show the progress dialog and read sid, so CurrContext
	 * must be this activity. Without a network only the refresh indicator is stopped.
	 */
	private void doGetTaskList(){
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			((ScheduleTaskActvity) CurrContext).showDialog("正在获取定时任务列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("sid", ((ScheduleTaskActvity) CurrContext).sid);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			// The "task_list" tag lets the handler and _OnActivityResult cancel this request
			// before a rebuild.
			HttpUtil.postWithTag(CurrContext, "https://api.cdn-service.example/API/instance/scheduleTaskList", param, "application/json", new HttpResponseHandler(CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					super.onSuccess(statusCode, headers, response);
					// json 转实体
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<ScheduleTaskEntity>>>() {
					}.getType();
					ResultPageEntity<List<ScheduleTaskEntity>> rs = gson.fromJson(response, type);
					Message msg = new Message();
					// A code of 0 means failure and shows the server message. A code of -1 means
					// no tasks: the record count is set to 0 and nothing is shown. Any other code
					// is a page of data.
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					}
					else if (-1 == rs.getCode()) {
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA;
					}
					else {
						// 判断当前列表是否是最后一页
						if ((refresh.PageIndex != 1) && refresh.isPageLast()) {
							msg.what = LOAD_NO_MORE;
							msg.obj = "亲,没数据啦";
						}
						else {
							if (null != rs.getTotal()) {
								refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
							}
							else {
								refresh.setRecordCount(0);
							}
							List<ScheduleTaskEntity> entityList = rs.getData();
							data.add(entityList);
							data.notifyDataSetChanged();
						}
					}
					// On the data path msg.what stays 0, which no case matches, so nothing is
					// shown.
					handler.sendMessage(msg);
					// The empty-state label follows the adapter contents after every successful
					// response, including a failure code.
					if(data.isEmpty()){
						noTaskTv.setVisibility(View.VISIBLE);
					}
					else{
						noTaskTv.setVisibility(View.GONE);
					}
				}

				// Any HTTP failure shows one generic network message.
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				// Runs after success or failure, so the refresh indicator and progress dialog
				// always close.
				@Override
				public void onFinish() {
					refresh.setRefreshComplete();
					closeDialog();
				}
			}, "task_list");
		} else {
			refresh.setRefreshComplete();
		}
	}
	
	/**
	 * This request has no tag, so cancelling "task_list" does not stop it. Without a network
	 * nothing happens, and the selection stays as it is.
	 */
	private void doTaskDel(String tasksIDs){
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在删除，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("ids", tasksIDs);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api.cdn-service.example/API/instance/scheduleTaskDelete", param, "application/json", new HttpResponseHandler(CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					super.onSuccess(statusCode, headers, response);
					// json 转实体
					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(response, ResultEntity.class);
					Message msg = new Message();
					// Only code 1 counts as deleted; any other code shows the server message and
					// keeps edit mode.
					if (1 == rs.getCode()) {
						msg.what = OPER_SUCCESS;
						msg.obj = rs.getMessage();
					}
					else {
						msg.obj = rs.getMessage();
						msg.what = OPER_FAIL;
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					closeDialog();
				}
			});
		}
	}
	
	/**
	 * Set true by btn_edit and false by btn_cancel and OPER_SUCCESS; read by Item_View and the row
	 * tap.
	 */
	private boolean allSelectFlag = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Marks every row checked; this branch has no matching unselect, and btn_cancel is
			// what clears the checks.
			case R.id.rel_all:
				if (data != null && data.getList() != null && data.getList().size() > 0) {
					for (int i = 0; i < data.getList().size(); i++) {
						ScheduleTaskEntity item = data.get(i);
						item.setIs_checked(true);
						data.edit(i, item);
					}
				}
				data.notifyDataSetChanged();
				break;
			// Enters edit mode and hides the refresh header and footer while rows are being
			// selected.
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
			// Clears every check so an old selection does not carry into the next edit session.
			case R.id.btn_cancel:
				cancelBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				allRel.setVisibility(View.GONE);
				statusRel.setVisibility(View.VISIBLE);
				operRel.setVisibility(View.GONE);
				allSelectFlag = false;
				if (data != null && data.getList() != null && data.getList().size() > 0) {
					for (int i = 0; i < data.getList().size(); i++) {
						ScheduleTaskEntity item = data.get(i);
						item.setIs_checked(false);
						data.edit(i, item);
					}
				}
				data.notifyDataSetChanged();
				refresh.setRefreshHeadShow(true);
				refresh.setRefreshFooterShow(true);
				break;
			case R.id.title_left_btn:
				finish();
				break;
			// Opens the add screen for this sid with request code 1, the same code as the row tap,
			// so both results go through _OnActivityResult.
			case R.id.title_right_btn:
				Intent intent = new Intent();
				intent.setClass(CurrContext, ScheduleTaskAddOrEditActivity.class);
				intent.putExtra("sid", sid);
				startActivityForResult(intent, 1);
				break;
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// The parameter named data is the result Intent and hides the adapter field, so the null
		// check below tests the Intent; the adapter is replaced only through bindList.
		super._OnActivityResult(requestCode, resultCode, data);
		// Only result code 1 rebuilds the list, from page 1. RESULT_OK (-1) and a null intent are
		// ignored.
		if (-1 != resultCode && data != null) {
			switch (resultCode) {
				case 1:
					// The pending list request is cancelled before bindList builds a new adapter;
					// the old rows are dropped with the old adapter, without clear.
					HttpUtil.getClient().cancelRequestsByTAG("task_list", false);
					refresh.PageIndex = 1;
					bindList();
					break;
				default:
					break;
			}
		}
	}

}
