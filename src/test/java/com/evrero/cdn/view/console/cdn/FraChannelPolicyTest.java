/*
 * Drives a channel's cache policy page in CdnChannelInfoActivity and the two screens it leads to.
 * CdnChannelCacheActivity edits one custom rule, and CdnChannelSuffixActivity picks the file
 * suffixes for that rule. Each test starts with one channel on the local server and opens its info
 * screen through CdnChannelInfoActivityTest's helpers. Results are checked both on screen and in
 * the channel the server returns through channels(), so a rule counts as saved only once it is
 * stored there. custom() writes rules straight to the server for the tests that start from
 * existing rules.
 */
package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.addChannel;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.confirm;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.count;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.pick;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.row;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.text;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.token;
import static com.evrero.cdn.view.console.cdn.CdnChannelInfoActivityTest.channels;
import static com.evrero.cdn.view.console.cdn.CdnChannelInfoActivityTest.open;
import static com.evrero.cdn.view.console.cdn.CdnChannelInfoActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.DomainEntity;

/** A channel's cache policy: switching it, and adding, editing and deleting custom rules with their suffixes. */
@RunWith(RobolectricTestRunner.class)
public class FraChannelPolicyTest {
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
		// Each test starts with this one channel, reached as index 0.
		addChannel(s, "www.cache.example");
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void switchingToStaticFilesSavesTheDefaultRule() throws Exception {
		CdnChannelInfoActivity a = open(s, 0);
		View policy = page(a, "缓存策略");
		// A new channel starts out following the origin's caching.
		assertEquals("遵循源站", text(policy, R.id.tv_cache));
		policy.findViewById(R.id.rel_cache).performClick();
		pick(1); // 静态资源文件
		// The switch is sent only once the confirm dialog is accepted.
		confirm();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView rules = (ListView) policy.findViewById(R.id.lv_static);
		AppSession.waitFor(() -> count(rules) == 1);
		assertEquals("静态资源文件", text(policy, R.id.tv_cache));
		assertEquals("缓存7天", text(row(rules, 0), R.id.tv_ttl));
		DomainEntity saved = channels(s).get(0);
		assertEquals("cacheStatic", saved.getCachetype());
		// The server stores the default static rule with these suffixes, and the page shows it as
		// caching for 7 days.
		assertEquals("html,htm,shtml,txt,js,css,jpg,jpeg,gif,png,bmp", saved.getCacheconf().get(0).getPattern());
	}

