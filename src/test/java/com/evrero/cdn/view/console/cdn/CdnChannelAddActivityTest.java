/*
 * Drives the channel-add screen under Robolectric with a logged-in AppSession, and checks both the
 * screen and what the server lists afterwards. Each test builds a fresh CdnChannelAddActivity,
 * types a channel name and waits for the ICP line in tv_channel_error. It then sets the
 * acceleration type and the origin, and presses the title's right button. Success shows as the
 * activity finishing with result code 1 and the channel appearing in a cdn/domainList call. A
 * refusal shows as the activity staying open, an error background on a row, or a toast.
 */
package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.confirm;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.pick;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.BucketEntity;
import com.evrero.cdn.widget.WheelView;

/** Adding a channel: the ICP check, the acceleration type, the origin (IP rows, domain or bucket). */
@RunWith(RobolectricTestRunner.class)
public class CdnChannelAddActivityTest {
	/**
	 * Session opened before each test and closed after it; the tests also post to the server
	 * through it directly, to set up state or read it back.
	 */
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
	public void addsTheChannelWithItsTypeAndOriginIpsAfterTheIcpCheck() throws Exception {
		CdnChannelAddActivity a = Robolectric.buildActivity(CdnChannelAddActivity.class).setup().get();
		TextView icp = (TextView) a.findViewById(R.id.tv_channel_error);
		((EditText) a.findViewById(R.id.ed_channel)).setText("www.shop.example");
		// The ICP line fills in only after the name has been checked, so the test waits for
		// "*ICP备", eight digits and "号". Until then the save button is ignored, as the fourth test
		// shows.
		AppSession.waitFor(() -> icp.getText().toString().matches("\\*ICP备\\d{8}号"));

		a.findViewById(R.id.rel_domain_type).performClick();
		// Wheel position 1 is the type the next assertion reads as "下载加速", which the server then
		// stores as "download".
		CdnActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class).setSeletion(1);
		confirm();
		assertEquals("下载加速", text(a, R.id.tv_domain_type));

		ListView ips = (ListView) a.findViewById(R.id.lv_ip);
		// Row 0 exists when the screen opens. rel_add appends a second row, and that row appears
		// only after layout, hence the wait on the child count.
		type(ips, 0, "192.0.2.10", "8080");
		a.findViewById(R.id.rel_add).performClick();
		AppSession.waitFor(() -> ips.getChildCount() == 2);
		// The empty port here reaches the server as 80, as the ip map asserted below shows.
		type(ips, 1, "192.0.2.11", "");
		a.findViewById(R.id.title_right_btn).performClick();

