/*
 * Shows the user's recharge orders as a paged, pull-to-refresh list inside a host
 * UserRechargeActivity, which it casts getActivity() to for its loading dialog. onActivityCreated
 * reads the tab index back from the arguments, finds the views and calls bindList, which sets up
 * row rendering and the refresh callbacks and then fires the first request. doGetRechargeList
 * posts the token, page, limit and an optional type filter. Its response callback parses the JSON
 * with Gson, then either appends rows to the adapter or queues a message on the handler, which
 * shows a toast.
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
import com.evrero.cdn.entity.RechargeEntity;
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

/**
 * 充值
 *
 */
public class FraUserRecharge extends Fragment {
	/**
	 * Codes for messages sent to handler; only LOAD_FAIL and LOAD_NO_MORE produce a toast, while
	 * LOAD_NO_DATA has no case there, so an empty first page shows only the empty-list label.
	 */
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;

	private View mView = null;
	/**
	 * Carries the paging state: PageIndex is read as the requested page, PageSize is sent as the
	 * limit, and the record count is set from each response.
	 */
	PullToRefreshView refresh = null;
    V1Adapter<RechargeEntity> data = null;

	private TextView noRechargeTv;
	private ScrollerContainListView rechargeListGv;

	/**
	 * Tab selector: 1 and 2 add a type filter to the request, and any other value sends none.
	 */
	private int currentIndex = 0;

	public FraUserRecharge() {
	}

	/**
	 * Storing the index in the arguments lets a fragment re-created through the no-arg constructor
	 * recover it, since onActivityCreated reads it from there.
	 */
	public FraUserRecharge(int index) {
		this.currentIndex = index;
		Bundle args = new Bundle();
		args.putInt("currentIndex", index);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_user_recharge, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() is null if the no-arg constructor was used without setArguments, so the
		// fragment must be built through the index constructor.
		currentIndex = getArguments().getInt("currentIndex");
		noRechargeTv = (TextView) mView.findViewById(R.id.tv_no_recharge);
		rechargeListGv = (ScrollerContainListView) mView.findViewById(R.id.recharge_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);

		this.bindList();
	}

	public void bindList() {
        data = new V1Adapter<>(getActivity(), R.layout.item_recharge_list);
        data.bindTo(rechargeListGv);
        data.bindListener(new V1Adapter.V1AdapterListener<RechargeEntity>() {
            @Override
            public void Item_Click(ViewHolder view, RechargeEntity src, int position) {

            }

            @Override
            public void Item_View(ViewHolder view, RechargeEntity src, int position) {

                data.viewBinding.set(view.convertView, src);
                view.setText(R.id.tv_order_sn, src.getCode());
                view.setText(R.id.tv_name, src.getName());
                view.setText(R.id.tv_price, src.getPrice());

                // Only the exact string "1" is shown as paid, in the status_1 colour; any other
                // value shows as pending, and a null status throws here.
                if (src.getStatus().equals("1")) {
                    ((TextView)view.get(R.id.tv_status)).setTextColor(getResources().getColor(R.color.status_1));
                    view.setText(R.id.tv_status, "已支付");

                } else {
                    ((TextView)view.get(R.id.tv_status)).setTextColor(getResources().getColor(R.color.status_0));
                    view.setText(R.id.tv_status, "待支付");
                }
            }
        });

		// Fifteen rows are requested per page through the limit field.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int nextPageIndex) {
                // Clearing first makes a refresh replace the list, while onLoadMore appends;
                // neither uses nextPageIndex, so the page sent is whatever refresh.PageIndex
                // holds.
                data.clear();
				doGetRechargeList();
			}

			@Override
			public void onLoadMore(int nextPageIndex) {
				doGetRechargeList();
			}
		});

		((UserRechargeActivity) getActivity()).showDialog("正在获取充值列表，请稍候");
		this.doGetRechargeList();
	}

	public void doGetRechargeList() {
		// Without a network, no request is made and only the refresh spinner is stopped.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
                // Maps the tab to the server type: tab 1 sends type 1 and tab 2 sends type 3.
                switch (currentIndex) {
                case 1:
                    param.put("type", 1);
                    break;
                case 2:
                    param.put("type", 3);
                    break;
                default:
                    break;
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(getActivity(), "https://api.example/API/profile/rechargeList", param,
					"application/json", new HttpResponseHandler(getActivity(), true) {

						@Override
                        public void onSuccess(int i, Header[] headers, String s) {
							super.onSuccess(i, headers, s);

							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<RechargeEntity>>>() {

							}.getType();
							ResultPageEntity rs = gson.fromJson(s, type);
							Message msg = new Message();
                            // Code 0 is a failure carrying the server's message. Code -1 means no
                            // rows: past page 1 it toasts that there is no more data, and on page
                            // 1 it sets the record count to 0. Any other code is a success.
                            if (rs.getCode() == 0) {
                                msg.what = LOAD_FAIL;
                                msg.obj = rs.getMessage();

                            } else if (rs.getCode() == -1) {
                                if (refresh.PageIndex != 1) {
                                    msg.what = LOAD_NO_MORE;
                                    msg.obj = "亲,没数据啦";

                                } else {
                                    refresh.setRecordCount(0);
                                    msg.what = LOAD_NO_DATA;
                                }

                            } else {
                                // The total arrives as a string, for example "37", which sets a
                                // record count of 37; a null or non-numeric total throws
                                // NumberFormatException.
                                int recordCount = Integer.parseInt(rs.getTotal());
                                refresh.setRecordCount(recordCount);

                                List<RechargeEntity> rechargeEntityList = ((List<RechargeEntity>) rs.getData());

                                data.add(rechargeEntityList);
                                data.notifyDataSetChanged();
                            }

							// On success msg.what keeps its default of 0, which matches no case in
							// handler, so nothing is shown.
							handler.sendMessage(msg);

                            if (data.isEmpty()){
                                noRechargeTv.setVisibility(View.VISIBLE);
                            } else {
                                noRechargeTv.setVisibility(View.GONE);
                            }
						}

						@Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Runs after success and failure alike; getActivity() is null once the
							// fragment is detached, so the dialog is closed only while it is still
							// attached.
							refresh.setRefreshComplete();

							if((UserRechargeActivity)getActivity() != null){
								((UserRechargeActivity) getActivity()).closeDialog();
							}
						}

					}, "recharge_list");
		} else {
			refresh.setRefreshComplete();
		}
	}

	/**
	 * A no-arg Handler binds to the looper of the thread that creates the fragment, so the toasts
	 * run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		};
	};
}
