/*
 * Opens the share demo's popup panel and taps each target, collecting what the share classes
 * report through one listener as done, failed or cancelled lines. QQ answers are set through
 * Tencent. WeChat answers are set through WXAPIFactory and come back when WXEntryActivity is
 * started with the intent the share launched. Weibo answers come back through WBShareActivity's
 * errCode and errMsg extras. Manager and WeiXin keep static instances, so the WeChat test clears
 * them first so that it works against the current application.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.evrero.app.wxapi.WXEntryActivity;
import com.evrero.cdn.AppSession;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import Fast.API.Share.Manager;
import Fast.API.Share.ShareAPI;
import Fast.API.Share.ShareAPIListener;
import Fast.API.Share.SinaWeibo;
import Fast.API.Share.WeiXin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The share demo's panel and its targets; the QQ, WeChat and Weibo clients are stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class test__API_ShareTest {
	/**
	 * Each callback appends one line with the target's toString, so a single list shows the order
	 * of outcomes.
	 */
	private final List<String> results = new ArrayList<String>();
	private final ShareAPIListener listener = new ShareAPIListener() {
		@Override
		public void onSuccess(ShareAPI api) {
			results.add("done " + api);
		}

		@Override
		public void onFail(ShareAPI api, String error) {
			results.add("failed " + api + ": " + error);
		}

		@Override
		public void onCancel(ShareAPI api) {
			results.add("cancelled " + api);
		}
	};

	@Test
	public void panelSharesToEachTargetAndCopiesTheLink() {
		Activity a = Robolectric.buildActivity(test__API_Share.class).setup().get();
		// The share button is found by its tag; clicking it opens a PopupWindow whose content view
		// is the panel.
		a.getWindow().getDecorView().findViewWithTag("分享").performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View panel = popup.getContentView();
		// Set after the panel opens, on the Manager instance for this activity.
		Manager.getInstance(a).setShareAPIListener(listener);

		// With this answer set, the first QQ share ends as done and the QQ space share as
		// cancelled, as the result list below shows.
		Tencent.setAnswer("{\"ret\":0}");
		tap(panel, "QQ好友");
		assertEquals("正在分享到QQ好友", ShadowToast.getTextOfLatestToast());
		tap(panel, "QQ空间"); // the QQ client stand-in: no answer = cancelled
		assertEquals("正在分享到QQ空间", ShadowToast.getTextOfLatestToast());
		tap(panel, "微信好友");
		assertEquals("正在分享到微信好友", ShadowToast.getTextOfLatestToast());
		tap(panel, "微信朋友圈");
		tap(panel, "新浪微博");
		assertEquals("正在分享到新浪微博", ShadowToast.getTextOfLatestToast());
		// Both WeChat targets fail because no client is marked installed, and Weibo fails for lack
		// of its client; each failure carries that message as its error.
		assertEquals("[done QQ, cancelled QQ, failed WeiXin: 您还未安装微信客户端, failed WeiXin: 您还未安装微信客户端, "
				+ "failed SinaWeiBo: 您还未安装新浪微博客户端]", results.toString());

		tap(panel, "复制链接");
		assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy link puts the share URL on the system clipboard as the first item of the primary
		// clip.
		assertEquals("http://www.baidu.com", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// The panel's R.id.button1 closes the popup.
		panel.findViewById(R.id.button1).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void weiboAnswerComesBackThroughWBShareActivity() {
		Activity a = Robolectric.buildActivity(test__API_Share.class).setup().get();
		SinaWeibo.getInstance(a).setShareAPIListener(listener);
		// errCode 0 reports done and finishes the activity; errCode 2 reports failed with errMsg
		// as the error.
		Intent done = new Intent(a, WBShareActivity.class).putExtra("errCode", 0);
		assertTrue(Robolectric.buildActivity(WBShareActivity.class, done).setup().get().isFinishing());
		Intent failed = new Intent(a, WBShareActivity.class).putExtra("errCode", 2).putExtra("errMsg", "auth");
		Robolectric.buildActivity(WBShareActivity.class, failed).setup();
		assertEquals("[done SinaWeiBo, failed SinaWeiBo: auth]", results.toString());
	}

	@Test
	public void wechatShareAnswersReachTheListener() throws Exception {
		// the share singletons would keep an earlier test's application, which WeChat's answer would start in
		ReflectionHelpers.setStaticField(Manager.class, "instance", null);
		ReflectionHelpers.setStaticField(WeiXin.class, "instance", null);
		Activity a = Robolectric.buildActivity(test__API_Share.class).setup().get();
		a.getWindow().getDecorView().findViewWithTag("分享").performClick();
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Manager.getInstance(a).setShareAPIListener(listener);
		WXAPIFactory.setInstalled(true);
		try {
			// ERR_OK is reported as done and ERR_USER_CANCEL as cancelled.
			wechatAnswers(panel, "微信好友", BaseResp.ErrCode.ERR_OK);
			wechatAnswers(panel, "微信朋友圈", BaseResp.ErrCode.ERR_USER_CANCEL);
		} finally {
			WXAPIFactory.setInstalled(false);
		}
		assertEquals("[done WeiXin, cancelled WeiXin]", results.toString());
	}

	/** Shares to a WeChat target; WeChat answers with this code through the app's entry activity. */
	private static void wechatAnswers(View panel, String target, int errCode) throws Exception {
		SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
		answer.errCode = errCode;
		WXAPIFactory.setAnswer(answer);
		tap(panel, target);
		Intent[] entry = new Intent[1];
		// The share may start WXEntryActivity only after the tap returns, so the wait polls until
		// an intent is started; the one-slot array lets the lambda store it.
		AppSession.waitFor(() -> (entry[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		AppSession.start(WXEntryActivity.class, entry[0]);
	}

	/** Taps a share target and lets the client stand-ins answer. */
	private static void tap(View panel, String target) {
		panel.findViewWithTag(target).performClick();
		// Idling the main looper lets answers posted after the click arrive before the caller
		// reads toasts or results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
