/*
 * Shows one support ticket passed in through the intent extra "ticket": its title, creation time
 * and HTML content, followed by its list of replies loaded from the server. Replies are fetched
 * with the stored token and the ticket id, and the reply dialog posts a new entry with the same
 * pair plus the typed text. Server results and network errors become Messages sent to the handler,
 * which either shows error text or, after a successful reply, rebuilds the list and fetches it
 * again. Tickets with status "6" get no reply button.
 */
package com.evrero.cdn.view.user;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.TicketEntity;
import com.evrero.cdn.entity.TicketLogEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class UserTicketInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for the handler: both failure codes only show msg.obj as a message, and
	 * ADD_SUCCESS triggers a full reload of the log list.
	 */
	private static final int ADD_FAIL = -2;
	private static final int LOAD_FAIL = -1;
	private static final int ADD_SUCCESS = 2;
	private ScrollerContainListView logListView;
	private TextView ticketTitleTv;
	private TextView ticketTimeTv;
	private WebView ticketContentWv;
	private Button logSubmitBtn;
	/**
	 * Replaced by a new adapter on every bindList call, so a reference held across a reload points
	 * at the old adapter.
	 */
	V1Adapter<TicketLogEntity> data = null;
	private ScrollView scroller;
	private Button titleLeftBtn;

	/**
	 * Null until _OnInit reads the intent extra; both network calls read its id.
	 */
	TicketEntity info = null;
	View topView = null;

	@Override
	protected View getTopView() {
		topView = inflater.inflate(R.layout.view_title_ticket_info, null);
		titleLeftBtn = __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_ticket_info, null);
		ticketTitleTv = __.get(centerView, R.id.tv_ticket_title);
		ticketTimeTv = __.get(centerView, R.id.tv_ticket_time);
		ticketContentWv = __.get(centerView, R.id.webview);
		logListView = __.get(centerView, R.id.log_list);
		logSubmitBtn = __.get(centerView, R.id.btn_log_submit);
		logSubmitBtn.setOnClickListener(this);
		scroller = __.get(centerView, R.id.scroller);

		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// Without a ticket there is nothing to show, so the screen closes instead of filling the
		// views.
		info = (TicketEntity) getIntent().getSerializableExtra("ticket");
		
		if(info==null){
			finish();
		}else{
			ticketTitleTv.setText(info.getTitle());
			ticketTimeTv.setText(info.getCreated());
			// webview
			showWebView(info.getContent());
			// Status "6" hides the reply button and any other status shows it;
			// onWindowFocusChanged repeats the same test to decide on the bottom padding.
			if (info.getStatus().equals("6")) {
				logSubmitBtn.setVisibility(View.GONE);
			} else {
				logSubmitBtn.setVisibility(View.VISIBLE);
			}
			bindList();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {///定制scrollview padding 到底部
		// Padding is added only while the reply button is visible; for example a 120 px button
		// gives 130 px of bottom padding, so the last part of the scroll content can move clear of
		// the button.
		if (hasFocus && !info.getStatus().equals("6")) {
			scroller.setPadding(0, 0, 0, logSubmitBtn.getHeight() + 10);   //底部工具条高度
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showWebView(String data) {
		// 加载需要显示的网页
		ticketContentWv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

		// 设置Web视图
		ticketContentWv.setWebViewClient(new webViewClient());

		// The content comes from a string with no base URL, and the client set above keeps tapped
		// links inside this view. Of the two cache-mode calls below, the later one, LOAD_NO_CACHE,
		// is the one left in effect.
		WebSettings webSettings = ticketContentWv.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);// 设置WebView属性,运行执行js脚本

		// 优先使用缓存:
		ticketContentWv.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// 不使用缓存:
		ticketContentWv.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * Loads each requested URL in the same WebView and returns true so the link is not handed to
	 * another app; the page start and finish hooks only call the defaults.
	 */
	class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_log_submit:
			final CloudDialog popLogDialog = DialogUtil.createDialog(this, DialogUtil.POP_SUBMIT_DIALOG);
			popLogDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					String content = popLogDialog.getContentEd().getText().toString().trim();
					// Blank or whitespace-only replies are rejected with a message and nothing is
					// sent.
					if(TextUtils.isEmpty(content)){
						UtilHelper.MessageShow("\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
					}else{
						doAddTicketLog(content);// 增加工单新日志
					}
				}
			});
			// Places the dialog just below the title area: the y offset is the top view height
			// plus the title bar height, the width is the full window, and the height is the
			// window height minus that offset. For a 1920 px window, a 150 px top view and a 60 px
			// title bar this gives y 210 and height 1710.
			popLogDialog.setLocationDialog(Gravity.TOP, 0, topView.getHeight()+Utils.getTitleBarHeight(this), Utils.getWindowsWidth(this), Utils.getWindowsHeight(this)-topView.getHeight()-Utils.getTitleBarHeight(this), 1.0F);
			popLogDialog.setDialogAnim(R.style.dialogWindowAnim);
			popLogDialog.show();
			break;
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Handler() binds to the looper of the thread that builds it, which for this field is the
	 * activity's thread, so handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
			case ADD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case ADD_SUCCESS:
				// Empties the current adapter before bindList replaces it and fetches the whole
				// log again, so the new reply appears together with the older ones.
				data.clear();
				bindList();
				break;
			}
		}
	};

	/**
	 * Builds a fresh adapter, binds it to the log list and fills each row with user, time and
	 * content, then starts the fetch; rows appear only after doLogList adds data.
	 */
	private void bindList() {
		data = new V1Adapter<TicketLogEntity>(CurrContext,
				R.layout.item_ticket_log_list);
		data.bindTo(logListView);
		data.bindListener(new V1Adapter.V1AdapterListener<TicketLogEntity>() {
			@Override
			public void Item_View(ViewHolder view, TicketLogEntity src, int position) {
				data.viewBinding.set(view.convertView, src);
				view.setText(R.id.tv_log_user, src.getUsername());
				view.setText(R.id.tv_log_time, src.getCreated());
				view.setText(R.id.tv_log_content, src.getContent());
			}
			@Override
			public void Item_Click(ViewHolder view, final TicketLogEntity src, int position) {

			}
		});
		// 网络数据绑定
		doLogList();
	}

	/**
	 * Does nothing when no network is reported. Otherwise shows a loading dialog and posts the
	 * token and ticket id; a JSONException while building the body is only printed and the request
	 * still goes out.
	 */
	private void doLogList() {
		// 判断网络
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("tid", info.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.post(CurrContext, "https://api3.cdn-service.example/API/profile/ticketsLogList", param,
					"application/json", new HttpResponseHandler(CurrContext,
							true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<TicketLogEntity>>>() {
							}.getType();
							ResultEntity<List<TicketLogEntity>> rs = gson
									.fromJson(response, type);
							Message msg = new Message();
							// A code of 0 means failure and its message goes to the handler; any
							// other code counts as success and the returned list is appended to
							// the adapter, which is then told to refresh.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
								handler.sendMessage(msg);
							} else {
								List<TicketLogEntity> ticketLogEntityList = rs
										.getData();
								data.add(ticketLogEntityList);
								data.notifyDataSetChanged();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Runs after success and failure alike, so the loading dialog is
							// closed either way.
							closeDialog();
						}
					});
		}
	}

	/**
	 * Same request shape as doLogList with the reply text added. On success the handler reloads
	 * the list; on code 0 or a network failure it shows a message.
	 */
	public void doAddTicketLog(String content) {
		// 判断网络
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("\u6b63\u5728\u63d0\u4ea4\uff0c\u8bf7\u7a0d\u5019");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("tid", info.getId());
				param.put("content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.post(CurrContext, "https://api3.cdn-service.example/API/profile/ticketsLogAdd", param,
					"application/json", new HttpResponseHandler(CurrContext,
							true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							// Parsed against the raw ResultEntity class because only the code and
							// message are read here.
							ResultEntity<?> rs = gson
									.fromJson(response, ResultEntity.class);
							Message msg = new Message();
							if (rs.getCode() == 0) {
								msg.what = ADD_FAIL;
							} else {
								msg.what = ADD_SUCCESS;
							}
							// Set for both outcomes, but only the failure branch of the handler
							// displays it.
							msg.obj = rs.getMessage();
							handler.sendMessage(msg);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable throwable) {
							Message msg = new Message();
							msg.what = ADD_FAIL;
							msg.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							closeDialog();
						}
					});
		}
	}
}
