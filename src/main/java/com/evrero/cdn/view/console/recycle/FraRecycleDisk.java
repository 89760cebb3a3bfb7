/*
 * Shows the recycle-bin list of cloud disks, loaded page by page from a server into a
 * pull-to-refresh list, and lets the user enter an edit mode to tick disks and delete or restore
 * them. onActivityCreated finds the views, fills the action grid and binds the list adapter, which
 * starts the first page load. Choosing an action joins the ticked ids, asks for confirmation, then
 * sends one POST per disk. operPending counts the outstanding replies and operFailed records any
 * failure, so the last reply posts one message whose handler leaves edit mode, clears the list and
 * reloads it from page one.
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
import com.evrero.cdn.entity.CloudDiskEntity;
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
 * 回收站磁盘
 */
@SuppressLint("InflateParams")
public class FraRecycleDisk extends BaseFragmentV3 implements View.OnClickListener {

	private RelativeLayout statusRel;// 状态选择布局
	private RelativeLayout allRel;// 全选布局
	private Button editBtn;// 编辑
	private Button cancelBtn;// 取消
	private TextView noDiskTv;// 没有磁盘
	private RelativeLayout operRel;// 操作布局
	private GridView operGv;// 操作GridView
	private ScrollerContainListView diskListGv;// 磁盘列表

	View mView = null;
	PullToRefreshView refresh = null;
	V1Adapter<CloudDiskEntity> data = null;
	/**
	 * Edit mode: decides whether row checkboxes are shown and whether tapping a row toggles its
	 * selection.
	 */
	private boolean allSelectFlag = false;// 编辑选择模式
	/**
	 * Number of delete or restore requests in the current batch that have not reached onFinish
	 * yet. It is set in perform before any request is sent and decremented in finishOper.
	 */
	private int operPending = 0;
	/**
	 * Set by any failed or non-1 reply in the batch, so one bad reply makes the whole batch report
	 * the network error text.
	 */
	private boolean operFailed = false;
	/**
	 * Success text chosen when the batch starts and shown only if no request in it failed.
	 */
	private String operDoneText;

	// 加载失败
	private static final int LOAD_FAIL = -1;
	// 没有数据
	private static final int LOAD_NO_DATA = 2;
	// 没有更多
	private static final int LOAD_NO_MORE = 3;
	// 操作成功
	private static final int OPER_SUCCESS = 10;
	// 操作失败
	private static final int OPER_FAIL = -10;

	@Override
	protected View initView() {
		mView = inflaterBase.inflate(R.layout.fra_recycle_disk, null);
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

		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		noDiskTv = (TextView) mView.findViewById(R.id.tv_no_disk);
		diskListGv = (ScrollerContainListView) mView.findViewById(R.id.disk_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		// refresh must already be found here, because bindList sets its page size and starts the
		// first load through it.
		initOper();
		bindList();
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				switch (position) {
				case 0:
				case 1:
					// Joins the ids of ticked entities. For example, ticked ids 7 and 9 give
					// "7,9,", and the trailing comma is then cut to "7,9".
					String diskIDs = "";
					if (data != null && data.getList() != null && data.getList().size() > 0) {
						for (int i = 0; i < data.getList().size(); i++) {
							CloudDiskEntity item = data.get(i);
							if (item.isIs_checked()) {
								diskIDs += item.getId() + ",";
							}
						}
					}
					// When nothing is ticked no dialog opens and nothing is sent.
					if (!"".equals(diskIDs)) {
						diskIDs = diskIDs.substring(0, diskIDs.length() - 1);
						OperTip(position, diskIDs);
					}
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * 删除/还原操作确认框
	 */
	private void OperTip(final int position, final String diskIDs) {
		CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		// Position 0 of the action grid is delete and position 1 is restore; the same mapping is
		// used again in perform.
		switch (position) {
		case 0:
			operDialog.setContent("确认将选中硬盘删除？");
			break;
		case 1:
			operDialog.setContent("确认将选中硬盘还原？");
			break;

		default:
			break;
		}
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				// When the network check fails, the dialog stays open and no request is sent.
				if (Utils.isNetworkAvailable(getActivity(), true)) {
					// The joined ids are split again here, and one request is sent per disk.
					// The result is posted once every reply has come back.
					String[] idArr = diskIDs.split(",");
					// The counter is set before any request starts so that an early reply cannot
					// drive it to zero. With "7,9" it starts at 2: the first finish leaves 1 and
					// returns, and the second reaches 0 and posts the result.
					operPending = idArr.length;
					operFailed = false;
					switch (position) {
					case 0:
						((RecycleActivity) getActivity()).showDialog("正在删除，请稍候");
						operDoneText = "删除成功";
						for (String id : idArr) {

							doDiskDel(id);
						}
						break;
					case 1:
						((RecycleActivity) getActivity()).showDialog("正在还原，请稍候");
						operDoneText = "还原成功";
						for (String id : idArr) {

							doDiskBack(id);
						}
						break;

					default:
						break;
					}
					// Dismissed only on the network branch, after every request of the batch has
					// been started.
					operDialog.dismiss();
				}

			}
		});
		operDialog.show();
	}

