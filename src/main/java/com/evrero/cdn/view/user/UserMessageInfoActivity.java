/*
 * Shows one message passed in as the serializable extra "message": its title in the title bar and
 * header, its creation time, and its HTML content in a WebView. If the extra is missing, the
 * screen finishes. For a message whose status is "1", it posts the token, id and rid to the
 * messagesStatus endpoint, and the reply handler only forwards to its parent. Links tapped in the
 * content open inside the same WebView.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.MessageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
public class UserMessageInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private Button titleLeftBtn;
	private TextView titleContent,messageTitleTv,messageTimeTv;
	private WebView messageContentWv;
	@Override
	protected View getTopView() {
		View topView = inflater
				.inflate(R.layout.view_title_message_info, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleContent=(TextView) __.get(topView, R.id.title_content);
		return topView;
	}
	@Override
	protected void _OnInit() {
		super._OnInit();
		// The header views and the WebView used below are assigned in getCenterView and are null
		// until it has run.
		MessageEntity message=(MessageEntity) getIntent().getSerializableExtra("message");
		if(message==null){
			this.finish();
		}else{
			titleContent.setText(message.getTitle());
			messageTitleTv.setText(message.getTitle());
			messageTimeTv.setText(message.getCreated());
			messageTitleTv.setText(message.getTitle());
			showWebView(message.getContent());
			//判断是否已阅读
			if(message.getStatus().equals("1")){
				// Only status "1" triggers the request; any other value skips it.
				doMessageStatus(message);
			}
		}
	}
	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_message_info, null);
				messageTitleTv=(TextView) __.get(centerView, R.id.tv_message_title);
				messageTimeTv=(TextView) __.get(centerView, R.id.tv_message_time);
				messageContentWv=(WebView) __.get(centerView, R.id.webview);
		return centerView;
	}
	/**
	 * 已读
	 */
	private void doMessageStatus(MessageEntity message) {
		// With no network the request is skipped, and nothing in this class sends it again later.
		if(Utils.isNetworkAvailable(CurrContext, false)){
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("id", message.getId());
				param.put("rid", message.getRid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.cdnvendor.example/API/profile/messagesStatus", param,
					"application/json", new HttpResponseHandler(CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
						}
					});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	public void showWebView(String data)
	{
		messageContentWv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		// Returning true after loadUrl keeps each followed link inside this WebView rather than
		// handing it to another app.
		messageContentWv.setWebViewClient(new WebViewClient(){  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url){   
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
		  
		});  
		WebSettings webSettings = messageContentWv.getSettings(); 
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true); 
		messageContentWv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//如果缓存可用，使用缓存,否则使用网络
		// This second setCacheMode call replaces the first, so LOAD_NO_CACHE is the mode in
		// effect.
		messageContentWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
	} 
}
