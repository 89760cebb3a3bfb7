/*
 * Covers the screen of one existing channel: opening it from a row of CdnActivity, its detail
 * page, and its base-info page, whose edits are saved through title_right_edit_btn. Channels are
 * created on the server first, through addChannel or direct cdn/domainAdd posts. The screen is
 * then started with the channel read from cdn/domainList as the "channel" extra. Pages are reached
 * by tapping a tab by its title and taking the view of the pager's current fragment. Each save is
 * checked twice: by the "更新成功" toast, and by reading the channel back from the server through
 * Gson.
 */
package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.addChannel;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.confirm;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.count;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.find;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.row;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.tap;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.token;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.DomainEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.widget.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** A channel's screen: its detail, the base info form and saving it. */
@RunWith(RobolectricTestRunner.class)
public class CdnChannelInfoActivityTest {
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void aRowOfTheListOpensTheChannelsDetail() throws Exception {
		addChannel(s, "www.detail.example");
		CdnActivity list = Robolectric.buildActivity(CdnActivity.class).setup().get();
		ListView channels = (ListView) list.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(channels) == 1);
		row(channels, 0).findViewById(R.id.rel_instance).performClick();
		// The row tap only records the intent; starting the screen from that intent keeps the
		// extra that the list put in.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CdnChannelInfoActivity.class.getName(), open.getComponent().getClassName());

