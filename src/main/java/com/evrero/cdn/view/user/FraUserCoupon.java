/*
 * Shows the user's coupons in a paged pull-to-refresh list, optionally filtered by status, and
 * lets the user activate a coupon that is not yet active. onActivityCreated reads the filter from
 * the arguments, finds the views and calls bindList, which builds the adapter, wires the refresh
 * events and fetches the first page through doGetCouponList. The HTTP callbacks report results by
 * posting Messages to handler, which shows their text; after a successful activation, handler
 * discards the list and loads it again from page 1. The fragment must be hosted by
 * UserCouponActivity, since progress dialogs are shown through a cast to it.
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
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.CouponEntity;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class FraUserCoupon extends BaseFragmentV3 {

	// Codes carried in Message.what from the HTTP callbacks to handler. A page that loads items
	// sends a Message whose what stays 0, which matches no case, so nothing is shown for it.
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	private static final int ACTIVE_SUCCESS = 4;
	private static final int LOAD_FAIL = -1;

	private View mView = null;

	PullToRefreshView refresh = null;
	V1Adapter<CouponEntity> data = null;
	// timeFormat parses the server's created and endtime strings, and dateFormat rewrites them
	// without the time so each row shows a start-end date range.
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	
	private TextView noCashTv;
	private ScrollerContainListView couponListGv;

	// 0 means no status filter; any other value n requests server status n - 1, so an index of 2
	// asks for status 1.
	private int currentIndex = 0;
	
	public FraUserCoupon() {
	}

	// Stores the index in the arguments as well as the field, because a re-created fragment is
	// built with the no-arg constructor and only gets the value back through onActivityCreated.
	public FraUserCoupon(int currentIndex) {
		super();
		this.currentIndex = currentIndex;
		Bundle args = new Bundle();
		args.putInt("currentIndex", currentIndex);
		setArguments(args);
	}

	@Override
	protected View initView() {
		mView = this.inflaterBase.inflate(R.layout.fra_user_coupon, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments set by the int constructor; getArguments() returns null when the
		// fragment was built without them.
		currentIndex = getArguments().getInt("currentIndex");
		noCashTv = ((TextView) mView.findViewById(R.id.tv_no_cash));
		couponListGv = (ScrollerContainListView) mView.findViewById(R.id.coupon_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		bindList();
	}
	
	// Handler() binds to the looper of the thread that creates the fragment, so handleMessage runs
	// on that thread.
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// Cancels requests tagged coupon_list so a page still in flight cannot land in the
			// list being rebuilt, then resets paging to page 1 before reloading.
			case ACTIVE_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				HttpUtil.getClient().cancelRequestsByTAG("coupon_list", false);
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				// getActivity() is null once the fragment is detached, and in that case the list
				// is not rebuilt.
				if (((UserCouponActivity) getActivity()) != null) {
					bindList();
				}
				break;
			}
		}
	};

	// Each call creates a new adapter and binds it to the list view, replacing the previous one.
	// It also re-registers the refresh events and starts loading.
	public void bindList() {
		data = new V1Adapter<CouponEntity>(getActivity(), R.layout.item_coupon_list);
		data.bindTo(couponListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<CouponEntity>() {

			@Override
			public void Item_Click(final ViewHolder view, final CouponEntity src, int position) {
				// Only coupons with status 0 react to a tap. parseInt throws NumberFormatException
				// if the status is not numeric.
				if (Integer.parseInt(src.getStatus()) == 0) {
					CloudDialog coupondialog = com.evrero.cdn.widget.dialog.DialogUtil.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
					coupondialog.setTitle("代金券激活");
					coupondialog.setContent("确认要激活使用该代金券么？");
					coupondialog.setPositiveButton("", new CloudDialog.DialogCallback() {
						@Override
						public void perform() {
							// The activation request is sent only when the user confirms the
							// dialog.
							doActiveCoupon(src.getCouponid());
						}
					});
					coupondialog.show();

				}
			}

			@Override
			public void Item_View(ViewHolder view, CouponEntity src, int position) {
				data.viewBinding.set(view.convertView, src);

				view.setText(R.id.tv_coupon_price, src.getPrice());
				// Statuses 3 and 4 use the overdue background and white text. Any value outside
				// 0-4 changes neither colors nor backgrounds, so the row keeps whatever its reused
				// view had.
				switch (Integer.parseInt(src.getStatus())) {
				case 0:
					// 未激活
					((TextView) view.get(R.id.tv_coupon_price)).setTextColor(getResources().getColor(R.color.coupon_active));
					((TextView) view.get(R.id.tv_coupon_label)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_cat_label)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_rmb)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_time)).setTextColor(getResources().getColor(R.color.bg_black));

					view.get(R.id.rel_coupon).setBackgroundResource(R.drawable.cpbg_cash_coupon);
					view.get(R.id.iv_coupon).setBackgroundResource(R.drawable.cp_unused);
					break;
				case 1:
					// 已激活
					((TextView) view.get(R.id.tv_coupon_price)).setTextColor(getResources().getColor(R.color.coupon_active));
					((TextView) view.get(R.id.tv_coupon_label)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_cat_label)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_rmb)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_time)).setTextColor(getResources().getColor(R.color.bg_black));

					view.get(R.id.rel_coupon).setBackgroundResource(R.drawable.cpbg_cash_coupon);
					view.get(R.id.iv_coupon).setBackgroundResource(R.drawable.cp_activate);
					break;
				case 2:
					// 已使用
					((TextView) view.get(R.id.tv_coupon_price)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_label)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_cat_label)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_rmb)).setTextColor(getResources().getColor(R.color.bg_black));
					((TextView) view.get(R.id.tv_coupon_time)).setTextColor(getResources().getColor(R.color.bg_black));

					view.get(R.id.rel_coupon).setBackgroundResource(R.drawable.cpbg_cash_coupon);
					view.get(R.id.iv_coupon).setBackgroundResource(R.drawable.cp_used);
					break;
				case 3:
					view.get(R.id.rel_coupon).setBackgroundResource(R.drawable.cpbg_cash_coupon_overdue);
					view.get(R.id.iv_coupon).setBackgroundResource(R.drawable.cp_invalid);
					((TextView) view.get(R.id.tv_coupon_price)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_label)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_cat_label)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_rmb)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_time)).setTextColor(getResources().getColor(R.color.white));
					break;
				case 4:
					view.get(R.id.rel_coupon).setBackgroundResource(R.drawable.cpbg_cash_coupon_overdue);
					view.get(R.id.iv_coupon).setBackgroundResource(R.drawable.cp_overdue);
					((TextView) view.get(R.id.tv_coupon_price)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_label)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_cat_label)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_rmb)).setTextColor(getResources().getColor(R.color.white));
					((TextView) view.get(R.id.tv_coupon_time)).setTextColor(getResources().getColor(R.color.white));
					break;
				}
				// Both strings must match timeFormat. If either fails to parse, the time text is
				// left as it was and only the stack trace is printed.
				try {
					Date dateStart = timeFormat.parse(src.getCreated());
					String sStart = dateFormat.format(dateStart);
					Date dateEnd = timeFormat.parse(src.getEndtime());
					String sEnd = dateFormat.format(dateEnd);
					view.setText(R.id.tv_coupon_time, new StringBuilder(String.valueOf(sStart)).append("-").append(sEnd).toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		// Sent to the server as limit, so each page asks for 15 coupons.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A refresh clears the adapter first so the reloaded page replaces the old items,
				// while load-more appends. Neither uses its pageIndex argument, because the
				// request reads refresh.PageIndex.
				data.clear();
				doGetCouponList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetCouponList();
			}
		});
		doGetCouponList();
	}

	public void doGetCouponList() {
		// When no network is available, only the refresh indicator is stopped, so a pull does not
		// spin forever.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((UserCouponActivity) getActivity()).showDialog("正在获取代金券列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				if (currentIndex != 0) {
					param.put("status", currentIndex - 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The coupon_list tag is what lets handler cancel this request after an activation.
			HttpUtil.postWithTag(getActivity(), "https://api.cdnportal.example/API/profile/couponList", param, "application/json", new HttpResponseHandler(getActivity(), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<CouponEntity>>>() {
					}.getType();
					ResultPageEntity<List<CouponEntity>> rs = gson.fromJson(content, type);
					Message msg = new Message();
					// Code 0 is a failure that shows the server's message. Code -1 means there is
					// nothing more after the first page, or no coupons at all on page 1, where the
					// record count is set to 0. Any other code parses total with parseInt and
					// appends the page's items.
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					} else if (-1 == rs.getCode()) {
						if (refresh.PageIndex != 1) {
							msg.what = LOAD_NO_MORE;
							msg.obj = "亲,没数据啦";
						} else {
							refresh.setRecordCount(0);
							msg.what = LOAD_NO_DATA;
						}
					} else {
						refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
						List<CouponEntity> couponEntityList = rs.getData();
						data.add(couponEntityList);
						data.notifyDataSetChanged();
					}
					// Sent in every branch, including the item branch where what is 0.
					handler.sendMessage(msg);
					// Shows the empty-state text whenever the adapter holds no items after this
					// response, including after a failure on page 1.
					if (data.isEmpty()) {
						noCashTv.setVisibility(View.VISIBLE);
					} else {
						noCashTv.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					// Stops the refresh indicator. The dialog is closed only if the fragment is
					// still attached, since the cast would act on null otherwise.
					refresh.setRefreshComplete();
					if (((UserCouponActivity) getActivity()) != null) {
						((UserCouponActivity) getActivity()).closeDialog();
					}
				}
			}, "coupon_list");
		} else {
			refresh.setRefreshComplete();
		}
	}

	// Unlike the list request, this post carries no tag. When offline, nothing happens and no
	// dialog is shown.
	private void doActiveCoupon(String couponId) {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((UserCouponActivity) getActivity()).showDialog("正在激活，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("couponid", couponId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.cdnportal.example/API/profile/couponExchange", param, "application/json", new HttpResponseHandler(getActivity(), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					Gson gson = new Gson();
					// Only code 0 counts as failure, so every other code is treated as a
					// successful activation, which triggers a full list reload through
					// ACTIVE_SUCCESS.
					ResultEntity<?> rs = gson.fromJson(content, ResultEntity.class);
					Message msg = new Message();
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					} else {
						msg.what = ACTIVE_SUCCESS;
						msg.obj = "激活成功";
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					// Closes the progress dialog opened for the activation, but only while the
					// fragment is still attached.
					if (((UserCouponActivity) getActivity()) != null) {
						((UserCouponActivity) getActivity()).closeDialog();
					}
				}
			});
		}
	}

}
