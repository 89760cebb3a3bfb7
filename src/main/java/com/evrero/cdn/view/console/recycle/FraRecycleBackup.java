/*
 * Lists backups page by page and lets the user delete or restore a selection of them. bindList
 * builds the row adapter and paging hooks, then loads the first page through doGetBackupList. The
 * edit button switches to a selection mode in which rows show check boxes and an operation grid
 * appears. Choosing an operation collects the checked ids, asks for confirmation, then sends one
 * request per id. The callbacks share operPending and operFailed, so finishOper posts one result
 * to handler once every reply is in, and handler then leaves selection mode and reloads from page
 * one.
 */
package com.evrero.cdn.view.console.recycle;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceBackupEntity;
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

@SuppressLint("InflateParams")
public class FraRecycleBackup extends BaseFragmentV3 implements View.OnClickListener {

	View mView = null;
	PullToRefreshView refresh = null;/* 分页控件 */
	V1Adapter<InstanceBackupEntity> data = null;/* 备份列表数据适配器 */
	private RelativeLayout statusRel, allRel, operRel;/* 实例列表、全选、操作 */
	private Button editBtn, cancelBtn;/* 编辑、取消按钮 */
	/**
	 * True while in selection mode; Item_View reads it to show the check boxes, and a row tap
	 * toggles its entity only when it is set.
	 */
	private boolean allSelectFlag = false;
	/**
	 * Replies still outstanding from the current delete or restore batch; it is set to the number
	 * of ids before any request goes out and decremented by finishOper.
	 */
	private int operPending = 0;
	/**
	 * Set by any reply that fails or whose code is not 1; one such reply makes the whole batch
	 * report the network error text.
	 */
	private boolean operFailed = false;
	private String operDoneText;
	private final static int LOAD_FAIL = -1;
	private final static int LOAD_NO_DATA = 2;
	private final static int LOAD_NO_MORE = 3;
	private final static int OPER_SUCCESS = 10;
	private final static int OPER_FAIL = -10;

	private ScrollerContainListView backupListGv;
	private TextView noBackupTv;
	private GridView operGv;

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
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				// The fragment may be detached by the time a batch completes, and the reset below
				// needs the hosting activity.
				if (getActivity() == null) {
					break;
				}
				((RecycleActivity) getActivity()).closeDialog();
				cancelBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				allRel.setVisibility(View.GONE);
				statusRel.setVisibility(View.VISIBLE);
				operRel.setVisibility(View.GONE);
				allSelectFlag = false;

				refresh.setRefreshHeadShow(true);
				refresh.setRefreshFooterShow(true);

				HttpUtil.getClient().cancelRequestsByTAG("disk_list", false);
				// Reloads from page one: clears the rows and resets the page index and record
				// count, then bindList replaces the adapter and requests the first page again.
				data.clear();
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
		mView = inflaterBase.inflate(R.layout.fra_recycle_backup, null);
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

		noBackupTv = (TextView) mView.findViewById(R.id.tv_no_backup);
		backupListGv = (ScrollerContainListView) mView.findViewById(R.id.backup_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);

		initOper();
		bindList();
		