	/**
	 * 初始化列表
	 */
	private void bindList() {
		// A new adapter is built on each call. The OPER_SUCCESS handler calls bindList again, so
		// the list is rebound and reloaded from scratch.
		data = new V1Adapter<CloudDiskEntity>(getActivity(), R.layout.item_recycle_diks_list);
		data.bindTo(diskListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<CloudDiskEntity>() {
			@Override
			public void Item_View(ViewHolder view, final CloudDiskEntity src, final int position) {
				data.viewBinding.set(view.convertView, src);

				// Rows are recycled, so visibility and checked state are set on every bind rather
				// than only once.
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				} else {
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				// The old listener was removed just above, so restoring the checkbox from src here
				// cannot write into the entity the recycled row showed before.
				if (src.isIs_checked()) {
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				} else {
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}

				// Falls back to the disk id when the disk has no name.
				if (TextUtils.isEmpty(src.getDisk_name())) {
					view.setText(R.id.tv_name, src.getDisk_id());
				} else {
					view.setText(R.id.tv_name, src.getDisk_name());
				}

				view.setText(R.id.tv_time, src.getUpdatetime());
				view.setText(R.id.tv_storage, String.valueOf(src.getValue()));
				view.setText(R.id.tv_type, src.getDisktype());
				((CheckBox) view.get(R.id.check_select))
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Ticking writes straight into the entity. onItemClick reads these flags
						// to build the id list.
						src.setIs_checked(isChecked);
					}
				});
				((LinearLayout) view.get(R.id.liner_disk)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Row taps are ignored outside edit mode. Inside it they flip the flag,
						// sync the checkbox and store the entity back at its position.
						if (allSelectFlag) {
							src.setIs_checked(!src.isIs_checked());
							((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
							data.edit(position, src);
						}
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder view, final CloudDiskEntity src, final int position) {

			}
		});

		// Sent as the limit of each page request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int pageIndex) {
				// A pull-down clears the list before loading, while load-more appends to what is
				// already shown.
				data.clear();
				doGetDiskList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetDiskList();
			}
		});
		doGetDiskList();
	}

	/**
	 * 硬盘删除
	 * 
	 * @param id
	 */
	private void doDiskDel(String id) {
		// The body carries the login token and one disk id. A JSONException is only logged and the
		// request is still sent.
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(this.getActivity(), "https://api.cloudhost.example/API/instance/cloudDiskDelete", param,
				"application/json", new HttpResponseHandler(getActivity(), true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String s) {
						super.onSuccess(statusCode, headers, s);
						// Only a reply code of 1 counts as success; any other code marks the batch
						// as failed.
						if (1 != new Gson().fromJson(s, ResultEntity.class).getCode()) {
							operFailed = true;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
						operFailed = true;
					}

					@Override
					public void onFinish() {
						// The count is taken in onFinish, so success and failure both decrement
						// operPending.
						finishOper();
					}
				});
	}

	/**
	 * 硬盘还原
	 * 
	 * @param id
	 */
	private void doDiskBack(String id) {
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(this.getActivity(), "https://api.cloudhost.example/API/instance/diskBack", param,
				"application/json", new HttpResponseHandler(getActivity(), true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String s) {
						super.onSuccess(statusCode, headers, s);
						// Same result rule as delete: any code other than 1 marks the batch
						// failed.
						if (1 != new Gson().fromJson(s, ResultEntity.class).getCode()) {
							operFailed = true;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
						operFailed = true;
					}

					@Override
					public void onFinish() {
						// As with delete, every restore request reaches finishOper once.
						finishOper();
					}
				});
	}

	private void finishOper() {
		// Pre-decrement: each reply but the last just returns, and only the reply that brings the
		// count to 0 posts the message.
		if (--operPending > 0) {
			return;
		}
		Message msg = new Message();
		msg.what = OPER_SUCCESS;
		// A failed batch also travels as OPER_SUCCESS, carrying the error text, so the list is
		// reset and reloaded in either case.
		msg.obj = operFailed ? "网络异常，请稍候再试" : operDoneText;
		handler.sendMessage(msg);
	}

	/**
	 * 初始化操作
	 */
	private void initOper() {
		// Empty strings are skipped, so grid positions follow only the non-empty entries, and the
		// click listener relies on positions 0 and 1.
		String[] operData = getResources().getStringArray(R.array.console_recycle_oper_arr);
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

	/**
	 * 处理加载与操作结果
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with what 0, such as the one posted after a page is appended, fall to
			// default and do nothing.
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA:
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				// The fragment may already be detached when the batch ends, so it stops before
				// touching the activity or the views.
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
				// In-flight list requests tagged "disk_list" are cancelled first, so a stale page
				// cannot be appended to the cleared list.
				HttpUtil.getClient().cancelRequestsByTAG("disk_list", false);
				data.clear();
				// Paging restarts from page 1 before bindList builds a new adapter and requests
				// that page.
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

	/**
	 * 获取磁盘列表
	 */
	private void doGetDiskList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				// The page number and page size come from the pull-to-refresh view's current
				// state.
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("status", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postWithTag(((RecycleActivity) getActivity()), "https://api.cloudhost.example/API/instance/cloudDiskList",
					param, "application/json", new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<CloudDiskEntity>>>() {
							}.getType();
							ResultPageEntity<List<CloudDiskEntity>> rs = gson.fromJson(s, type);
							Message msg = new Message();
							// Code 0 shows the server message, and -1 means an empty recycle bin
							// with a record count of 0. A later page reported as last shows the
							// no-more toast; otherwise the total sets the record count and the
							// page is appended.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = (rs.getMessage());
							} else if (-1 == rs.getCode()) {
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
								msg.what = LOAD_NO_MORE;
								msg.obj = ("亲,没数据啦");
							} else {
								if (rs.getTotal() != null) {
									// total arrives as a string and is parsed. When it is missing,
									// the record count becomes 0.
									refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
								} else {
									refresh.setRecordCount(0);
								}
								List<CloudDiskEntity> diskEntityList = rs.getData();
								data.add(diskEntityList);
								data.notifyDataSetChanged();
							}
							handler.sendMessage(msg);
							// The empty-list text is updated after every parsed reply, including
							// the no-data and failure codes.
							if (data.isEmpty()) {
								noDiskTv.setVisibility(View.VISIBLE);
							} else {
								noDiskTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Runs after success or failure, stopping the refresh indicator and
							// closing the activity's progress dialog.
							refresh.setRefreshComplete();
							((RecycleActivity) getActivity()).closeDialog();
						}
					}, "disk_list");

		} else {
			// Without network, only the refresh indicator is stopped.
			refresh.setRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_all:
			// Select-all ticks only the entities loaded so far, not disks on pages that have not
			// been fetched.
			if (data != null && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					CloudDiskEntity item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.btn_edit:
			// Entering edit mode hides the pull header and footer, so refresh and paging cannot
			// replace the list while the user is selecting.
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
			// Cancel clears every tick, so no old selection carries into the next edit session or
			// action.
			if (data != null && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					CloudDiskEntity item = data.get(i);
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

}