		CdnChannelInfoActivity a = AppSession.start(CdnChannelInfoActivity.class, open);
		AppSession.settle(100);
		assertEquals("www.detail.example", text(a, R.id.tv_channel));
		assertTrue(text(a, R.id.tv_icp).matches("ICP备\\d{8}号"));
		// The CNAME shown is the channel name with ".cdn.example" appended.
		assertEquals("www.detail.example.cdn.example", text(a, R.id.tv_cname));
		assertEquals("网页加速", text(a, R.id.tv_domain_type));
		assertEquals("IP", text(a, R.id.tv_origin_type));
		// Each origin is shown as ip:port on its own line.
		assertEquals("10.0.0.1:80\n10.0.0.2:8080", text(a, R.id.tv_origin_ip));
		assertEquals("运行中", text(a, R.id.tv_status));
	}

	@Test
	public void baseInfoChangesAreSavedAndShownInTheDetail() throws Exception {
		addChannel(s, "www.base.example");
		CdnChannelInfoActivity a = open(s, 0);
		View base = page(a, "基本信息");
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_right_edit_btn).getVisibility());
		ListView ips = (ListView) base.findViewById(R.id.lv_ip);
		// The base page has one row per origin IP. The rows are filled only after layout, so the
		// test waits for both.
		AppSession.waitFor(() -> ips.getChildCount() == 2);
		assertEquals("10.0.0.1", ((EditText) ips.getChildAt(0).findViewById(R.id.ed_ip)).getText().toString());
		assertEquals("8080", ((EditText) ips.getChildAt(1).findViewById(R.id.ed_port)).getText().toString());
		ips.getChildAt(0).findViewById(R.id.iv_del).performClick();
		AppSession.waitFor(() -> ips.getChildCount() == 1);
		((EditText) ips.getChildAt(0).findViewById(R.id.ed_port)).setText("8443");

		base.findViewById(R.id.rel_network).performClick();
		// Wheel position 2 is the site type shown as "电子商务" and saved as siteinfo.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class).setSeletion(2);
		confirm();
		assertEquals("电子商务", ((TextView) base.findViewById(R.id.tv_network_type)).getText().toString());

		base.findViewById(R.id.rel_remark).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		RemarkActivity remark = AppSession.start(RemarkActivity.class, edit);
		((EditText) remark.findViewById(R.id.ed_remark)).setText("主站");
		remark.findViewById(R.id.title_right_btn).performClick();
		// The remark screen's code and intent are passed back by hand, because Robolectric does
		// not return them between activities.
		shadowOf(a).receiveResult(edit, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		assertEquals("主站", ((TextView) base.findViewById(R.id.tv_remark)).getText().toString());

		a.findViewById(R.id.title_right_edit_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		DomainEntity saved = channels(s).get(0);
		assertEquals("电子商务", saved.getSiteinfo());
		assertEquals("主站", saved.getNote());
		// Gson reads the ip map's numbers as doubles, so port 8443 prints as 8443.0.
		assertEquals("{10.0.0.2=8443.0}", String.valueOf(saved.getIp()));

		// The detail page shows the saved values without the screen being reopened.
		View detail = page(a, "详情");
		assertEquals("10.0.0.2:8443", ((TextView) detail.findViewById(R.id.tv_origin_ip)).getText().toString());
		assertEquals("电子商务", ((TextView) detail.findViewById(R.id.tv_network)).getText().toString());
		assertEquals("主站", ((TextView) detail.findViewById(R.id.tv_remark)).getText().toString());
	}

	@Test
	public void savingWithoutTouchingTheSiteTypeKeepsIt() throws Exception {
		addChannel(s, "www.keep.example");
		// siteinfo is changed on the server only, so the screen opens with "游戏" already set, and a
		// save that never touches the wheel must leave it as it is.
		s.post("cdn/domainUpdate", "{\"token\":\"" + token() + "\",\"id\":" + channels(s).get(0).getId() + ",\"siteinfo\":\"游戏\"}");
		CdnChannelInfoActivity a = open(s, 0);
		page(a, "基本信息");
		a.findViewById(R.id.title_right_edit_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("游戏", channels(s).get(0).getSiteinfo());
	}

	@Test
	public void aBadOriginIpIsMarkedAndNotSaved() throws Exception {
		addChannel(s, "www.badip.example");
		CdnChannelInfoActivity a = open(s, 0);
		View base = page(a, "基本信息");
		ListView ips = (ListView) base.findViewById(R.id.lv_ip);
		AppSession.waitFor(() -> ips.getChildCount() == 2);
		((EditText) ips.getChildAt(1).findViewById(R.id.ed_ip)).setText("10.0.0");
		a.findViewById(R.id.title_right_edit_btn).performClick();
		AppSession.settle(300);
		assertEquals(shadowOf(a.getResources().getDrawable(R.drawable.bg_edittext_error)).getCreatedFromResId(),
				shadowOf(ips.getChildAt(1).findViewById(R.id.rel_ip).getBackground()).getCreatedFromResId());
		// The server still holds both original origins, which shows that nothing was saved.
		assertEquals("{10.0.0.1=80.0, 10.0.0.2=8080.0}", String.valueOf(channels(s).get(0).getIp()));
	}

	@Test
	public void aDomainOriginsBaseInfoSavesWhatItShows() throws Exception {
		// A domain-origin channel is added straight through the server, with a cloud type and a
		// single domain:port entry.
		s.post("cdn/domainAdd", "{\"token\":\"" + token() + "\",\"name\":\"www.src.example\",\"type\":\"cloud\","
				+ "\"origintype\":\"domain\",\"ip\":{\"src.example.com\":8080}}");
		CdnChannelInfoActivity a = open(s, 0);
		View base = page(a, "基本信息");
		assertEquals("源站", ((TextView) base.findViewById(R.id.tv_origin_type)).getText().toString());
		// For a domain origin, the IP list is hidden and the domain and port fields are filled
		// from the ip map.
		assertEquals(View.GONE, base.findViewById(R.id.liner_ip).getVisibility());
		View domain = base.findViewById(R.id.rel_domain);
		assertTrue(domain.isShown());
		assertEquals("src.example.com", ((EditText) domain.findViewById(R.id.ed_domain)).getText().toString());
		EditText port = (EditText) domain.findViewById(R.id.ed_port);
		assertEquals("8080", port.getText().toString());
		port.setText("8081");
		a.findViewById(R.id.title_right_edit_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The edited port replaces the value under the same domain key.
		assertEquals("{src.example.com=8081.0}", String.valueOf(channels(s).get(0).getIp()));
	}

	@Test
	public void aBucketOriginsBaseInfoSavesWhatItShows() throws Exception {
		s.post("vss/createBucket", "{\"token\":\"" + token() + "\",\"bucket\":\"media-files\"}");
		s.post("cdn/domainAdd", "{\"token\":\"" + token() + "\",\"name\":\"img.src.example\",\"type\":\"cloud\","
				+ "\"origintype\":\"bucket\",\"bucketname\":\"media-files\"}");
		// the app learns of the bucket when it loads its settings again
		AppSession.start(CdnChannelAddActivity.class, new Intent()).loadCommonInfo();
		// Once the bucket is known, the origin-type list grows to 3 entries. The info screen is
		// opened only after that, so it can show "Bucket".
		AppSession.waitFor(() -> DalUtil.getOriginTypeList(RuntimeEnvironment.getApplication()).size() == 3);
		CdnChannelInfoActivity a = open(s, 0);
		View base = page(a, "基本信息");
		assertEquals("Bucket", ((TextView) base.findViewById(R.id.tv_origin_type)).getText().toString());
		assertTrue(base.findViewById(R.id.rel_bucket).isShown());
		assertEquals("media-files", ((TextView) base.findViewById(R.id.tv_bucket_name)).getText().toString());
		a.findViewById(R.id.title_right_edit_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("media-files", channels(s).get(0).getBucketname());
	}

	// ---- helpers

	/** The account's channels, newest first, as the app reads them. */
	static List<DomainEntity> channels(AppSession s) throws Exception {
		// TypeToken keeps the nested generic type, so Gson builds DomainEntity objects inside the
		// page rather than plain maps.
		Type type = new TypeToken<ResultPageEntity<List<DomainEntity>>>() {}.getType();
		ResultPageEntity<List<DomainEntity>> rs = new Gson().fromJson(s.post("cdn/domainList", "{\"token\":\"" + token() + "\"}"), type);
		return rs.getData();
	}

	/** Opens the screen of the channel at position i of the list, as a tap on its row does. */
	static CdnChannelInfoActivity open(AppSession s, int i) throws Exception {
		// The channel is read from the server on each call, so it carries any change posted before
		// the screen opens.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CdnChannelInfoActivity.class);
		intent.putExtra("channel", channels(s).get(i));
		CdnChannelInfoActivity a = AppSession.start(CdnChannelInfoActivity.class, intent);
		// settle gives the screen's first load time to finish before the caller reads its views.
		AppSession.settle(100);
		return a;
	}

	/** Taps the tab of that title and returns the page's view. */
	static View page(CdnChannelInfoActivity a, String title) throws Exception {
		// The tab is found by its visible title, so callers do not depend on the order of the
		// pages.
		tap(withText(a.findViewById(R.id.sliding_tabs), title));
		AppSession.settle(100);
		// mViewPager is read straight from the activity. The page returned is the view of the
		// adapter's fragment at the item the tap selected.
		int i = a.mViewPager.getCurrentItem();
		android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) a.mViewPager.getAdapter()).getItem(i);
		return f.getView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