	@Test
	public void aCustomRuleIsAddedWithItsPickedSuffixes() throws Exception {
		CdnChannelInfoActivity a = open(s, 0);
		View policy = page(a, "缓存策略");
		policy.findViewById(R.id.rel_cache).performClick();
		pick(2); // 自定义: no request until a rule is saved
		// The custom policy shows the title button that adds a rule.
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_right_cache_btn).getVisibility());
		a.findViewById(R.id.title_right_cache_btn).performClick();
		Intent openEditor = shadowOf(a).getNextStartedActivity();
		CdnChannelCacheActivity editor = AppSession.start(CdnChannelCacheActivity.class, openEditor);

		((EditText) editor.findViewById(R.id.ed_cache_time)).setText("30");
		editor.findViewById(R.id.tv_cache_time_unit).performClick();
		// Unit item 1 is hours, which is stored as h.
		pick(1); // 小时
		((EditText) editor.findViewById(R.id.ed_cache_dir)).setText("/img/");
		editor.findViewById(R.id.rel_suffix).performClick();
		Intent openSuffix = shadowOf(editor).getNextStartedActivity();
		CdnChannelSuffixActivity suffixes = AppSession.start(CdnChannelSuffixActivity.class, openSuffix);
		GridView statics = (GridView) suffixes.findViewById(R.id.gv_static);
		AppSession.waitFor(() -> statics.getChildCount() > 0);
		// Item 0 of the static grid is html, and tapping it unchecks it.
		statics.performItemClick(statics.getChildAt(0), 0, 0); // html off
		((EditText) suffixes.findViewById(R.id.ed_other)).setText("webp");
		suffixes.findViewById(R.id.title_right_btn).performClick();
		// The picker answers with RESULT_FIRST_USER, and the result is handed to the editor by
		// hand.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(suffixes).getResultCode());
		shadowOf(editor).receiveResult(openSuffix, Activity.RESULT_FIRST_USER, shadowOf(suffixes).getResultIntent());

		editor.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(editor::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// Handing the editor's result back makes the policy page reload its rules.
		shadowOf(a).receiveResult(openEditor, shadowOf(editor).getResultCode(), null);
		ListView custom = (ListView) policy.findViewById(R.id.lv_custom);
		AppSession.waitFor(() -> count(custom) == 1);
		assertEquals("缓存30小时", text(row(custom, 0), R.id.tv_ttl));
		assertEquals("缓存", text(row(custom, 0), R.id.tv_sub_cache_type));
		DomainEntity.Cacheconf rule = channels(s).get(0).getCacheconf().get(0);
		assertEquals("custom", channels(s).get(0).getCachetype());
		assertEquals("/img/", rule.getPath());
		assertEquals("h", rule.getUnit());
		// The saved pattern is the picker's checked suffixes without html, with the typed webp
		// appended at the end.
		assertEquals("htm,shtml,js,css,xml,txt,jpg,jpeg,gif,png,bmp,mp4,flv,swf,webp", rule.getPattern());
	}

	@Test
	public void aCustomRuleIsEditedAndRulesAreDeleted() throws Exception {
		// Seeds two rules: /a/ cached for 1 day, and /b/ cached for 2 days with the origin check
		// on.
		custom(s, "{\"pattern\":\"jpg\",\"type\":\"cache\",\"unit\":\"d\",\"path\":\"/a/\",\"ttl\":1,\"check_origin\":0}",
				"{\"pattern\":\"mp4\",\"type\":\"cache\",\"unit\":\"d\",\"path\":\"/b/\",\"ttl\":2,\"check_origin\":1}");
		CdnChannelInfoActivity a = open(s, 0);
		View policy = page(a, "缓存策略");
		ListView custom = (ListView) policy.findViewById(R.id.lv_custom);
		AppSession.waitFor(() -> count(custom) == 2);
		assertEquals("缓存2天", text(row(custom, 1), R.id.tv_ttl));

		// Position 1 opens the editor for the /b/ rule, filled with its directory.
		custom.performItemClick(row(custom, 1), 1, 1);
		Intent openEditor = shadowOf(a).getNextStartedActivity();
		CdnChannelCacheActivity editor = AppSession.start(CdnChannelCacheActivity.class, openEditor);
		assertEquals("/b/", ((EditText) editor.findViewById(R.id.ed_cache_dir)).getText().toString());
		((EditText) editor.findViewById(R.id.ed_cache_time)).setText("12");
		// Only the time changes to 12; the unit d stays, so the row reads 缓存12天.
		editor.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(editor::isFinishing);
		shadowOf(a).receiveResult(openEditor, shadowOf(editor).getResultCode(), null);
		AppSession.waitFor(() -> count(custom) == 2 && "缓存12天".equals(text(row(custom, 1), R.id.tv_ttl)));
		List<DomainEntity.Cacheconf> rules = channels(s).get(0).getCacheconf();
		assertEquals("mp4", rules.get(1).getPattern());
		// Editing keeps the rule's suffix and its origin check.
		assertEquals(1, rules.get(1).getCheck_origin());

		// Deleting row 0 removes /a/, leaving the edited /b/ as the only row.
		row(custom, 0).findViewById(R.id.rel_del).performClick();
		confirm();
		AppSession.waitFor(() -> count(custom) == 1 && "缓存12天".equals(text(row(custom, 0), R.id.tv_ttl)));
		row(custom, 0).findViewById(R.id.rel_del).performClick();
		confirm();
		// Once the last rule is gone, the page shows its empty text and the server holds no rules.
		AppSession.waitFor(() -> policy.findViewById(R.id.tv_no_custom).getVisibility() == View.VISIBLE);
		assertEquals(0, count(custom));
		assertTrue(channels(s).get(0).getCacheconf().isEmpty());
	}

	@Test
	public void theRuleEditorChecksTheDirectoryAndTime() throws Exception {
		int id = channels(s).get(0).getId();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CdnChannelCacheActivity.class);
		intent.putExtra("channelID", id);
		CdnChannelCacheActivity editor = AppSession.start(CdnChannelCacheActivity.class, intent);
		EditText dir = (EditText) editor.findViewById(R.id.ed_cache_dir);
		EditText time = (EditText) editor.findViewById(R.id.ed_cache_time);

		// A directory without slashes fails the check, which sets the error drawable as the
		// field's background.
		dir.setText("img");
		editor.findViewById(R.id.title_right_btn).performClick();
		// Drawables are compared by the resource id they were created from, since each load gives
		// a new object.
		assertEquals(shadowOf(editor.getResources().getDrawable(R.drawable.bg_edittext_error)).getCreatedFromResId(),
				shadowOf(editor.findViewById(R.id.rel_dir).getBackground()).getCreatedFromResId());
		dir.setText("/img/");
		// 1001 is one above the allowed range of 0 to 1000.
		time.setText("1001");
		editor.findViewById(R.id.title_right_btn).performClick();
		assertEquals("时间范围必须是0~1000", ShadowToast.getTextOfLatestToast());
		time.setText("");
		editor.findViewById(R.id.title_right_btn).performClick();
		// An empty time is refused: after 300 ms the editor is still open and the channel's type
		// is unchanged.
		AppSession.settle(300);
		assertFalse(editor.isFinishing());
		assertEquals("followOrigin", channels(s).get(0).getCachetype());

		// 不缓存 hides the time, which is then not asked for
		editor.findViewById(R.id.rel_cache).performClick();
		// Item 1 is 不缓存.
		pick(1);
		assertEquals(View.GONE, editor.findViewById(R.id.rel_time).getVisibility());
		editor.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(editor::isFinishing);
		DomainEntity.Cacheconf rule = channels(s).get(0).getCacheconf().get(0);
		assertEquals("noCache", rule.getType());
		assertEquals("/img/", rule.getPath());
	}

	@Test
	public void aCacheTimeTooLongForANumberIsRefused() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CdnChannelCacheActivity.class);
		intent.putExtra("channelID", channels(s).get(0).getId());
		CdnChannelCacheActivity editor = AppSession.start(CdnChannelCacheActivity.class, intent);
		((EditText) editor.findViewById(R.id.ed_cache_dir)).setText("/img/");
		((EditText) editor.findViewById(R.id.ed_cache_time)).setText("99999999999");
		// 99999999999 is beyond the int maximum of 2147483647, yet it gets the same range message
		// and the editor stays open.
		editor.findViewById(R.id.title_right_btn).performClick();
		assertEquals("时间范围必须是0~1000", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void theSuffixPickerRefusesABadSuffix() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CdnChannelSuffixActivity.class);
		intent.putExtra("suffix", "jpg,abc");
		// jpg is checked in the grid, so only abc lands in the other field.
		CdnChannelSuffixActivity suffixes = AppSession.start(CdnChannelSuffixActivity.class, intent);
		EditText other = (EditText) suffixes.findViewById(R.id.ed_other);
		assertEquals("abc", other.getText().toString());
		// An entry with a space is refused, and the picker stays open.
		other.setText("a b,c");
		suffixes.findViewById(R.id.title_right_btn).performClick();
		assertFalse(suffixes.isFinishing());
		other.setText("");
		suffixes.findViewById(R.id.title_right_btn).performClick();
		assertTrue(suffixes.isFinishing());
		// With the other field empty, only the checked jpg comes back.
		assertEquals("jpg", shadowOf(suffixes).getResultIntent().getStringExtra("suffix"));
	}

	// ---- helpers

	/** Gives the channel custom rules, as the web console would. */
	static void custom(AppSession s, String... rules) throws Exception {
		StringBuilder conf = new StringBuilder();
		for (String r : rules) {
			// Gson turns each rule string into a JSON string literal with its quotes escaped, and
			// commas go between the rules.
			conf.append(conf.length() == 0 ? "" : ",").append(new com.google.gson.Gson().toJson(r));
		}
		// Sets the first channel's cache type to custom along with the rules, and the server's
		// "code":1 marks success.
		String r = s.post("cdn/domainUpdate", "{\"token\":\"" + token() + "\",\"id\":" + channels(s).get(0).getId()
				+ ",\"cachetype\":\"custom\",\"cacheconf\":[" + conf + "]}");
		assertTrue(r, r.contains("\"code\":1"));
	}
}
