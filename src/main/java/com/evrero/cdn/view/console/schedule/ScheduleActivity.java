/*
 * Shows a paged list of schedules fetched from a remote API. The user can filter the list by type,
 * enter an edit mode to select and delete entries, or open the add, edit, task and log screens.
 * HttpResponseHandler callbacks post Message codes to the handler, which shows text and, after a
 * successful delete, leaves edit mode and reloads. The allSelectFlag field is read by the row
 * binder, the click handlers and the handler; it decides whether rows show checkboxes and whether
 * a row tap toggles selection or opens the action sheet. Each full reload cancels the
 * "schedule_list" request, clears the adapter, resets paging and calls bindList.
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
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.entity.ScheduleEntity;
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
public class ScheduleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * PageIndex, PageSize and the record count on this view decide which page doGetScheduleList
	 * asks for and whether more pages can be loaded.
	 */
	PullToRefreshView refresh = null;
	/**
	 * Each entity's is_checked flag in this adapter is the selection state that the delete and
	 * select-all code read and write.
	 */
	V1Adapter<ScheduleEntity> data = null;
	
	private RelativeLayout statusRel,allRel,operRel;
	private Button editBtn,cancelBtn;
	private TextView statusTv,noScheduleTv;
	private GridView operGv;
	/**
	 * True only while edit mode is on, between btn_edit and either btn_cancel or a successful
	 * delete.
	 */
	private boolean allSelectFlag = false;
	private ScrollerContainListView scheduleListGv;
	/** -1 for all types, else the type sent (1 repeating, 0 once) */
	private int scheduleType = -1;
	
	/**
	 * OPER_* codes come from the delete call and LOAD_* codes from loading. LOAD_NO_DATA, and the
	 * what of 0 sent after a normal page load, fall through to the handler's default case, so
	 * neither shows anything.
	 */
	private static final int OPER_SUCCESS = 10;
	private static final int OPER_FAIL = -10;
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	
	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_schedule, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_console_schedule, null);
		statusRel = __.get(centerView, R.id.rel_status);
		allRel = __.get(centerView, R.id.rel_all);
		editBtn = __.get(centerView, R.id.btn_edit);
		cancelBtn = __.get(centerView, R.id.btn_cancel);
		operRel = __.get(centerView, R.id.rel_oper);
		operGv = __.get(centerView, R.id.gv_oper);
		
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		statusRel.setOnClickListener(this);
		
		statusTv = __.get(centerView, R.id.tv_status);
		noScheduleTv = __.get(centerView, R.id.tv_no_schedule);
		scheduleListGv = __.get(centerView, R.id.schedule_list);
		refresh = __.get(centerView, R.id.pullToRefreshView1);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// initOper fills the operation grid before its click listener is set, and bindList starts
		// the first page fetch.
		initOper();
		bindList();
		
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first entry of the operation grid acts, as delete; taps on other
				// positions do nothing.
				switch (position) {
				case 0:
					// Collects the ids of checked entries with a trailing comma. For example,
					// checked ids 4 and 9 give "4,9,", which is trimmed to "4,9". An empty list or
					// no checked entry ends here without a request.
					String scheduleIDs = "";
					if (null != data && null != data.getList() && data.getList().size() > 0) {
						for (int i = 0; i < data.getList().size(); i++) {
							ScheduleEntity item = data.get(i);
							if (item.isIs_checked()) {
								scheduleIDs += item.getId() + ",";
							}
						}
					}else {
						break;
					}
					
					if (!"".equals(scheduleIDs)) {
						// drop the trailing comma
						scheduleIDs = scheduleIDs.substring(0,scheduleIDs.length() - 1);
					}else {
						break;
					}
					operTip(scheduleIDs);
					break;
				}
			}
		});
	}
	
	/**
	 * Deletion runs only from the dialog's positive callback; the dialog is dismissed after the
	 * request is started.
	 */
	private void operTip(String scheduleIDs){
		final String scheduleIDsValue = scheduleIDs;
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		operDialog.setContent("确认将选中定时器删除？");
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			
			@Override
			public void perform() {
				doScheduleDel(scheduleIDsValue);
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}
	
	private void initOper(){
		String[] operData = getResources().getStringArray(R.array.console_schedule_oper_arr);
		
		List<Map<String,String>> listItems = new ArrayList<Map<String,String>>();
		for (String str : operData) {
			Map<String,String> map = new HashMap<String,String>();
			// Empty strings in the array are skipped, so grid positions count only non-empty
			// entries, and position 0 above is the first non-empty one.
			if (!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(CurrContext, listItems, R.layout.listview_item2, new String[] { "listview_item_name"}, new int[] {R.id.listview_item_name});
		operGv.setAdapter(simpleAdapter);
	}
	
	private void bindList(){
		// Each call builds a new adapter and binds it to the list view, replacing the earlier one.
		// Callers reset PageIndex first so the fetch below starts over.
		data = new V1Adapter<ScheduleEntity>(CurrContext, R.layout.item_schedule_list);
		
		data.bindTo(scheduleListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<ScheduleEntity>() {

			@Override
			public void Item_View(final ViewHolder view,final  ScheduleEntity src,
					final int position) {
				data.viewBinding.set(view.convertView, src);
				
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				}else {
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				
				((CheckBox)view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				// The checked-change listener was removed just before this. Without that, setting
				// the box to src's state on a reused row would fire the previous row's listener
				// and overwrite that row's entity.
				if (src.isIs_checked()) {
					((CheckBox)view.get(R.id.check_select)).setChecked(true);
				}else {
					((CheckBox)view.get(R.id.check_select)).setChecked(false);
				}
				
				// Type 1 is shown as repeating; any other value is shown as run-once.
				if (src.getType() == 1) {//重复执行
					view.get(R.id.tv_schedule_type).setBackgroundResource(R.drawable.console_schedule_type_repeat);
					view.setText(R.id.tv_notice, "重复执行");
				}else {//执行一次
					view.get(R.id.tv_schedule_type).setBackgroundResource(R.drawable.console_schedule_type_one);
					view.setText(R.id.tv_notice, "执行一次");
				}
				
				// The title is the schedule id, with the name in parentheses when it is non-empty;
				// for example, id "s1" and name "A" give "s1(A)".
				if (TextUtils.isEmpty(src.getName())) {
					view.setText(R.id.tv_schedule_name, src.getSchedule_id());
				}else {
					view.setText(R.id.tv_schedule_name, src.getSchedule_id() + "("+src.getName()+")");
				}
				
				((CheckBox)view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The box writes straight into the entity, so the selection survives row
						// recycling and is what the delete code reads.
						src.setIs_checked(isChecked);
					}
				});
				
				((RelativeLayout)view.get(R.id.rel_schedule)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// In edit mode a tap anywhere on the row flips the selection and keeps the
						// entity, the box and the adapter in step. Outside edit mode the tap opens
						// the action sheet.
						if (allSelectFlag) {
							src.setIs_checked(!src.isIs_checked());
							((CheckBox)view.get(R.id.check_select)).setChecked(src.isIs_checked());
							data.edit(position, src);
						}else {
							showOperBottom(src);
						}
					}
				});
			}
			
			@Override
			public void Item_Click(ViewHolder view, ScheduleEntity src,
					int position) {
			}
		});
		
		// 15 rows per page, sent as limit in every list request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			
			@Override
			public void onRefresh(int pageIndex) {
				// A refresh clears the loaded rows so that the reloaded first page is not appended
				// to old rows, while load-more appends. Both read the page from refresh.PageIndex,
				// not from the pageIndex argument.
				data.clear();
				doGetScheduleList();
			}
			
			@Override
			public void onLoadMore(int pageIndex) {
				doGetScheduleList();
			}
		});
		
		doGetScheduleList();
	}
	
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs on the
	 * UI thread even when it is posted from network callbacks.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// Resets the screen to browse mode with the same view steps as btn_cancel. It then
			// cancels any list request still in flight, so its rows cannot append to the cleared
			// list, and reloads from page 1.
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
				HttpUtil.getClient().cancelRequestsByTAG("schedule_list",false);
				
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	private void doScheduleDel(String scheudleIDs){
		// Returns before showing the progress dialog when there is no network, so no request is
		// made.
		if(Utils.isNetworkAvailable(CurrContext, true) == false)
		{
			return;
		}
		else {
			showDialog("正在删除，请稍候");
		} 
		
		JSONObject param = new JSONObject();
		try {
			param.put("token",DalUtil.getToken(CurrContext));
			param.put("ids",scheudleIDs);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpUtil.post(CurrContext,"https://api.cdn.example/API/instance/scheduleDelete",param,"application/json",new HttpResponseHandler(CurrContext, true){
			@Override
            public void onSuccess(int statusCode, Header[] headers,  
                    String body) {
            	super.onSuccess(statusCode, headers, body);
            	Gson gson = new Gson();
        		// The body is parsed without a data type because only the code and message are
        		// used. Code 1 means success, and any other code is reported through OPER_FAIL
        		// with the server's message.
        		ResultEntity<?> rs = gson.fromJson(body,ResultEntity.class);
        		Message msg = new Message();
        		if (1 == rs.getCode()) {
        			msg.what = OPER_SUCCESS;
        			msg.obj = rs.getMessage();
				}else {
					msg.obj = rs.getMessage();
					msg.what = OPER_FAIL;
				}
        		handler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,  
                    String body, Throwable error) {
            	// A transport failure reuses LOAD_FAIL to show a generic network message.
            	Message msg = new Message();
				msg.what = LOAD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
            }
            
            @Override
            public void onFinish() {
               // onFinish closes the progress dialog after both success and failure.
               closeDialog();
            }
		});
	}
	
	private void doGetScheduleList() {
		
    	if(Utils.isNetworkAvailable(CurrContext, true) == false)
		{
			// Offline, no request runs and onFinish will not fire, so the pull animation is ended
			// here.
			refresh.setRefreshComplete();
			return;
		}
		else {
			showDialog("正在获取定时器列表，请稍候");
		} 

		JSONObject param = new JSONObject();
		try {
			param.put("token",DalUtil.getToken(CurrContext));
			param.put("page",refresh.PageIndex);
			param.put("limit", refresh.PageSize);
			// The type field is left out when it is -1, so the request carries no type filter.
			if (-1 != scheduleType) {
				param.put("type", scheduleType);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The "schedule_list" tag lets filter changes and successful deletes cancel this request
		// before reloading.
		HttpUtil.postWithTag(CurrContext,"https://api.cdn.example/API/instance/scheduleList",param,"application/json",new HttpResponseHandler(CurrContext, true){
			
			@Override
            public void onSuccess(int statusCode, Header[] headers,String body) {
            	super.onSuccess(statusCode, headers, body);
            	Gson gson = new Gson();
            	
            	Type type = new TypeToken<ResultPageEntity<List<ScheduleEntity>>>(){}.getType();
        		ResultPageEntity<List<ScheduleEntity>> rs = gson.fromJson(body,type);  
        		
        		Message msg = new Message();
        		// Code 0 reports the server message. Code -1 sets the record count to 0. For later
        		// pages, if refresh is already at its last page, a no-more toast is shown and
        		// nothing is appended. Otherwise the total becomes the record count and the page
        		// is appended.
        		if (rs.getCode() == 0) {
					msg.what = LOAD_FAIL;
					msg.obj = rs.getMessage();
				}else if(-1 == rs.getCode()){//无数据
					refresh.setRecordCount(0);
					msg.what = LOAD_NO_DATA;
				}else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
					msg.what = LOAD_NO_MORE;
					msg.obj = "亲,没数据啦";
				}else{
					if (null != rs.getTotal()) {
						// The total arrives as a string and is parsed; a null total counts as zero
						// records.
						refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
					}else {
						refresh.setRecordCount(0);
					}
					
					List<ScheduleEntity> entityList = rs.getData();
					data.add(entityList);										
		    		data.notifyDataSetChanged();
				}
        		handler.sendMessage(msg);
        		
        		// The empty-state label is updated after every successful response, including
        		// error codes, from whatever rows the adapter now holds.
        		if (data.isEmpty()) {
        			noScheduleTv.setVisibility(View.VISIBLE);
        		}else {
        			noScheduleTv.setVisibility(View.GONE);
				}
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,String body, Throwable error) {
            	Message msg = new Message();
				msg.what = LOAD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
            }
            
            @Override
            public void onFinish() {
               // Runs after success or failure, so the pull animation always ends when a request
               // finishes.
               refresh.setRefreshComplete();
               closeDialog();
            }
		},"schedule_list");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_all:
			// Marks only the rows loaded so far; entities on pages not yet fetched stay
			// unselected.
			if (null != data && null != data.getList() && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					ScheduleEntity item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.rel_status:
			// The chosen position indexes schedule_type_arr both for the label and for the type
			// mapping below.
			final CloudDialog statusDialog = DialogUtil.createDialog(this, DialogUtil.POP_LIST_SELECT_DIALOG);
			statusDialog.setTitle(this.getResources().getString(R.string.console_schedule_type_cat));
			statusDialog.setListviewAdapter(this.getResources().getStringArray(R.array.schedule_type_arr));
			statusDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Choosing a type updates the label and reloads from page 1, using the same
					// cancel-and-reset steps as after a delete. Positions: 全部, 重复执行 (1), 执行一次 (0).
					scheduleType = position == 1 ? 1 : position == 2 ? 0 : -1;
					statusTv.setText(ScheduleActivity.this.getResources().getStringArray(R.array.schedule_type_arr)[position]);
					HttpUtil.getClient().cancelRequestsByTAG("schedule_list",false);
					data.clear();
					refresh.PageIndex = 1;
					refresh.setRecordCount(1);
					
					bindList();
					statusDialog.dismiss();
				}
			});
			statusDialog.show();
			break;
		case R.id.btn_edit:
			// Edit mode hides the filter, shows select-all and the operation grid, and turns off
			// pull-to-refresh and load-more so the list cannot change while rows are selected.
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
			// Leaving edit mode clears every loaded selection, so a later edit session starts
			// empty.
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			
			if (null != data && null != data.getList() && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					ScheduleEntity item = data.get(i);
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
		case R.id.title_right_btn://新增定时器
			// Request code 1 with no extras opens the add screen; its result arrives in
			// _OnActivityResult.
			Intent intent = new Intent();
			intent.setClass(CurrContext, ScheduleAddOrEditActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds the list from page 1 only when the result code is not -1 and an intent came
		// back; unlike the other reloads, the record count is not reset here.
		if (-1 != resultCode && data != null) {
			refresh.PageIndex = 1;
			bindList();
		}
	}
	
	private void showOperBottom(final ScheduleEntity src){
		final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog)DialogUtil.createDialog(CurrContext, DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
		dialog.setTitle("选择操作");
		dialog.setListviewAdapter(new String[]{"编辑","任务","日志"});
		// The sheet spans the full window width and 3/7 of its height; for example, a 1920-pixel
		// height gives 5760/7, which integer division truncates to 822.
		dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils.getWindowsWidth(this),Utils.getWindowsHeight(this)*3/7, 1.0f);
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0://编辑
					Intent intent = new Intent();
					// Edit passes the whole entity under "schedule" and uses request code 1, while
					// the task and log screens get only the id under "sid" and return no result.
					intent.putExtra("schedule", src);
					intent.setClass(CurrContext, ScheduleAddOrEditActivity.class);
					startActivityForResult(intent, 1);
					break;
				case 1://任务
					Intent intentTask = new Intent();
					intentTask.setClass(CurrContext, ScheduleTaskActvity.class);
					intentTask.putExtra("sid", src.getId());
					startActivity(intentTask);
					break;
				case 2://日志
					Intent intentLog = new Intent();
					intentLog.setClass(CurrContext, ScheduleLogActivity.class);
					intentLog.putExtra("sid", src.getId());
					startActivity(intentLog);
					break;
				}
				// The sheet closes after any tap, including on positions that match no case.
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
}
