/*
 * Shows a cloud instance's snapshots in a paged, pull-to-refresh list and lets the user add a
 * snapshot, edit a snapshot's note, restore the instance from a snapshot, or delete one.
 * onActivityCreated finds the views, wires the host's add button and calls bindList, which builds
 * the adapter, hooks paging and fetches page one through doGetSnapList. A row's menu runs
 * showOperDialog, then showRemarkDialog or showConfrimDialog, and those lead to doUpdateSnap,
 * doSnapRollback or doSnapDel. Each request posts JSON, and its callbacks change the shared
 * adapter data and send a Message to handler for the toast. The host must be an
 * InstanceInfoActivity, because it is cast to that type throughout.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceSnapEntity;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * FraInstancesSnap：云主机快照fragment
 * 
 */
@SuppressLint("InflateParams")
public class FraInstancesSnap extends BaseFragmentV3 {

	/** 1.1显示界面元素 */
	// mView 整个fragment
	View mView = null;
	// noSnapTv 没有快照挂载信息
	private TextView noSnapTv;
	// snapListGv 快照列表
	private ScrollerContainListView snapListGv;

	/**
	 * Holds PageIndex and PageSize, which doGetSnapList sends as page and limit, and the record
	 * count set from each list response.
	 */
	PullToRefreshView refresh = null;
	/** 1.2与接口相关 */
	V1Adapter<InstanceSnapEntity> data = null;
	/**
	 * LOAD_NO_DATA shows no toast, because the list callback already handles the empty case by
	 * showing noSnapTv.
	 */
	private static final int LOAD_NO_DATA = 2; // 无数据
	private static final int LOAD_NO_MORE = 3; // 无更多数据

	/**
	 * Used both when the list call returns code 0 and when any of the four requests fails at the
	 * network level.
	 */
	private static final int LOAD_FAIL = -1; // 获取数据失败

	/**
	 * Outcome codes for the edit, restore and delete requests, carrying the text to show in
	 * msg.obj.
	 */
	private static final int OPER_FAIL = -10; // 操作失败
	private static final int OPER_SUCCESS = 10; // 操作成功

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
			case LOAD_NO_DATA:
				break;
				
