/*
 * Shows the DNS resolution policies of the domain held by the hosting DnsDetailActivity as a
 * paged, pull-to-refresh list, filtered by a status chosen from a bottom dialog. Edit mode adds
 * row checkboxes, select-all and a grid of batch operations (pause, enable, delete). A confirmed
 * operation sends one POST per checked id, counted down in operPending, and when the last reply
 * finishes finishOper posts OPER_SUCCESS. The handler then leaves edit mode and reloads page 1.
 * Both bindList and these callbacks cast getActivity() to DnsDetailActivity, so the fragment must
 * live in that activity.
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
import com.evrero.cdn.entity.DnsStyEntity;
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
 * DNS域名解析策略相关信息
 */
@SuppressLint("InflateParams")
public class FraDnsSty extends BaseFragmentV3 implements View.OnClickListener {

	/**
	 * Root view from initView; onActivityCreated looks up every child view through it, so initView
	 * must already have run.
	 */
	View mView = null;
	PullToRefreshView refresh = null;

	/**
	 * Holds the loaded policies and their checked flags; bindList replaces it with a new adapter
	 * on every call, so older references go stale.
	 */
	V1Adapter<DnsStyEntity> data = null;

	private RelativeLayout statusRel, allRel, operRel;

	private Button editBtn, cancelBtn;

	private GridView operGv;

	/**
	 * True while in edit mode: rows show checkboxes, and a row click toggles its selection instead
	 * of opening the editor.
	 */
	private boolean allSelectFlag = false;

	private TextView statusTv, noStyTv;

	private ScrollerContainListView styListGv;

	/**
	 * Sent as search_status in the list request; 99 when the first filter entry is picked,
	 * otherwise the filter position minus one, so entries 1 and 2 give 0 and 1.
	 */
	private int statusType = 99;
	/**
	 * Batch state shared by the request callbacks: replies still awaited, whether any failed, and
	 * the text shown if none did.
	 */
	private int operPending = 0;
	private boolean operFailed = false;
	private String operDoneText;

