/*
 * Shows one tab of the user's payment records, fetched page by page and rendered as rows with
 * order code, time, name, price and a paid or unpaid label. onActivityCreated restores the two
 * indices from saved state, finds the views and calls bindList, which wires rendering and
 * pull-to-refresh and starts the first fetch. doGetPayList sends the tab index as "type" and
 * rootSelectIndex plus one as "paytype", and its response callbacks append rows, post toast
 * messages to handler and toggle the empty-state text.
 */
package com.evrero.cdn.view.user;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.PayEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FraUserPay extends Fragment {
	private View mView = null;
	PullToRefreshView refresh = null;
	// 列表数据适配器
	public V1Adapter<PayEntity> data = null;
	private ScrollerContainListView payListGv;
	private TextView noPayTv;
	/**
	 * Sent as "type" only when non-zero.
	 */
	private int currentIndex = 0;
	/**
	 * Zero-based selector sent as "paytype" after adding one, e.g. 0 becomes paytype 1.
	 */
	private int rootSelectIndex = 0;

	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;

	public int getRootSelectIndex() {
		return rootSelectIndex;
	}

	/**
	 * Takes effect on the next doGetPayList call; rows already loaded stay as they are.
	 */
	public void setRootSelectIndex(int rootSelectIndex) {
		this.rootSelectIndex = rootSelectIndex;
	}

	public FraUserPay() {
	}

	// 构造参数
	public FraUserPay(int currentIndex, int rootSelectIndex) {
		// Kept only in fields here; onSaveInstanceState carries them across recreation instead of
		// the arguments Bundle.
		this.currentIndex = currentIndex;
		this.rootSelectIndex = rootSelectIndex;
	}

	// 警告提示
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取列表失败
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_user_pay, container, false);
		return mView;
	}

	// 控件绑定
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only on recreation; on first start the constructor values stay, and they also serve as
		// defaults when a key is missing.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("currentIndex", currentIndex);
			rootSelectIndex = savedInstanceState.getInt("rootSelectIndex", rootSelectIndex);
		}
		noPayTv = (TextView) mView.findViewById(R.id.tv_no_pay);
		payListGv = (ScrollerContainListView) mView.findViewById(R.id.pay_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		bindList();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read back in onActivityCreated.
		super.onSaveInstanceState(outState);
		outState.putInt("currentIndex", currentIndex);
		outState.putInt("rootSelectIndex", rootSelectIndex);
	}

	// 列表控件加载
	public void bindList() {
		// 列表绑定配置和加载(带有自定义样式)
		data = new V1Adapter<PayEntity>(getActivity(), R.layout.item_pay_list);
		data.bindTo(payListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<PayEntity>() {
			@Override
			public void Item_Click(ViewHolder view, final PayEntity src, int position) {
				
			}
			
			@Override
			public void Item_View(final ViewHolder view, PayEntity src, int position) {
				data.viewBinding.set(view.convertView, src);
				view.setText(R.id.tv_order_sn, src.getCode());
				view.setText(R.id.tv_time, src.getCreated());
				view.setText(R.id.tv_name, src.getName());
				view.setText(R.id.tv_price, src.getPrice());
				// Status "1" shows as paid in the status_1 color; any other value shows as unpaid
				// in status_0.
				if (src.getStatus().equals("1")) {
					((TextView) view.get(R.id.tv_status))
							.setTextColor(FraUserPay.this.getResources().getColor(R.color.status_1));
					view.setText(R.id.tv_status, "已支付");
				} else {
					((TextView) view.get(R.id.tv_status))
							.setTextColor(FraUserPay.this.getResources().getColor(R.color.status_0));
					view.setText(R.id.tv_status, "待支付");
				}
			}
		});

		// 刷新
		refresh.PageSize = 15;
		// Pull-down clears before fetching so page 1 replaces the list; pull-up appends, with the
		// page taken from refresh.PageIndex.
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			// 下拉事件
			@Override
			public void onRefresh(int PageIndex) {
				data.clear();
				doGetPayList();
			}

			// 上拉事件
			@Override
			public void onLoadMore(int PageIndex) {
				doGetPayList();
			}
		});

		// 加载列表
		((UserPayActivity) getActivity()).showDialog("正在获取消费明细列表，请稍候");
		doGetPayList();
	}

	@SuppressWarnings("unchecked")
	public void doGetPayList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				if (currentIndex != 0) {
					param.put("type", currentIndex);
				}
				param.put("paytype", rootSelectIndex + 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(getActivity(), "https://api.cdnportal.example/API/profile/payList", param, "application/json",
					new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<PayEntity>>>() {
							}.getType();
							ResultPageEntity<List<PayEntity>> rs = gson.fromJson(
									content, type);
							Message msg = new Message();
							// Unlike the message list, handler is messaged only in the error and
							// no-row branches; -1 on page 1 sets the record count to 0, on later
							// pages it toasts the no-more text.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
								handler.sendMessage(msg);
							} else if (-1 == rs.getCode()) {
								if (refresh.PageIndex != 1) {
									// server-没数据啦
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								} else {
									refresh.setRecordCount(0);
									msg.what = LOAD_NO_DATA;
								}
								handler.sendMessage(msg);
							} else {
								// The string total is parsed into the record count handed to the
								// refresh view.
								refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
								// 添加数据
								List<PayEntity> payEntityList = rs.getData();
								data.add(payEntityList);
								data.notifyDataSetChanged();
							}
							// Checked after every response, so the empty text reflects all rows
							// loaded so far.
							if (data.isEmpty()) {
								noPayTv.setVisibility(TextView.VISIBLE);
							} else {
								noPayTv.setVisibility(TextView.GONE);
							}
						};

						@Override
						public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						// Runs after success or failure; the activity check covers a fragment
						// detached before the response arrives.
						public void onFinish() {
							refresh.setRefreshComplete();
							if (((UserPayActivity) getActivity()) != null)
								((UserPayActivity) getActivity()).closeDialog();
						}
					}, "pay_list");
		} else {
			// Without network nothing is requested and only the spinner is stopped.
			refresh.setRefreshComplete();
		}
	}
}
