/*
 * Shows the payment records for the instance held by the host InstanceInfoActivity as a paged
 * list. bindList creates the adapter and sets 15 records per page. It wires pull-to-refresh, which
 * clears the list and reloads it, and load-more, which appends the next page, then loads the first
 * page. doGetPayList posts the token, page, limit and instance id, and a successful page is
 * appended to the adapter. After every parsed reply, the empty-state text is shown or hidden based
 * on the adapter's contents, and handler shows failures and end-of-data notices as toasts.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.PayEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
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
 * 实例内容消费记录
 */
@SuppressLint("InflateParams")
public class FraInstanceConsume extends BaseFragmentV3 {

	/**
	 * Must be set by initView before onActivityCreated looks up views in it.
	 */
	View mView = null;

	PullToRefreshView refresh = null;
	private TextView noPayTv;
	private ScrollerContainListView payListGv;
	V1Adapter<PayEntity> data = null;

	/**
	 * LOAD_NO_DATA has no case in handler; the first-page empty state is shown through noPayTv
	 * instead.
	 */
	private static final int LOAD_NO_DATA = 2;// 无数据
	private static final int LOAD_NO_MORE = 3;// 没有更多数据了
	private static final int LOAD_FAIL = -1;// 加载数据失败

	@Override
	protected View initView() {
		mView = inflaterBase.inflate(R.layout.fra_instance_consume, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		noPayTv = (TextView) mView.findViewById(R.id.tv_no_pay);
		payListGv = (ScrollerContainListView) mView.findViewById(R.id.pay_list);
		//设置刷新
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);

		// Must run after refresh and payListGv are bound, because it configures both.
		bindList();

	}

	public void bindList() {
		data = new V1Adapter<PayEntity>(getActivity(), R.layout.item_pay_list);
		data.bindTo(payListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<PayEntity>() {
			@Override
			public void Item_Click(ViewHolder view, PayEntity src, int postion) {
				
			}
			@Override
			public void Item_View(ViewHolder view, PayEntity src, int postion) {
				data.viewBinding.set(view.convertView, src);
				view.setText(R.id.tv_order_sn, src.getCode());
				view.setText(R.id.tv_time, src.getCreated());
				view.setText(R.id.tv_name, src.getName());
				view.setText(R.id.tv_price, src.getPrice());
				// A status of "1" shows as paid in the status_1 colour, and any other value shows
				// as pending. A null status throws NullPointerException.
				if(src.getStatus().equals("1")){
					((TextView)view.get(R.id.tv_status)).setTextColor(getResources().getColor(R.color.status_1));
					view.setText(R.id.tv_status, "已支付");
				}else{
					((TextView)view.get(R.id.tv_status)).setTextColor(getResources().getColor(R.color.status_0));
					view.setText(R.id.tv_status, "待支付");
				}
			}
		});

		// Sent as the limit, so each page request asks for 15 records.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int PageIndex) {
				// Clearing first stops the reloaded first page from being appended after the old
				// rows.
				data.clear();
				
				doGetPayList();

			}

			@Override
			public void onLoadMore(int PageIndex) {
				doGetPayList();
			}
		});
		
		doGetPayList();
	}
	
	/**
	 * 获取支付记录列表数据
	 */
	public void doGetPayList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("iid", ((InstanceInfoActivity)getActivity()).instance.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			post((InstanceInfoActivity)getActivity(), "https://api.host.example/API/instance/payList", param,
					"application/json", new HttpResponseHandler(getActivity(),
							true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							// 处理数据解析
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<PayEntity>>>() {
							}.getType();
							ResultPageEntity rs = gson.fromJson(response, type);
							Message msg = new Message();
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
								handler.sendMessage(msg);
							} else if (-1 == rs.getCode()) {
								// Code -1 after the first page means the list has ended. On the
								// first page it sets the record count to zero instead.
								if (refresh.PageIndex != 1) {
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								}else{
									refresh.setRecordCount(0);
									msg.what = LOAD_NO_DATA;
								}
								handler.sendMessage(msg);
							} else {
								// A null or non-numeric total makes parseInt throw, and this
								// success path has no null check for it.
								refresh.setRecordCount(Integer.parseInt(rs
										.getTotal()));
								List<PayEntity> payEntityList = (List<PayEntity>) rs
										.getData();
								// Pages are appended, so each load-more grows the list.
								data.add(payEntityList);
								data.notifyDataSetChanged();
							}
							//判断是否有支付记录
							if (data.isEmpty()) {
								noPayTv.setVisibility(View.VISIBLE);
						    }else{
						    	noPayTv.setVisibility(View.GONE);
						    }
						}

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
							// Stops the pull indicator and closes the activity's dialog, whatever
							// the outcome.
							refresh.setRefreshComplete();
							((InstanceInfoActivity)getActivity()).closeDialog();
						}
					});
		} else {
			refresh.setRefreshComplete();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				// 加载失败，提示信息
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};
}
