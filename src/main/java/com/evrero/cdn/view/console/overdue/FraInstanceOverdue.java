/*
 * Lists overdue instances page by page and then fetches the owed amount for the rows of each page.
 * A load POSTs the token, PageIndex and a limit of 15, and while it runs a host dialog is shown.
 * Gson parses the reply in the HTTP callback, which sends a Message to the handler field so the
 * adapter and the empty-state text change in one place. After a page is appended, its ids are
 * joined and sent to the amount endpoint, and the returned amounts are written into matching rows
 * in the adapter.
 */
package com.evrero.cdn.view.console.overdue;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceOverdueEntity;
import com.evrero.cdn.entity.InstanceOverdueMoneyEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欠费查询界面
 * 
 */
@SuppressLint("InflateParams")
public class FraInstanceOverdue extends BaseFragmentV3 {

	/**
	 * Message codes passed from the HTTP callbacks to the handler; LOAD_FAIL can come from either
	 * request, and LOAD_MONEY_SUCCESS comes only from the amount reply.
	 */
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	private static final int LOAD_MONEY_SUCCESS = 4;

	View mView = null;
	private TextView noOverdueTv;
	private ScrollerContainListView overdueInsanceGv;
	PullToRefreshView refresh = null;
	/**
	 * Adapter holding every loaded page until a refresh clears it; both the empty-state check and
	 * the amount merge read it whole.
	 */
	V1Adapter<InstanceOverdueEntity> data = null;

    @Override
    protected View initView() {
        mView = inflaterBase.inflate(R.layout.fra_overdue, null);
        return mView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These lookups depend on mView from initView, and bindList needs refresh to be assigned
		// before it runs.
		noOverdueTv = (TextView) mView.findViewById(R.id.tv_no_overdue);
		overdueInsanceGv = (ScrollerContainListView) mView
				.findViewById(R.id.overdue_list);
		refresh = (PullToRefreshView) mView
				.findViewById(R.id.pullToRefreshView1);
		
		/** 绑定列表 */
		bindList();
	}

	/* 绑定列表 */
	@SuppressWarnings("unchecked")
	private void bindList() {
		data = new V1Adapter<InstanceOverdueEntity>(getActivity(),
				R.layout.item_overdue_instance_list);
		data.bindTo(overdueInsanceGv);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceOverdueEntity>() {

			@Override
			public void Item_Click(ViewHolder view, InstanceOverdueEntity src,
					int position) {
			}

			@Override
			public void Item_View(ViewHolder view, InstanceOverdueEntity src,
					int position) {
				// Row title is the instance id alone when the name is empty or null, or "id(name)"
				// otherwise, e.g. "i1(web)".
				if (TextUtils.isEmpty(src.getName())) {
					view.setText(R.id.tv_name, src.getInstance_id());
				} else {
					view.setText(R.id.tv_name, src.getInstance_id() + "("
							+ src.getName() + ")");
				}
				view.setText(R.id.tv_time, src.getCreatetime());
				view.setText(R.id.tv_money, src.getMoney());
			}
		});