		//操作选择
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				switch (position) {
				// Positions 0 and 1 are the first two non-empty entries of the operation array;
				// any other position does nothing.
				case 0:/* 删除 */
				case 1:/* 还原 */
					String backupIDs = "";
					if (data != null && data.getList() != null && data.getList().size() > 0) {
						for (int i = 0; i < data.getList().size(); i++) {
							InstanceBackupEntity item = data.get(i);
							if (item.isIs_checked()) {
								 // Ids are joined with a trailing comma: checked ids 12 and 15
								 // give 12,15, plus a final comma, and the substring below trims
								 // that comma.
								 backupIDs += item.getId() + ",";
							}
						}
					}
					// When nothing is checked the string stays empty, so no dialog appears.
					if (!"".equals(backupIDs)) {
						backupIDs = backupIDs.substring(0, backupIDs.length() - 1);
						OperTip(position, backupIDs);
					}
					break;
				}
				
			}
		});
	}

	/**
	 * Confirms a delete (position 0) or restore (position 1); when no network is available, the
	 * confirm callback sends nothing and leaves the dialog open.
	 */
	private void OperTip(final int position, final String diskIDs) {
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		switch (position) {
		case 0:
			operDialog.setContent("确认将选中备份删除？");
			break;
		case 1:
			operDialog.setContent("确认将选中备份还原？");
			break;
		}
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				if (Utils.isNetworkAvailable(FraRecycleBackup.this.getActivity(), true)) {
					// One request is sent per id.
					// The result is posted once every reply has come back.
					String[] idArr = diskIDs.split(",");
					// Set before any request goes out: with 12,15 it becomes 2, and the second
					// finishOper call brings it to zero and posts the result.
					operPending = idArr.length;
					operFailed = false;
					switch(position){
						case 0: /*  删除  */
							((RecycleActivity) FraRecycleBackup.this.getActivity()).showDialog("正在删除，请稍候");
							operDoneText = "删除成功";
							for(String id : idArr){
								doBackupDel(id);//操作
							}
							break;
						case 1: /*  还原  */
							((RecycleActivity) FraRecycleBackup.this.getActivity()).showDialog("正在还原，请稍候");
							operDoneText = "还原成功";
							for(String id : idArr){
								doBackupBack(id);//操作
							}
							break;
					}
					operDialog.dismiss();
				}
			}
		});
		operDialog.show();
	}
	
	private void bindList() {
		// Each call builds a new adapter and binds it to the list, replacing whatever data held
		// before.
		data = new V1Adapter<InstanceBackupEntity>(getActivity(), R.layout.item_recycle_backup_list);
		data.bindTo(backupListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceBackupEntity>() {
			@Override
			public void Item_View(final ViewHolder view, final InstanceBackupEntity src, final int position) {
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
				// Type 1 gets the short label at 14sp; any other type gets the longer label at
				// 12sp.
				if(src.getBackup_type() == 1){
					view.setText(R.id.tv_type, "系统备份");
					((TextView)view.get(R.id.tv_type)).setTextSize(14);
				}else{
					view.setText(R.id.tv_type, "系统与数据备份");
					((TextView)view.get(R.id.tv_type)).setTextSize(12);
				}
				
				// Falls back to the instance id when the instance has no name; the name below
				// falls back to the backup id in the same way.
				if(!TextUtils.isEmpty(src.getInstance().getName())){
					view.setText(R.id.tv_instance, src.getInstance().getName());
				}else{
					view.setText(R.id.tv_instance, src.getInstance().getInstance_id());
				}
				if(!TextUtils.isEmpty(src.getName())){
					view.setText(R.id.tv_name, src.getName());
				}else{
					view.setText(R.id.tv_name, src.getBackup_id());
				}
				view.setText(R.id.tv_time, src.getDeletetime());
				
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						src.setIs_checked(isChecked);
					}
				});

				((LinearLayout) view.get(R.id.liner_backup)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Outside selection mode a row tap does nothing; inside it, the
								// tap flips the entity's flag and mirrors it on the check box.
								if (allSelectFlag) {
									src.setIs_checked(!src.isIs_checked());
									((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
									data.edit(position, src);
								}
							}
						});
			}

			@Override
			public void Item_Click(ViewHolder view, InstanceBackupEntity src, int position) {
			}
		});

		// Requests 15 rows at a time; onRefresh clears the rows before reloading, while onLoadMore
		// appends to them.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int PageIndex) {
				data.clear();
				doGetBackupList();
			}

			@Override
			public void onLoadMore(int PageIndex) {
				doGetBackupList();
			}
		});
		doGetBackupList();
	}

	/**
	 * 执行请求
	 */
	public void doGetBackupList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("status", 4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			post((RecycleActivity) this.getActivity(), "https://api.service.example/API/instance/backupList", param, "application/json", new HttpResponseHandler(getActivity(), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					super.onSuccess(statusCode, headers, response);

					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<InstanceBackupEntity>>>() {
					}.getType();
					ResultPageEntity<List<InstanceBackupEntity>> rs = gson.fromJson(response, type);

					Message msg = new Message();
					// Code 0 is an error whose message is shown; -1 means no rows, reported as the
					// end of the list past page one or as an empty list on page one; any other
					// code appends the page and records the server's total.
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
						handler.sendMessage(msg);
					} else if (-1 == rs.getCode()) {
						if (refresh.PageIndex != 1) {
							msg.what = LOAD_NO_MORE;
							msg.obj = "亲,没数据啦";
						} else {
							refresh.setRecordCount(0);
							msg.what = LOAD_NO_DATA;
						}
						handler.sendMessage(msg);
					} else {
						// The total arrives as a string and is parsed here; a non-numeric total
						// throws NumberFormatException.
						refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
						List<InstanceBackupEntity> entityList = rs.getData();
						data.add(entityList);
						data.notifyDataSetChanged();
					}
					
					// The empty-state text follows the rows the adapter holds after this reply,
					// whichever branch ran.
					if(data.isEmpty()){
						noBackupTv.setVisibility(View.VISIBLE);
					}else{
						noBackupTv.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable ex) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					// The refresh indicator and the dialog are closed after both success and failure.
					refresh.setRefreshComplete();
					((RecycleActivity) getActivity()).closeDialog();
				}
			});
		} else {
			// Without a network no request is sent, so the refresh indicator is stopped here.
			refresh.setRefreshComplete();
		}
	}
	
	/**
	 * Deletes one backup; only a reply with code 1 counts as success, and onFinish calls
	 * finishOper whatever the outcome, so each request decrements operPending once.
	 */
	private void doBackupDel(String id) {
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(getActivity(), "https://api.service.example/API/instance/backupDelete",
				param, "application/json", new HttpResponseHandler(
						getActivity(), true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						if (1 != new Gson().fromJson(response, ResultEntity.class).getCode()) {
							operFailed = true;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable ex) {
						operFailed = true;
					}

					@Override
					public void onFinish() {
						finishOper();
					}
				});
	}
	
	// 执行还原
	private void doBackupBack(String id) {
		// Restores one backup, with the same success rule and finishOper accounting as
		// doBackupDel.
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(getActivity(), "https://api.service.example/API/instance/backupBack",
				param, "application/json", new HttpResponseHandler(
						getActivity(), true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						if (1 != new Gson().fromJson(response, ResultEntity.class).getCode()) {
							operFailed = true;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable ex) {
						operFailed = true;
					}

					@Override
					public void onFinish() {
						finishOper();
					}
				});
	}

	private void finishOper() {
		// Returns until the last outstanding reply arrives, so only that call posts. OPER_SUCCESS
		// is posted whether or not a reply failed, so handler leaves selection mode and reloads
		// either way, showing the network error text instead of operDoneText after a failure.
		if (--operPending > 0) {
			return;
		}
		Message msg = new Message();
		msg.what = OPER_SUCCESS;
		msg.obj = operFailed ? "网络异常，请稍候再试" : operDoneText;
		handler.sendMessage(msg);
	}

	/**
	 * 操作
	 */
	private void initOper() {
		String [] operData = getResources().getStringArray(R.array.console_recycle_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		// Empty entries are skipped, so grid positions count only the non-empty strings.
		for (String str : operData) {
			map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), listItems, R.layout.listview_item2, new String[] { "listview_item_name" }, new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rel_all:
			// Checks every row loaded so far; pages not yet loaded are not affected.
			if (data != null && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					InstanceBackupEntity item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
			
		case R.id.btn_edit:
			editBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			statusRel.setVisibility(View.GONE);
			allRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.VISIBLE);
			allSelectFlag = true;
			data.notifyDataSetChanged();

			// Pulling is hidden in selection mode, so a refresh, which clears the rows, cannot
			// discard the checks while they are being made.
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
			// Leaving selection mode unchecks every row, so the next edit starts with nothing
			// selected.
			if (data != null && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					InstanceBackupEntity item = data.get(i);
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