		AppSession.waitFor(a::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(a).getResultCode());
		String list = s.post("cdn/domainList", "{\"token\":\"" + token() + "\"}");
		assertTrue(list, list.contains("\"name\":\"www.shop.example\",\"type\":\"download\",\"type_zh\":\"下载加速\""));
		// Both key orders of the ip object are accepted, so the check does not depend on the order
		// in which the map is written out.
		assertTrue(list, list.contains("\"ip\":{\"192.0.2.10\":8080,\"192.0.2.11\":80}")
				|| list.contains("\"ip\":{\"192.0.2.11\":80,\"192.0.2.10\":8080}"));
	}

	@Test
	public void aDomainOriginIsSentWithItsPort() throws Exception {
		CdnChannelAddActivity a = Robolectric.buildActivity(CdnChannelAddActivity.class).setup().get();
		((EditText) a.findViewById(R.id.ed_channel)).setText("m.shop.example");
		AppSession.waitFor(() -> text(a, R.id.tv_channel_error).startsWith("*ICP备"));
		a.findViewById(R.id.rel_origin_type).performClick();
		// Position 1 of the origin-type sheet makes the domain and port fields visible.
		pick(1); // 源站
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_domain).getVisibility());
		((EditText) a.findViewById(R.id.ed_domain)).setText("origin.shop.example");
		((EditText) a.findViewById(R.id.ed_port)).setText("8080");
		a.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(a::isFinishing);
		String list = s.post("cdn/domainList", "{\"token\":\"" + token() + "\"}");
		// A domain origin is stored in the same ip map as IP rows, keyed by the domain, with
		// origintype "domain".
		assertTrue(list, list.contains("\"ip\":{\"origin.shop.example\":8080}") && list.contains("\"origintype\":\"domain\""));
	}

	@Test
	public void aBucketOriginIsPickedFromTheAccountsBuckets() throws Exception {
		CdnChannelAddActivity a = Robolectric.buildActivity(CdnChannelAddActivity.class).setup().get();
		a.findViewById(R.id.rel_origin_type).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Before any bucket exists, the origin-type sheet has 2 rows; the bucket row appears only
		// after the settings are reloaded below.
		assertEquals("no storage yet: IP and domain only", 2,
				CdnActivityTest.find(sheet.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
		sheet.dismiss();

		// the storage console creates a bucket; the app learns of it when it loads its settings again
		s.post("vss/createBucket", "{\"token\":\"" + token() + "\",\"bucket\":\"media-files\"}");
		// loadCommonInfo is called directly to reload the settings, and settle gives its request
		// time to land before the sheet is opened again.
		a.loadCommonInfo();
		AppSession.settle(500);
		((EditText) a.findViewById(R.id.ed_channel)).setText("img.shop.example");
		AppSession.waitFor(() -> text(a, R.id.tv_channel_error).startsWith("*ICP备"));

		a.findViewById(R.id.rel_origin_type).performClick();
		pick(2); // Bucket
		assertEquals("Bucket", text(a, R.id.tv_origin_type));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_bucket).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.liner_ip).getVisibility());
		a.findViewById(R.id.rel_bucket).performClick();
		// Robolectric records the started intent instead of launching it, so the bucket picker is
		// started from that intent here.
		Intent open = shadowOf(a).getNextStartedActivity();
		CdnBucketSelectActivity pickBucket = AppSession.start(CdnBucketSelectActivity.class, open);
		ListView buckets = (ListView) pickBucket.findViewById(R.id.lv_bucket);
		AppSession.waitFor(() -> buckets.getChildCount() == 1);
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		assertTrue(pickBucket.isFinishing());
		assertEquals(1, shadowOf(pickBucket).getResultCode());
		Intent picked = shadowOf(pickBucket).getResultIntent();
		assertEquals("media-files", ((BucketEntity) picked.getSerializableExtra("bucket")).getBucket());
		// Robolectric does not pass results between activities by itself, so the picker's code 1
		// and its intent are handed back by hand.
		shadowOf(a).receiveResult(open, 1, picked);
		assertEquals("media-files", text(a, R.id.tv_bucket_name));

		a.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(a::isFinishing);
		String list = s.post("cdn/domainList", "{\"token\":\"" + token() + "\"}");
		assertTrue(list, list.contains("\"origintype\":\"bucket\"") && list.contains("\"bucketname\":\"media-files\""));
	}

	@Test
	public void aBadDomainOrIpIsMarkedAndNothingIsSent() throws Exception {
		CdnChannelAddActivity a = Robolectric.buildActivity(CdnChannelAddActivity.class).setup().get();
		EditText channel = (EditText) a.findViewById(R.id.ed_channel);
		channel.setText("not a domain");
		// Validation runs on each setText, so the message is checked at once, with no wait.
		assertEquals("*请输入正确的域名", text(a, R.id.tv_channel_error));
		channel.setText("");
		assertEquals("*频道不能为空", text(a, R.id.tv_channel_error));
		a.findViewById(R.id.title_right_btn).performClick(); // no ICP number yet: ignored
		AppSession.settle(300);
		assertFalse(a.isFinishing());

		channel.setText("cdn.shop.example");
		AppSession.waitFor(() -> text(a, R.id.tv_channel_error).startsWith("*ICP备"));
		ListView ips = (ListView) a.findViewById(R.id.lv_ip);
		// 300 is outside the 0 to 255 range of an IPv4 part, so the row is refused.
		type(ips, 0, "300.1.2.3", "");
		a.findViewById(R.id.title_right_btn).performClick();
		AppSession.settle(300);
		assertFalse(a.isFinishing());
		// Backgrounds are compared by the drawable resource they were created from, because each
		// getDrawable call gives a different instance.
		assertEquals(shadowOf(a.getResources().getDrawable(R.drawable.bg_edittext_error)).getCreatedFromResId(),
				shadowOf(ips.getChildAt(0).findViewById(R.id.rel_ip).getBackground()).getCreatedFromResId());
		String list = s.post("cdn/domainList", "{\"token\":\"" + token() + "\"}");
		// domainList answers with code -1 here, which the test takes to mean no channel was added.
		assertTrue(list, list.contains("\"code\":-1"));
	}

	@Test
	public void aPortOutOfRangeOrAChannelEditedAfterItsIcpCheckIsNotSent() throws Exception {
		CdnChannelAddActivity a = Robolectric.buildActivity(CdnChannelAddActivity.class).setup().get();
		EditText channel = (EditText) a.findViewById(R.id.ed_channel);
		channel.setText("cdn.shop.example");
		AppSession.waitFor(() -> text(a, R.id.tv_channel_error).startsWith("*ICP备"));
		ListView ips = (ListView) a.findViewById(R.id.lv_ip);
		// 65536 is one above the largest TCP port, and 99999999999 does not fit an int, so both
		// must be refused. Each pass rewrites row 0 under the same ICP check.
		for (String port : new String[] { "65536", "99999999999" }) {
			type(ips, 0, "192.0.2.1", port);
			a.findViewById(R.id.title_right_btn).performClick();
			AppSession.settle(300);
			assertFalse(port, a.isFinishing());
		}
		type(ips, 0, "192.0.2.1", "8080");
		// The name is changed after its ICP line was shown; the save must judge the current name
		// and refuse it.
		channel.setText("not a domain");
		a.findViewById(R.id.title_right_btn).performClick();
		AppSession.settle(300);
		assertFalse(a.isFinishing());
		String list = s.post("cdn/domainList", "{\"token\":\"" + token() + "\"}");
		assertTrue(list, list.contains("\"code\":-1"));
	}

	@Test
	public void theServersRefusalIsShown() throws Exception {
		// The channel is created through the server first, so adding the same name again is
		// refused by the server with the toast below, and the screen stays open.
		CdnActivityTest.addChannel(s, "dup.shop.example");
		CdnChannelAddActivity a = Robolectric.buildActivity(CdnChannelAddActivity.class).setup().get();
		((EditText) a.findViewById(R.id.ed_channel)).setText("dup.shop.example");
		AppSession.waitFor(() -> text(a, R.id.tv_channel_error).startsWith("*ICP备"));
		type((ListView) a.findViewById(R.id.lv_ip), 0, "192.0.2.1", "");
		a.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "该域名已添加".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	// ---- helpers

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types an IP and a port into row i of the origin list. */
	static void type(ListView ips, int i, String ip, String port) {
		// getChildAt returns only rows that are already laid out, so a missing row fails here with
		// an assertion rather than a NullPointerException.
		View row = ips.getChildAt(i);
		assertNotNull(row);
		((EditText) row.findViewById(R.id.ed_ip)).setText(ip);
		((EditText) row.findViewById(R.id.ed_port)).setText(port);
	}
}
