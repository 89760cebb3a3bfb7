/*
 * Shows the app version and two contact links. Tapping the phone entry starts a call, or opens the
 * dialer as a fallback. Tapping the microblog entry opens the installed app if there is one, or a
 * web page otherwise.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import java.net.URISyntaxException;

/**
 * 关于我们
 */
@SuppressLint("InflateParams")
public class UserAboutUsActivity extends BaseActivity implements View.OnClickListener {
	private Button titleLeftBtn;
	private TextView versionTv;// 当前版本
	private TextView weiboTv;// 微博
	private TextView telTv;// 电话

	@Override
	protected View getTopView() {
		View contentView = inflater.inflate(R.layout.view_title_about, null);
		titleLeftBtn = __.get(contentView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater.inflate(R.layout.activity_about_us, null);
		versionTv = __.get(contentView, R.id.tv_version);
		weiboTv = __.get(contentView, R.id.tv_weibo);
		weiboTv.setOnClickListener(this);
		telTv = __.get(contentView, R.id.tv_tel);
		telTv.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// The label is "v " plus the version name from Utils, so a name of 2.1 shows as "v 2.1".
		versionTv.setText("v "+Utils.getVersionName(CurrContext));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_tel:
			// ACTION_CALL places the call directly. If the system throws SecurityException because
			// the call permission is missing, the same tel: URI goes to ACTION_DIAL, which only
			// opens the dialer with the number filled in.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000000000"));
			try {
				startActivity(intent);
			} catch (SecurityException e) {
				startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
			}
			break;
		case R.id.tv_weibo:
			Intent notificationIntent = null;
			try {
				// When Utils.isAvilible reports the com.sina.weibo package as installed, the
				// intent targets that app's launcher activity; otherwise a VIEW intent opens the
				// profile page over http.
				if (Utils.isAvilible(CurrContext, "com.sina.weibo")) {
					notificationIntent = Intent
							.parseUri(
									"intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;component=com.sina.weibo/.MainTabActivity;end",
									1);
				} else {
					notificationIntent = Intent
							.parseUri(
									"intent://weibo.com/cdnprovider#Intent;scheme=http;action=android.intent.action.VIEW;end",
									1);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			startActivity(notificationIntent);
			break;
		}
	}
}