	@Override
	protected View initView() {
		mView = inflaterBase.inflate(R.layout.fra_dns_sty, null);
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
		noStyTv = (TextView) mView.findViewById(R.id.tv_no_sty);

		styListGv = (ScrollerContainListView) mView
				.findViewById(R.id.sty_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);

		// 操作
		initOper();
		// 列表
		bindList();

		// Grid positions 0 to 2 collect the ids of every checked loaded row; with nothing checked
		// no dialog opens.
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:// 暂停
				case 1:// 开启
				case 2:// 删除
					List<Integer> styIDs = new ArrayList<Integer>();
					if (data != null && data.getList() != null
							&& data.getList().size() > 0) {
						DnsStyEntity item;
						for (int i = 0; i < data.getList().size(); i++) {
							item = data.get(i);
							if (item.isIs_checked()) {
								styIDs.add(item.getId());
							}
						}
					}
					if (!styIDs.isEmpty()) {
						OperTip(position, styIDs);
					}
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * 操作提示
	 */
	private void OperTip(final int position, final List<Integer> styIDs) {
		// The dialog text depends on the grid position, and the same position is passed on to the
		// request so it picks the operation.
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
				.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");

		switch (position) {
		case 0: // 暂停解析策略
			operDialog.setContent("确认将选中解析策略暂停？");
			break;
		case 1:// 开启
			operDialog.setContent("确认将选中解析策略开启？");
			break;
		case 2:// 删除
			operDialog.setContent("确认将选中解析策略删除？");
			break;
		default:
			break;
		}

		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				switch (position) {
				case 0: // 暂停解析策略
				case 1:// 开启
					// Without network the callback returns before dismiss, so the confirmation
					// dialog stays open.
					if (Utils.isNetworkAvailable(getActivity(), true)) {
						((DnsDetailActivity) getActivity())
								.showDialog("正在执行，请稍候");
						// The counter is set to the full id count before any request starts; with
						// 3 ids, finishOper returns at 2 and 1 and posts the result only at 0.
						operPending = styIDs.size();
						operFailed = false;
						operDoneText = "执行成功";
						// One request is fired per selected id. The result is posted once every
						// reply has come back.
						for (int id : styIDs) {
							// The grid position goes out as the status value: pause sends 0,
							// enable sends 1.
							doStyStatus(position, id);
						}
					} else {
						return;
					}
					break;
				case 2:// 删除
					if (Utils.isNetworkAvailable(getActivity(), true)) {
						((DnsDetailActivity) getActivity())
								.showDialog("正在删除，请稍候");
						operPending = styIDs.size();
						operFailed = false;
						operDoneText = "删除成功";
						for (int id : styIDs) {
							doStyDel(id);
						}
					} else {
						// As above, returning here keeps the dialog open when there is no network.
						return;
					}
					break;
				default:
					break;
				}
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	/**
	 * DNS 暂停/开启解析策略
	 */
	private void doStyStatus(int position, int styID) {
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
			// Status uses the same numbering as the list filter, where the pause entry maps to 0
			// and enable to 1.
			param.put("status", position);
			param.put("id", styID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(getActivity(), "https://api3.example/API/dns/styStatus", param,
				"application/json", new HttpResponseHandler(getActivity(),
						true) {
					@Override
					public void onSuccess(int statusCode, Header[] header,
							String str) {
						// The reply body is not parsed here; a reply only counts toward the batch
						// through onFinish.
						super.onSuccess(statusCode, header, str);
					}

					@Override
					public void onFailure(int statusCode, Header[] header,
							String str, Throwable error) {
						// One failure marks the whole batch failed and shows a toast at once; the
						// summary still comes later from finishOper.
						operFailed = true;
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						// Each request ends its share of the batch here, whether it passed or
						// failed.
						finishOper();
					}

				});

	}

	/**
	 * DNS 删除解析策略
	 */
	private void doStyDel(int styID) {
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
			param.put("id", styID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(getActivity(), "https://api3.example/API/dns/styDelete", param,
				"application/json", new HttpResponseHandler(getActivity(),
						true) {
					@Override
					public void onSuccess(int statusCode, Header[] header,
							String str) {
						super.onSuccess(statusCode, header, str);
					}

					@Override
					public void onFailure(int statusCode, Header[] header,
							String str, Throwable error) {
						// Same bookkeeping as in doStyStatus: flag the batch and toast right away.
						operFailed = true;
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						// Counts this delete toward the batch total.
						finishOper();
					}

				});

	}

	/**
	 * Pre-decrements the shared counter, so only the call that takes it to zero goes on. The
	 * message posted is always OPER_SUCCESS, which resets the view and reloads; only its text
	 * differs, the failure text winning if any request failed.
	 */
	private void finishOper() {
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
		// Empty array entries are skipped, so grid positions count only non-empty entries, and the
		// click handler relies on positions 0 to 2.
		String[] operData = getResources().getStringArray(
				R.array.console_dns_record_oper_arr);

		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for (String str : operData) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
				listItems, R.layout.listview_item2,
				new String[] { "listview_item_name" },
				new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}

	/**
	 * Builds a fresh adapter bound to the list, installs the row renderer and paging callbacks,
	 * then starts the first load; the status filter and OPER_SUCCESS reuse it to reload.
	 */
	public void bindList() {
		data = new V1Adapter<DnsStyEntity>(getActivity(),
				R.layout.item_dns_sty_list);
		data.bindTo(styListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<DnsStyEntity>() {

			@Override
			public void Item_Click(ViewHolder view, final DnsStyEntity src,
					final int position) {
			}

			@Override
			public void Item_View(final ViewHolder view, final DnsStyEntity src,
					final int position) {
				// Redrawn each time notifyDataSetChanged runs, which is how edit mode toggles
				// checkbox visibility on all rows.
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				} else {
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				if (src.getStatus() == 1) {
					view.get(R.id.tv_instance_status).setBackgroundResource(
							R.drawable.console_instance_status_open);
				} else {
					view.get(R.id.tv_instance_status).setBackgroundResource(
							R.drawable.console_instance_status_close);
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				// The listener was cleared first so that setting a recycled checkbox does not fire
				// the previous row's listener and change another entity's flag.
				if (src.isIs_checked()) {
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				} else {
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}
				if (!TextUtils.isEmpty(src.getSubdomain())) {
					view.setText(R.id.tv_domain_name,
							new StringBuilder().append(src.getSubdomain())
									.append(".").append(src.getDomain_name())
									.toString());
				} else {
					view.setText(R.id.tv_domain_name, src.getDomain_name());
				}

				// The label index is status plus one, because index 0 of this array is the "all"
				// filter entry: status 0 shows entry 1, status 1 shows entry 2.
				view.setText(
						R.id.tv_status,
						getResources().getStringArray(
								R.array.console_dns_sty_status_arr)[src
								.getStatus() + 1]);

				((CheckBox) view.get(R.id.check_select))
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								src.setIs_checked(isChecked);
							}
						});

				view.get(R.id.rel_sty).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Outside edit mode the row opens the add/edit screen with request
								// code 1, passing the domain id and this policy.
								if (!allSelectFlag) {
									Intent styIntent = new Intent();
									styIntent
											.setClass(getActivity(),
													DnsStyAddOrEditActivity.class);
									styIntent.putExtra("did",
											((DnsDetailActivity) getActivity()).dns
													.getId());
									styIntent.putExtra("sty", src);
									startActivityForResult(styIntent, 1);
								} else {
									// In edit mode the entity flag is flipped first, then mirrored
									// to the checkbox, whose listener writes the same value back.
									src.setIs_checked(!src.isIs_checked());
									((CheckBox) view
											.get(R.id.check_select))
											.setChecked(src.isIs_checked());
									data.edit(position, src);
								}
							}
						});
			}
		});

