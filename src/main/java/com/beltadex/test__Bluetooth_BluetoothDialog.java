/*
 * Demo screen for Bluetooth printing through BluetoothDialog. One button opens the device dialog,
 * and three others send a fixed string, a drawable bitmap or a snapshot of a web page to the
 * printer. A WebView is loaded during init but kept invisible, so the web-page button has content
 * to capture. Each button fetches the dialog again with BluetoothDialog.getInstance and stores it
 * in bD, so printing goes through whatever instance that call returns.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Bluetooth.BluetoothDialog;
import Fast.Helper.BitmapHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class test__Bluetooth_BluetoothDialog extends BaseActivity {
	
	/**
	 * Shared by all four handlers; each handler overwrites it with the instance returned by
	 * getInstance before using it.
	 */
	BluetoothDialog bD;
	private WebView webview;
	@Override
	protected void _OnInit() {
		
		setContentView(R.layout.test__bluetooth_bluetoothdialog);
		
		__.get("蓝牙打印").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				bD = BluetoothDialog.getInstance(CurrContext);
				bD.show();
				
			}
		});
		
		
		__.get("打印文字").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				bD = BluetoothDialog.getInstance(CurrContext);
				bD.PrintString("beltadex.beltadex.beltadex.beltadex.beltadex");
				
			}
		});
		
		

		__.get("打印图片").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Bitmap photo = BitmapFactory.decodeResource(CurrContext.getResources(), R.drawable.default_pay_001);
				bD = BluetoothDialog.getInstance(CurrContext);
				bD.PrintImage(photo);
				
			}
		});
		
		
		__.get("打印网页").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Renders the invisible webview into a bitmap and prints it as an image, so the
				// printout is whatever page showWebView last loaded into it.
				Bitmap photo = BitmapHelper.createViewBitmap(webview);
				bD = BluetoothDialog.getInstance(CurrContext);
				bD.PrintImage(photo);
				
			}
		});
		
		
		//测试用
		webview = (WebView)findViewById(R.id.webview);
		// The view stays invisible; its only role is to be the source for the web-page printout.
		webview.setVisibility(View.GONE);
		String c = "http://192.168.1.102:8001/GetQR.aspx?RowGuid=696d5504-2296-4ac4-8aa8-f111f39aaw22";
		showWebView(c);
		
	}
	
	
	/**
     * 打开网页 
     * 
     * @param url
     */
    private void showWebView(final String url) {
    	webview.loadUrl(url);
    	webview.setWebViewClient(new WebViewClient(){
	    	@Override
	    	//重写该方法时，用WebView加载页面而不是浏览器了。
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	view.loadUrl(url);
	    	return true;
	    	} 
	    	
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	}
	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap facIcon) {
	    	// onPageStarted and onPageFinished only defer to the base WebViewClient, so the
	    	// overrides add no behaviour of their own.
	    	super.onPageStarted(view, url, facIcon);
	    	}
    	});
    	   WebSettings webSettings = webview.getSettings();
    	   webSettings.setJavaScriptEnabled(true);
    	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
