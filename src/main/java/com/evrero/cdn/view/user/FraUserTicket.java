/*
 * Shows the user's tickets, optionally filtered by status, in a pull-to-refresh list inside a host
 * UserTicketActivity that supplies the loading dialog and the status labels. The server returns
 * the whole list in a single request, so paging is set up only to satisfy PullToRefreshView.
 * Tapping a row opens UserTicketInfoActivity with that ticket as an extra. onActivityResult
 * rebuilds the list from scratch by calling bindList again.
 */
package com.evrero.cdn.view.user;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.TicketEntity;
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

public class FraUserTicket extends Fragment {
	/**
	 * Message codes for handler; LOAD_NO_DATA has no case there, so an empty result is shown only
	 * by the empty-ticket label.
	 */
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;

	private View mView = null;
	PullToRefreshView refresh = null;
    V1Adapter<TicketEntity> data = null;

	private TextView noTicketTv;
	private ScrollerContainListView ticketListGv;

	private int currentIndex = 0;

	public FraUserTicket() {
	}

	/**
	 * The index goes into the arguments so that onActivityCreated, which reads it from there,
	 * still finds it after the fragment is re-created.
	 */
	public FraUserTicket(int index) {
		this.currentIndex = index;
		Bundle args = new Bundle();
		args.putInt("currentIndex", index);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_user_ticket, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments to have been set, as the index constructor does; otherwise
		// getArguments() is null.
		currentIndex = getArguments().getInt("currentIndex");
		noTicketTv = (TextView) mView.findViewById(R.id.tv_no_ticket);
		ticketListGv = (ScrollerContainListView) mView
				.findViewById(R.id.ticket_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);

		this.bindList();
	}

	private void bindList() {
        data = new V1Adapter<>(getActivity(), R.layout.item_ticket_list);
        data.bindTo(ticketListGv);
        data.bindListener(new V1Adapter.V1AdapterListener<TicketEntity>() {
            // putExtra accepts the ticket only because TicketEntity is Serializable or Parcelable;
            // the detail screen receives it under the key "ticket".
            public void Item_Click(ViewHolder view, TicketEntity src, int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserTicketInfoActivity.class);
                intent.putExtra("ticket", src);
                startActivity(intent);
            }

            @Override
            public void Item_View(ViewHolder view, TicketEntity src, int position) {
                data.viewBinding.set(view.convertView, src);
                view.setText(R.id.tv_ticket_name, src.getTitle());
                // The status string is parsed and used as an index into the host's catalogs list,
                // so "2" shows catalogs.get(2); a non-numeric or out-of-range status throws.
                view.setText(R.id.tv_status, ((UserTicketActivity) getActivity()).catalogs.get(Integer.parseInt(src.getStatus())));
            }
        });

		// The request sends no page or limit: the server returns the whole list at once, so
		// pull-up is off (a load-more would append it all again) and this size is unused.
		refresh.PageSize = 1000;
		refresh.setRefreshFooterShow(false);
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			public void onRefresh(int nextPageIndex) {
                // Clearing makes a refresh replace the rows instead of appending the full list a
                // second time.
                data.clear();
				doGetTicketList();
			}

			public void onLoadMore(int nextPageIndex) {
				doGetTicketList();
			}
		});

		((UserTicketActivity) getActivity()).showDialog("正在获取工单列表，请稍候");
		this.doGetTicketList();
	}

	private void doGetTicketList() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				// Each request is scoped to the stored profile's id, so a missing profile fails
				// with an exception here.
				param.put("uid", DalUtil.getProfile(getActivity()).id);

                // 0: all
				if (currentIndex != 0) {
					// The tab index is sent as the status itself, so tab 2 sends status 2.
					param.put("status", currentIndex);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(getActivity(), "https://api.example/API/profile/ticketsList", param,
					"application/json", new HttpResponseHandler(getActivity(), true) {

						@Override
                        public void onSuccess(int i, Header[] headers, String s) {
							super.onSuccess(i, headers, s);

							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<TicketEntity>>>() {

							}.getType();
							// ResultEntity carries no total, so on success the record count is
							// never updated and only the -1 branch sets it.
							ResultEntity rs = gson.fromJson(s, type);
							Message msg = new Message();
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

                                List<TicketEntity> ticketEntityList = ((List<TicketEntity>) rs.getData());

                                data.add(ticketEntityList);
                                data.notifyDataSetChanged();
                            }

                            // A successful load leaves msg.what at 0, which handler ignores.
                            handler.sendMessage(msg);

                            if (data.isEmpty()){
                                noTicketTv.setVisibility(View.VISIBLE);
                            } else {
                                noTicketTv.setVisibility(View.GONE);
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
							// Runs after both success and failure; the dialog is closed only while
							// an activity is still attached.
							refresh.setRefreshComplete();
							if ((UserTicketActivity) getActivity() != null) {
								((UserTicketActivity) getActivity()).closeDialog();
							}
						}

					}, "ticket_list");
		} else {
			refresh.setRefreshComplete();
		}
	}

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

	/**
	 * bindList builds a new adapter, re-registers the refresh callbacks, shows the dialog and
	 * refetches. Clearing the old adapter first empties the screen until the new data arrives.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		data.clear();
		bindList();
	}
}
