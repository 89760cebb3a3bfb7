/*
 * Shows a web page in a WebView, taking the URL and the title-bar text from the launching intent's
 * "url" and "title" extras; the left title button closes the screen.
 */
package com.evrero.cdn.view.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;

/**
 * webview
 */
@SuppressLint("InflateParams")
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webview;
	private TextView titleContent;
	/**
	 * Holds the caller's title, which the title callback reads later on.
	 */
	String titles = "";

	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_webview, null);
		titleContent = __.get(view, R.id.title_content);
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_webview, null);
		webview = __.get(view, R.id.webview);
		return view;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		titles = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		titleContent.setText(titles);
		showWebView(webview, url);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A title from the caller always wins; only when it is null or empty is the text
				// replaced by the title the loaded page reports.
				if (TextUtils.isEmpty(titles)) {
					titleContent.setText(title);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		}
	}
}