		// Sent as the request limit, so each page asks for up to 15 policies.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() { // 实现下拉刷新,上拉获取更多事件

			@Override
			public void onRefresh(int PageIndex) {
				// Refresh empties the adapter before loading; load-more keeps it and appends the
				// next page.
				data.clear();
				doGetStylList();
			}

			@Override
			public void onLoadMore(int PageIndex) {
				doGetStylList();
			}
		});
		doGetStylList();
	}

	/**
	 * Tags the request "sty_list" so the filter dialog and OPER_SUCCESS can cancel it before
	 * reloading.
	 */
	private void doGetStylList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("did", ((DnsDetailActivity) getActivity()).dns.getId());
				param.put("search_status", statusType);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			postWithTag((DnsDetailActivity) getActivity(), "https://api3.example/API/dns/styList",
					param, "application/json",
					new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								String str) {
							super.onSuccess(statusCode, header, str);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<DnsStyEntity>>>() {
							}.getType();
							ResultPageEntity<List<DnsStyEntity>> rs = gson
									.fromJson(str, type);
							Message msg = new Message();
							// Code 0 shows the server message, -1 means no data, anything else is
							// a page; a page past the first that is the last page only shows the
							// end-of-list toast.
							if (rs.getCode() == 0) { // 执行失败
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else {// 执行成功
								if (-1 == rs.getCode()) {// 暂无数据
									refresh.setRecordCount(0);
									msg.what = LOAD_NO_DATA;
								} else {
									if (refresh.PageIndex != 1
											&& refresh.isPageLast()) {
										msg.what = LOAD_NO_MORE;
										msg.obj = "亲,没数据啦";
									} else {
										// The total arrives as a string and is parsed; when absent
										// the record count is set to 0.
										if (rs.getTotal() != null) {
											refresh.setRecordCount(Integer
													.parseInt(rs.getTotal()));
										} else {
											refresh.setRecordCount(0);
										}
										List<DnsStyEntity> entityList = rs
												.getData();
										data.add(entityList);
										data.notifyDataSetChanged();
									}
								}
							}
							// For a normal page msg.what stays 0, which the handler has no case
							// for, so nothing is shown.
							handler.sendMessage(msg);
							// The placeholder follows the adapter after each reply, so it also
							// appears after a failure code leaves the list empty.
							if (data.isEmpty()) {
								noStyTv.setVisibility(View.VISIBLE);
							} else {
								noStyTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] header,
								String str, Throwable error) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							refresh.setRefreshComplete();
							// The fragment may be detached by the time the reply arrives, so the
							// activity is checked before closing its dialog.
							if (getActivity() != null) {
								((DnsDetailActivity) getActivity()).closeDialog();
							}
						}

					}, "sty_list");
		} else {
			refresh.setRefreshComplete();
			((DnsDetailActivity) getActivity()).closeDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Select-all marks only the rows already loaded; later pages are not affected.
		case R.id.rel_all:
			if (data != null && data.getList() != null
					&& data.getList().size() > 0) {
				DnsStyEntity item;
				for (int i = 0; i < data.getList().size(); i++) {
					item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.rel_status:
			final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil
					.createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(R.string.console_dns_sty_status);
			dialog.setListviewAdapter(getResources().getStringArray(
					R.array.console_dns_sty_status_arr));
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_VERTICAL
					| Gravity.CENTER, 0, 0, Utils.getWindowsWidth(getActivity()),
					Utils.getWindowsHeight(getActivity()) * 3 / 7, 1f);
			dialog.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Filter entry 0 sends 99 and entries 1 and 2 send 0 and 1, matching
							// the status values used by doStyStatus.
							switch (position) {
							case 0:// 全部
								statusType = 99;
								break;
							case 1:// 暂停
							case 2:// 开启
								statusType = position - 1;
								break;
							default:
								break;
							}

							statusTv.setText(getResources().getStringArray(
									R.array.console_dns_sty_status_arr)[position]);
							// Cancels a list load still in flight, so a late reply for the old
							// filter cannot fill the new list.
							HttpUtil.getClient().cancelRequestsByTAG("sty_list",
									false);
							data.clear();
							// Paging restarts at page 1 before bindList builds the new adapter and
							// loads with the new statusType.
							refresh.PageIndex = 1;
							refresh.setRecordCount(1);
							((DnsDetailActivity) getActivity())
									.showDialog("正在获取策略列表，请稍候");
							bindList();
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		// Pull-to-refresh header and footer are hidden so paging cannot change the list while rows
		// are being selected.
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
		case R.id.btn_cancel:
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;

			// Leaving edit mode unchecks every loaded row, so a later edit session starts with
			// nothing selected.
			if (data != null && data.getList() != null
					&& data.getList().size() > 0) {
				DnsStyEntity item;
				for (int i = 0; i < data.getList().size(); i++) {
					item = data.get(i);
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

	/******************************************** handler消息处理 **************************************************/

	private static final int OPER_SUCCESS = 10;
	private static final int OPER_FAIL = -10;

	/**
	 * The handler has no case for LOAD_NO_DATA, so it shows nothing and only the empty-list
	 * placeholder remains.
	 */
	private static final int LOAD_FAIL = -1;// 信息加载失败
	private static final int LOAD_NO_DATA = 2;// 暂无数据
	private static final int LOAD_NO_MORE = 3;// 到底了

	/**
	 * Messages posted from the HTTP callbacks and finishOper are handled here.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// Ends a batch: closes the progress dialog, leaves edit mode the way btn_cancel does,
			// shows the summary, then reloads page 1 with the current filter. The checked flags
			// need no clearing because bindList replaces the adapter.
			case OPER_SUCCESS:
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
				HttpUtil.getClient().cancelRequestsByTAG("sty_list", false);
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			default:
				break;
			}
		}
	};

}