			// There is no break here, so after marking the host for refresh the case falls through
			// and shows the message, just as OPER_FAIL does.
			case OPER_SUCCESS:
				((InstanceInfoActivity) getActivity()).isNeedRefresh = true;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected View initView() {
		// The view is inflated with no parent and kept in mView, because onActivityCreated looks
		// up its children from it.
		mView = inflaterBase.inflate(R.layout.fra_instance_snap, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/** 1.2 初始化界面元素 */
		noSnapTv = (TextView) mView.findViewById(R.id.tv_no_snap);
		snapListGv = (ScrollerContainListView) mView
				.findViewById(R.id.snap_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);

		/** 1.3 添加快照 */
		((InstanceInfoActivity) getActivity()).titleSnapBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 1 is passed, but onActivityResult only checks the result
						// code, not the request code.
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								InstanceSnapAddActivity.class);
						intent.putExtra("iID",
								((InstanceInfoActivity) getActivity()).instance
										.getId());
						startActivityForResult(intent, 1);
					}
				});

		
		/** 初始化3.1 初始化云主机快照列表数据 */
		bindList();
	}

	// 通过默认的构造方法，绑定到listview
	private void bindList() {
		// Each call builds a new adapter and replaces the old one, so calling bindList again, as
		// onActivityResult does, drops all shown rows and registers the refresh handlers again.
		data = new V1Adapter<InstanceSnapEntity>(getActivity(),
				R.layout.item_instance_snap_list);
		data.bindTo(snapListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceSnapEntity>() {
			@Override
			public void Item_Click(ViewHolder view, InstanceSnapEntity item,
					int pos) {

			}

			@Override
			public void Item_View(ViewHolder view, final InstanceSnapEntity src,
					final int position) {
				data.viewBinding.set(view.convertView, src);
				view.setText(R.id.tv_id, src.getSnapshot_id());
				view.setText(R.id.tv_create, src.getCreatetime_ago());
				view.setText(R.id.tv_name, src.getName());
				// The listener is set again on every bind, so a recycled row view opens the menu
				// for its current item and position, not for an earlier one.
				view.get(R.id.iv_oper).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showOperDialog(src, position);
							}
						});
			}
		});

		// Fifteen rows per page, sent as limit, so page 2 asks the server for rows 16 to 30.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int pageIndex) {
				// A refresh clears the rows before fetching, so the new page replaces the old
				// ones; onLoadMore does not clear, so its rows are appended.
				data.clear();
				doGetSnapList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetSnapList();
			}
		});

		/** 初始化3.2 初始化快照列表数据 */
		doGetSnapList();
	}

	/** 1.获取快照列表 */
	public void doGetSnapList() {
		// Without a network only the refresh indicator is ended, so a pull gesture still finishes.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			// 1.设置请求参数
			JSONObject param = new JSONObject();
			// If a put throws, the error is only printed and the request still goes out with the
			// keys set so far.
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("iid",
						((InstanceInfoActivity) getActivity()).instance.getId());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 2.请求网络
			post((InstanceInfoActivity) getActivity(),
					"https://api.vendor.example/API/instance/snapshotList", param,
					"application/json",
					new HttpResponseHandler(getActivity(), true) {
						// 3.处理请求的数据
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							// 获取JSON对象
							Gson gson = new Gson();
							// A TypeToken keeps the generic element type, which erasure would
							// otherwise lose, so Gson builds InstanceSnapEntity objects instead of
							// plain maps.
							Type type = new TypeToken<ResultPageEntity<List<InstanceSnapEntity>>>() {
							}.getType();
							ResultPageEntity<?> rs = gson.fromJson(s, type);
							Message msg = new Message();
							// For the list call, code 0 carries a server error message, -1 means
							// there are no rows, and any other code means rows came back.
							if (rs.getCode() == 0) {// 获取数据失败
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
								handler.sendMessage(msg);
							} else if (-1 == rs.getCode()) {
								// A -1 on a later page means the end of the list. For example,
								// page 3 returning -1 shows a toast, while page 1 returning -1
								// sets the record count to 0 and leaves the empty label to show.
								if (refresh.PageIndex != 1) {
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								} else {
									refresh.setRecordCount(0);
									msg.what = LOAD_NO_DATA;
								}
								handler.sendMessage(msg);
							} else {// 更新数据
								// The total arrives as a string; if it is not numeric, parseInt
								// throws NumberFormatException.
								refresh.setRecordCount(Integer.parseInt(rs
										.getTotal()));
								@SuppressWarnings("unchecked")
								List<InstanceSnapEntity> entityList = (List<InstanceSnapEntity>) rs
										.getData();
								data.add(entityList);
								data.notifyDataSetChanged();
							}
							// The empty label is updated after every success reply, including code
							// 0 and -1, where the rows are unchanged.
							if (data.isEmpty()) {
								noSnapTv.setVisibility(View.VISIBLE);
							} else {
								noSnapTv.setVisibility(View.GONE);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] aheader,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Ends the pull or load animation and closes the host's progress
							// dialog once the request is done.
							refresh.setRefreshComplete();
							((InstanceInfoActivity) getActivity()).closeDialog();
						}
					});
		} else {
			refresh.setRefreshComplete();
		}
	}

	/** 5.3 修改快照 */
	private void showRemarkDialog(final InstanceSnapEntity item, final int pos) {
		final CloudDialog popRemarkDialog = DialogUtil.createDialog(
				getActivity(), DialogUtil.POP_SUBMIT_DIALOG);
		// The edit box starts with the snapshot's current note.
		popRemarkDialog.getContentEd().setText(item.getNote());
		popRemarkDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				String content = popRemarkDialog.getContentEd().getText()
						.toString().trim();
				// The input is trimmed first, so a note of only spaces is rejected and no request
				// is sent.
				if (TextUtils.isEmpty(content)) {
					UtilHelper.MessageShow("备注不能为空");
				} else {
					doUpdateSnap(item.getId(), pos, content);
				}

			}
		});
		// Places the dialog just below the host's topView and the title bar, filling the rest of
		// the window. For example, a 1920 px window with a 300 px topView and a 75 px title bar
		// gives y 375 and height 1545.
		popRemarkDialog.setLocationDialog(Gravity.TOP, 0, ((InstanceInfoActivity)getActivity()).topView.getHeight() + Utils.getTitleBarHeight(getActivity()), Utils.getWindowsWidth(getActivity()),
				Utils.getWindowsHeight(getActivity())
						-  ((InstanceInfoActivity)getActivity()).topView.getHeight()
						- Utils.getTitleBarHeight(getActivity()), 1);
		popRemarkDialog.setDialogAnim(R.style.dialogWindowAnim);
		popRemarkDialog.show();
	}

	/** 5.1 初始化丰富的功能菜单列表 */
	private void showOperDialog(final InstanceSnapEntity item, final int pos) {
		final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil
				.createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
		dialog.setTitle("选择操作");
		// The order of these labels matches the switch positions below: 0 edit, 1 restore, 2
		// delete.
		dialog.setListviewAdapter(new String[] { "编辑", "还原", "删除" });
		// Integer arithmetic gives three sevenths of the window height, rounded down. For example,
		// 1920 * 3 / 7 = 5760 / 7 = 822.
		dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils.getWindowsWidth(getActivity()),
				Utils.getWindowsHeight(getActivity()) * 3 / 7, 1);
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					showRemarkDialog(item, pos);
					break;
				case 1:
					// Restore passes position 0 because doSnapRollback never touches the list.
					showConfrimDialog(1, item.getId(), 0);
					break;
				case 2:
					showConfrimDialog(2, item.getId(), pos);
					break;
				default:
					break;
				}
				// The menu closes after any item is tapped, before the chosen follow-up dialog is
				// used.
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/** 5.2 弹出确认dialog */
	private void showConfrimDialog(final int type, final int snapID,
			final int pos) {
		final CloudDialog.NormalDialog confrimDialog = (CloudDialog.NormalDialog) DialogUtil
				.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		confrimDialog.setTitle("提示");
		String content;
		// Type 1 gets the restore text and every other type the delete text; perform only acts on
		// types 1 and 2.
		if (1 == type) {
			content = "确认恢复云主机？";
		} else {
			content = "确认删除该快照？";
		}
		confrimDialog.setContent(content);
		confrimDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {

				switch (type) {
				case 1:
					doSnapRollback(snapID);
					break;
				case 2:
					doSnapDel(snapID, pos);
					break;
				default:
					break;
				}
			}
		});
		confrimDialog.show();
	}

	/** 5.4 修改快照 */
	private void doUpdateSnap(final int id, final int pos, final String remark) {
		// Without a network nothing else happens here, so no progress dialog is opened.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((InstanceInfoActivity) getActivity()).showDialog("正在保存，请稍候");
			// 1.设置请求参数
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", id);
				param.put("note", remark);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 2.请求网络
			HttpUtil.post(getActivity(), "https://api.vendor.example/API/instance/snapshotUpdate",
					param, "application/json", new HttpResponseHandler(
							getActivity(), true) {
						// 3.处理请求的数据
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							// 获取JSON对象
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(s,
									ResultEntity.class);
							Message msg = new Message();
							// For the three edit-style calls, code 1 means success; any other code
							// shows the server's message.
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = "更新成功";
								//更新当前值
								InstanceSnapEntity item=data.get(pos);
								item.setNote(remark);
								data.edit(pos,item);
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							data.notifyDataSetChanged();

							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] aheader,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							((InstanceInfoActivity) getActivity())
									.closeDialog();
						}
					});
		}

	}

	/** 5.5 还原 */
	private void doSnapRollback(final int id) {
		// Restoring does not change the snapshot list; on success OPER_SUCCESS only marks the host
		// for refresh and shows the server's message.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((InstanceInfoActivity) getActivity()).showDialog("正在恢复中，请稍候");
			// 1.设置请求参数
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", id);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 2.请求网络
			HttpUtil.post(getActivity(),
					"https://api.vendor.example/API/instance/snapshotRollback", param,
					"application/json", new HttpResponseHandler(getActivity(),
							true) {
						// 3.处理请求的数据
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							// 获取JSON对象
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(s,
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

						@Override
						public void onFailure(int statusCode, Header[] aheader,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							((InstanceInfoActivity) getActivity())
									.closeDialog();
						}
					});
		}
	}

	/** 5.6 删除云主机快照 */
	private void doSnapDel(final int id, final int pos) {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((InstanceInfoActivity) getActivity()).showDialog("正在删除，请稍候");
			// 1.设置请求参数
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", id);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 2.请求网络
			HttpUtil.post(getActivity(), "https://api.vendor.example/API/instance/snapshotDelete",
					param, "application/json", new HttpResponseHandler(
							getActivity(), true) {
						// 3.处理请求的数据
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							// 获取JSON对象
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(s,
									ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = "删除成功";
								// Removes the row at the menu's captured position without fetching
								// the list again, so the refresh record count is left as it was.
								data.remove(pos);
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							data.notifyDataSetChanged();
							// The empty label is updated here too, because deleting the last row
							// leaves the list empty.
							if (data.isEmpty()) {
								noSnapTv.setVisibility(View.VISIBLE);
							} else {
								noSnapTv.setVisibility(View.GONE);
							}
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] aheader,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							((InstanceInfoActivity) getActivity())
									.closeDialog();
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code other than OK and CANCELED triggers a reload. It marks the host for
		// refresh, resets to page 1 with a record count of 1, and calls bindList, which builds a
		// new adapter and fetches the first page.
		if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
			((InstanceInfoActivity) getActivity()).isNeedRefresh = true;
			refresh.PageIndex = 1;
			refresh.setRecordCount(1);
			bindList();
		}
	}


}
