/*
 * Drives the remark editor in two ways. Without is_save it only trims the text and returns it with
 * result code 100. With is_save it posts the remark for a disk (from 0), a domain (from 1) or a
 * record (from 2, with parent_id), and the test reads each note back from the server. The second
 * test first creates a disk and a domain through the session and looks up their ids. It ends with
 * a domain id that the server rejects.
 */
package com.evrero.cdn.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** The remark editor: its counter, returning the text, and saving it for a disk, a domain and a record. */
@RunWith(RobolectricTestRunner.class)
public class RemarkActivityTest {
	private AppSession s;
	/**
	 * The login token, read after login and used by first to build request bodies.
	 */
	private String token;

	@After
	public void tearDown() {
		s.close();
	}

	private static RemarkActivity open(Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class).putExtras(extras);
		return AppSession.start(RemarkActivity.class, i);
	}

	private static void save(RemarkActivity remark, String text) {
		((EditText) remark.findViewById(R.id.ed_remark)).setText(text);
		remark.findViewById(R.id.title_right_btn).performClick();
	}

	/**
	 * Posts a body made of the token plus json, which must be empty or start with a comma, and
	 * returns element 0 of the reply's data array. For example, ,"did":7 gives
	 * {"token":"<token>","did":7}.
	 */
	private JsonObject first(String api, String json) throws Exception {
		String body = s.post(api, "{\"token\":\"" + token + "\"" + json + "}");
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
	}

	@Test
	public void itCountsAndReturnsTheRemark() throws Exception {
		s = new AppSession();
		RemarkActivity remark = open(new Intent().putExtra("remark", "旧备注"));
		assertEquals("旧备注", ((EditText) remark.findViewById(R.id.ed_remark)).getText().toString());
		// 3 characters entered and 252 left, so the counter allows 255 in all.
		assertEquals("已输入3字，还可输入252字", ((TextView) remark.findViewById(R.id.tv_remain_num)).getText().toString());

		// Leading and trailing spaces are dropped before the value is returned.
		save(remark, " 测试机房 ");
		assertTrue(remark.isFinishing());
		assertEquals(100, shadowOf(remark).getResultCode());
		assertEquals("测试机房", shadowOf(remark).getResultIntent().getStringExtra("success_value"));
	}

	@Test
	public void itSavesForADiskADomainAndARecord() throws Exception {
		s = new AppSession().login();
		token = DalUtil.getToken(RuntimeEnvironment.getApplication());
		s.post("instance/cloudDiskAdd", "{\"token\":\"" + token + "\",\"nodeid\":1,\"value\":20,\"disktype\":\"ssd\",\"disk_name\":\"data\"}");
		s.post("dns/domainAdd", "{\"token\":\"" + token + "\",\"domain\":\"example.com\",\"pid\":1,\"period\":1}");
		int disk = first("instance/cloudDiskList", "").get("id").getAsInt();
		int domain = first("dns/domainList", "").get("id").getAsInt();
		// The record is looked up under the new domain; the test relies on domainAdd having left
		// at least one record there.
		int record = first("dns/recordList", ",\"did\":" + domain).get("id").getAsInt();

		Intent[] forms = { new Intent().putExtra("from", 0).putExtra("id", disk),
				new Intent().putExtra("from", 1).putExtra("id", domain),
				new Intent().putExtra("from", 2).putExtra("id", record).putExtra("parent_id", domain) };
		for (Intent form : forms) {
			RemarkActivity remark = open(form.putExtra("is_save", true));
			// Each form saves a different text, 备注0 to 备注2, so the checks below can tell the three
			// saves apart.
			save(remark, "备注" + form.getIntExtra("from", -1));
			// The save goes through the server, so the test waits for the screen to finish rather
			// than checking at once.
			AppSession.waitFor(remark::isFinishing);
			assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
			assertEquals(100, shadowOf(remark).getResultCode());
			assertTrue(shadowOf(remark).getResultIntent().getBooleanExtra("is_save", false));
		}
		assertEquals("备注0", first("instance/cloudDiskList", "").get("note").getAsString());
		assertEquals("备注1", first("dns/domainList", "").get("note").getAsString());
		assertEquals("备注2", first("dns/recordList", ",\"did\":" + domain).get("note").getAsString());

		// a domain the server does not know: its message is shown and the screen stays
		RemarkActivity unknown = open(new Intent().putExtra("from", 1).putExtra("id", 999999).putExtra("is_save", true));
		save(unknown, "备注");
		// The rejection arrives asynchronously, so the test waits for its toast before checking
		// that the screen stayed open.
		AppSession.waitFor(() -> "域名不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());
	}
}