		// 赋值分页
		refresh.PageSize = 15;
		// 分页事件
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int pageIndex) {
				// Emptying the adapter first means the refreshed page replaces the old rows rather
				// than duplicating them.
				data.clear();
				doGetOverdueList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetOverdueList();
			}
		});
		// Triggers the first page load right after wiring the list.
		doGetOverdueList();
	}

	/**
	 * 获取欠费列表
	 */
	private void doGetOverdueList() {
		if (!Utils.isNetworkAvailable(getActivity(), true)) {
			// Offline, the adapter is notified and the indicator stopped, with no dialog and no
			// request.
			data.notifyDataSetChanged();
			refresh.setRefreshComplete();
			return;
		}
		((OverdueActivity) getActivity()).showDialog("正在加载，请稍候");
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("page", refresh.PageIndex);
			param.put("limit", refresh.PageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The host must be an OverdueActivity, both for this call and for the dialog calls.
		OverdueActivity oa = (OverdueActivity) getActivity();
		postWithTag(oa, "https://api3.cdn-console.example/API/instance/overdueList",
				param, "application/json", new HttpResponseHandler(getActivity(), true) {

					@SuppressLint("DefaultLocale")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						Type type = new TypeToken<ResultPageEntity<List<InstanceOverdueEntity>>>() {
						}.getType();
						ResultPageEntity<List<InstanceOverdueEntity>> result = (ResultPageEntity<List<InstanceOverdueEntity>>) gson
								.fromJson(response, type);

						Message msg = new Message();
						// Code 0 means failure with the server's message, -1 means nothing is
						// overdue and sets the record count to 0, and anything else is a page.
						if (result.getCode() == 0) {
							msg.what = LOAD_FAIL;
							msg.obj = result.getMessage();

						} else {
							if (-1 == result.getCode()) {// 无数据
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;

							} else if (refresh.PageIndex != 1
									&& refresh.isPageLast()) {// 不显示空数据

								// On a later page that the view marks as last, the page data is
								// dropped and only this hint reaches the handler.
								msg.what = LOAD_NO_MORE;
								msg.obj = "亲,没数据啦";

							} else {
								// 赋值总记录数
								if (result.getTotal() != null) {
									// Record count comes from the total string; null gives 0, and
									// text parseInt cannot read throws NumberFormatException.
									refresh.setRecordCount(Integer
											.parseInt(result.getTotal()));
								} else {
									refresh.setRecordCount(0);
								}
								List<InstanceOverdueEntity> entityList = result.getData();
								msg.obj = entityList;
								msg.what = LOAD_SUCCESS;
							}
						}
						handler.sendMessage(msg);
					}

					// 请求失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						refresh.setRefreshComplete();
						((OverdueActivity) FraInstanceOverdue.this.getActivity()).closeDialog();
					}

				}, "overdue_instance_list");
	}

	/**
	 * 获取欠费金额
	 */
	private void doGetOverdueMoney(String ids) {
		if (!Utils.isNetworkAvailable(getActivity(), true)) {
			return;
		}
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("ids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The amount request posts through HttpUtil directly and has no onFinish, so it neither
		// stops the indicator nor touches the dialog.
		HttpUtil.postWithTag(getActivity(), "https://api3.cdn-console.example/API/instance/overdueMoney",
				param, "application/json", new HttpResponseHandler(getActivity(), true) {

					@SuppressLint("DefaultLocale")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						Type type = new TypeToken<ResultEntity<List<InstanceOverdueMoneyEntity>>>() {
						}.getType();
						ResultEntity<List<InstanceOverdueMoneyEntity>> result = (ResultEntity<List<InstanceOverdueMoneyEntity>>) gson
								.fromJson(response, type);

						Message msg = new Message();
						if (result.getCode() == 0) {
							msg.what = LOAD_FAIL;
							msg.obj = result.getMessage();

						} else {
							// Same code mapping as the list, with no paging checks.
							if (-1 == result.getCode()) {// 无数据
								// A -1 reply to the amount request leaves the rows' money as it
								// was; the record count stays the list's.
								msg.what = LOAD_NO_DATA;

							} else {
								List<InstanceOverdueMoneyEntity> entityList = result.getData();
								msg.obj = entityList;
								msg.what = LOAD_MONEY_SUCCESS;
							}
						}
						handler.sendMessage(msg);
					}

					// 请求失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						// A failed amount call shows the network toast through the same LOAD_FAIL
						// path the list uses.
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

				}, "overdue_money");
	}
	
	/**
	 * Messages are handled on the Looper of the thread that constructs this fragment, which is
	 * where the adapter is changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_SUCCESS:
				if (msg.obj != null) {

					List<InstanceOverdueEntity> entityList = (List<InstanceOverdueEntity>) msg.obj;
					if (entityList != null && entityList.size() > 0) {
						// Rows are added before the amount request is sent, so the merge can find
						// them.
						data.add(entityList);
						// 拼接本页id，查询欠费金额
						StringBuffer buf = new StringBuffer();
						for (InstanceOverdueEntity item : entityList) {
							buf.append(item.getId()).append(",");
						}
						String ids = buf.toString();
						// Removes the last comma, e.g. ids 3, 5 and 8 become "3,5,8,", then
						// "3,5,8".
						ids = ids.substring(0, ids.length()-1);
						doGetOverdueMoney(ids);
					}
					// Also reached for an empty page; visibility then depends on rows loaded
					// earlier.
					data.notifyDataSetChanged();
					if (data.isEmpty()) {
						noOverdueTv.setVisibility(View.VISIBLE);
					} else {
						noOverdueTv.setVisibility(View.GONE);
					}
				}
				break;
			case LOAD_FAIL:
				// Shows the server message or the network text, then updates the empty-state text
				// like the other cases.
				UtilHelper.MessageShow(msg.obj.toString());
				data.notifyDataSetChanged();
				if (data.isEmpty()) {
					noOverdueTv.setVisibility(View.VISIBLE);
				} else {
					noOverdueTv.setVisibility(View.GONE);
				}
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				data.notifyDataSetChanged();
				if (data.isEmpty()) {
					noOverdueTv.setVisibility(View.VISIBLE);
				} else {
					noOverdueTv.setVisibility(View.GONE);
				}
				break;
			case LOAD_NO_DATA:
				// Reached both for a -1 list reply and for a -1 amount reply; neither shows a
				// toast.
				data.notifyDataSetChanged();
				if (data.isEmpty()) {
					noOverdueTv.setVisibility(View.VISIBLE);
				} else {
					noOverdueTv.setVisibility(View.GONE);
				}
				break;
			case LOAD_MONEY_SUCCESS:
				if (msg.obj != null) {
					List<InstanceOverdueMoneyEntity> entityList = (List<InstanceOverdueMoneyEntity>) msg.obj;
					// Every adapter row is checked against every amount entry; a row with equal
					// ids takes that entry's money, and rows without a match keep their current
					// amount.
					for (InstanceOverdueEntity item : data.getList()) {
						for (InstanceOverdueMoneyEntity itemMoney : entityList) {
							if (item.getId() == itemMoney.getId()) {
								item.setMoney(itemMoney.getMoney());
							}
						}
					}
					data.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
