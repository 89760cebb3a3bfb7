/*
 * Lists the A records of the domain given by "did", page by page, and lets the user pick one for
 * the strategy form. doGetRecordlList posts the page index and size from the PullToRefreshView. A
 * pull-to-refresh clears the adapter before loading, so rows are replaced, while load-more
 * appends. Tapping a row's operation view returns result code 10 with the subdomain and the full
 * name, then closes the screen.
 */
package com.evrero.cdn.view.console.dns;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsRecordEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析策略 - 选择域名记录
 */
@SuppressLint("InflateParams")
public class DnsStyRecordSelectActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The handler shows text only for LOAD_FAIL and LOAD_NO_MORE; LOAD_NO_DATA shows nothing, and
	 * the empty label covers that case.
	 */
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	private static final int LOAD_FAIL = -1;
	private TextView noRecordTv;
	private ScrollerContainListView recordListGv;
	PullToRefreshView refresh = null;
	V1Adapter<DnsRecordEntity> data = null;
	/** 域名记录DID */
	private int did = 0;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				// 没有更多数据
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_sty_record_select,
				null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);// 返回
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_dns_sty_add_record_select, null);
		noRecordTv = (TextView) __.get(centerView, R.id.tv_no_record);
		// 记录列表
		recordListGv = (ScrollerContainListView) __.get(centerView,
				R.id.record_list);
		// 下拉刷新
		refresh = (PullToRefreshView) __.get(centerView,
				R.id.pullToRefreshView1);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		did = getIntent().getIntExtra("did", 0);
		// Without a domain id the list can't be requested, so the screen closes.
		if (did == 0) {
			finish();
		} else {
			bindList();
		}
	}

	/**
	 * 数据绑定
	 */
	public void bindList() {
		data = new V1Adapter<DnsRecordEntity>(CurrContext,
				R.layout.item_sty_record_select_list);
		data.bindTo(recordListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<DnsRecordEntity>() {

			@Override
			public void Item_View(ViewHolder view, final DnsRecordEntity src,
					int position) {
				// Each row shows "subdomain.domainname", the same string returned as "domain".
				view.setText(R.id.tv_record_name,
						src.getSubdomain() + "." + src.getDomainname());
				View.OnClickListener oper = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("subdomain", src.getSubdomain());
						data.putExtra("domain", src.getSubdomain() + "."
								+ src.getDomainname());
						// Result code 10 is the value the edit screen's _OnActivityResult looks
						// for.
						setResult(10, data);
						finish();
					}
				};
				// Only the operation view returns a choice; Item_Click is empty, so tapping
				// elsewhere on a row does nothing.
				view.get(R.id.tv_oper).setOnClickListener(oper);
			}

			@Override
			public void Item_Click(ViewHolder view, DnsRecordEntity src,
					int position) {

			}
		});

		// 15 rows per page, also sent as "limit".
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int page) {
				// Clearing first makes a refresh replace the rows instead of appending duplicates.
				data.clear();
				doGetRecordlList();
			}

			@Override
			public void onLoadMore(int page) {
				doGetRecordlList();
			}
		});
		doGetRecordlList();
	}

	/**
	 * 获取域名记录列表
	 */
	private void doGetRecordlList() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在获取记录列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("did", did);
				// Only A records are requested.
				param.put("recordtype", "A");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.example/API/dns/recordList";
			HttpUtil.postWithTag(CurrContext, url, param, "application/json",
					new HttpResponseHandler(CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<DnsRecordEntity>>>() {
							}.getType();
							ResultPageEntity<?> rs = gson.fromJson(content,
									type);
							Message msg = new Message();
							// Code 0 shows the server message and -1 sets the count to 0. On a
							// page after the first that the view already reports as last, nothing
							// is appended. Otherwise the total is stored and the rows appended;
							// for example, a total of "32" with 15 per page sets a count of 32.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else if (refresh.PageIndex != 1
									&& refresh.isPageLast()) {
								msg.what = LOAD_NO_MORE;
								msg.obj = "亲,没数据啦";
							} else {
								// A missing total is stored as 0 rather than parsed.
								if (rs.getTotal() != null) {
									refresh.setRecordCount(Integer.parseInt(rs
											.getTotal()));
								} else {
									refresh.setRecordCount(0);
								}
								@SuppressWarnings("unchecked")
								List<DnsRecordEntity> entityList = (List<DnsRecordEntity>) rs
										.getData();
								data.add(entityList);
								data.notifyDataSetChanged();
							}
							// Sent in every branch; on success "what" stays 0, which the handler
							// ignores.
							handler.sendMessage(msg);
							// Decided from the adapter contents, so earlier pages keep the empty
							// label hidden even if this page failed.
							if (data.isEmpty()) {
								noRecordTv.setVisibility(View.VISIBLE);
							} else {
								noRecordTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Runs after either outcome, stopping the pull indicator and closing
							// the progress dialog.
							refresh.setRefreshComplete();
							closeDialog();
						}

					}, "record_list");
		} else {
			// With no network no request is made, so the indicator is stopped here.
			refresh.setRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// No result is set, so the edit screen gets no data and makes no change.
			finish();
			break;
		default:
			break;
		}
	}

}
