/*
 * Shows a splash screen and, 2000 ms after init, opens GuidePageActivity if SPHelper reports a
 * first run and MainActivity otherwise. With a valid stored token it also calls loadCommonInfo
 * during the wait. Resume and pause are forwarded to JPush.
 */
package com.evrero.cdn.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.evrero.app.R;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.SPHelper;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {
	private SPHelper sp;

	private static final int REDIRECT = 1;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REDIRECT:
				Intent it = new Intent();
				// sp is read here, so it must be set before the delayed message is sent, as
				// _OnInit does.
				if (sp.getIsFirst()) {
					it.setClass(WelcomeActivity.this, GuidePageActivity.class);
				} else {
					it.setClass(WelcomeActivity.this, MainActivity.class);
				}
				// The splash activity is not finished here.
				startActivity(it);
				break;
			}
		}
	};

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		return null;
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.activity_welcome);
		sp = SPHelper.getInstance(this);
		// The redirect is queued before loadCommonInfo runs, so the 2000 ms delay counts from this
		// point whether or not a token is valid.
		handler.sendEmptyMessageDelayed(REDIRECT, 2000);
		if (DalUtil.isTokenVerify(CurrContext)) {
			loadCommonInfo();
		}
	}

	/**
	 * jpush start
	 */
	@Override
	protected void _OnResume() {
		super._OnResume();
		JPushInterface.onResume(CurrContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(CurrContext);
	}
}
