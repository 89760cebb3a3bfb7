/*
 * Shows the URLs of one refresh record, passed as the serializable extra "refresh", and lets the
 * user resubmit it by id. _OnInit closes the screen when the record is missing; otherwise it binds
 * the adapter and fills it with the record's URLs. The right title button posts the token and
 * record id. Success sends REFRESH_FINISH to handler, which closes the dialog and reports the
 * submission; failure closes the dialog and shows the error directly in the callback.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.evrero.app.R;
import com.evrero.cdn.entity.RefreshEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CdnRefreshInfoActivity extends BaseActivity implements View.OnClickListener {

	// 基础属性
	private final static int REFRESH_FINISH = 4;
	//UI
	private ListView urlsLv;

	//Data
	private V1Adapter<String> data;

	/**
	 * Set in _OnInit; doRefreshAgain reads its id, so it depends on a record having been passed.
	 */
	RefreshEntity refreshEntity = null;

	// Handler

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_FINISH:
				closeDialog();
				UtilHelper.MessageShow("刷新已提交");
				break;
			}
		};
	};

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_refresh_info, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_cdn_refresh_info, null);
		urlsLv = (ListView) __.get(centerView, R.id.lv_url);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// 获取传递过来的刷新记录
		refreshEntity = (RefreshEntity) getIntent().getSerializableExtra("refresh");
		// finish() does not end this method, so the else branch is what keeps the list code from
		// running on a null record.
		if (refreshEntity == null) {
			finish();
		}else{
			// bindList must come first, because it creates the adapter that the next line fills.
			bindList();
			data.add(refreshEntity.getUrls());
			data.notifyDataSetChanged();
		}
	}

	private void bindList() {
		data = new V1Adapter<String>(CurrContext, R.layout.item_refresh_url_list);
		data.bindTo(urlsLv);
		data.bindListener(new V1Adapter.V1AdapterListener<String>() {

			@Override
			public void Item_Click(ViewHolder view, String src, int position) {
				
			}

			@Override
			public void Item_View(ViewHolder view, String src, int position) {
				view.setText(R.id.tv_name, src);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// 返回按钮
			finish();
			break;

		case R.id.title_right_btn:
			// 右边视图按钮
			doRefreshAgain();
			break;
		}
	}

	/**
	 * 重新提交刷新
	 */
	private void doRefreshAgain() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在提交，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("id", refreshEntity.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.console.example/API/cdn/refreshById", param, "application/json",
					new HttpResponseHandler(CurrContext, true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							// The response body is not read; any call that reaches onSuccess is
							// reported as submitted.
							handler.sendEmptyMessage(REFRESH_FINISH);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							closeDialog();
							UtilHelper.MessageShow("网络异常，请稍候再试");
						}
					});
		}
	}
}
