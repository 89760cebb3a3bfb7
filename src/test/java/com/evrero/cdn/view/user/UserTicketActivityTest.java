/*
 * Covers the ticket screens: the list by status in tabs, the new-ticket form, the detail with its
 * conversation and replies, and state across a recreate. Tickets are either made through the form
 * or posted straight to the server API with the session token, then read back from the server list
 * to check what was sent. Helpers select a tab and wait on its fragment's data, render adapter
 * rows to read their text, and drive the WheelView dialogs used for product and problem.
 * Activities started by the screens are built by hand from the recorded intents, and results are
 * delivered back with receiveResult.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.TicketEntity;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.widget.WheelView;

/** Tickets: the list by status, a new ticket, the detail with its conversation and a reply. */
@RunWith(RobolectricTestRunner.class)
public class UserTicketActivityTest {
	private AppSession s;
	/**
	 * Read once in setUp and reused by every direct API call in a test.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().login();
		token = DalUtil.getToken(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		s.close();
	}

	/** The list of a tab once it shows n rows. */
	private static ListView list(UserTicketActivity screen, int tab, int n) throws Exception {
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(tab);
		// The fragment comes from the screen's own list, taken after selecting its tab so the
		// pager has made its view.
		Fragment f = screen.fragments.get(tab);
		// n may be 0, which waits for an empty load rather than returning before any data arrives.
		AppSession.waitFor(() -> f.getView() != null && ((FraUserTicket) f).data != null && ((FraUserTicket) f).data.getCount() == n);
		return (ListView) f.getView().findViewById(R.id.ticket_list);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Opens a wheel picker, taps an item and confirms. */
	private static void pick(UserTicketAddActivity add, int row, int position) {
		add.findViewById(row).performClick();
		// Assumes the row click opened exactly one new dialog, taken as the latest.
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) d.findViewById(R.id.enum_wheel);
		// Clicking a wheel item selects it; the confirm button then copies the choice into the
		// form.
		wheel.performItemClick(wheel.getAdapter().getView(position, null, wheel), position, position);
		d.findViewById(R.id.confirm).performClick();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void aNewTicketShowsInTheList() throws Exception {
		UserTicketActivity screen = Robolectric.buildActivity(UserTicketActivity.class).setup().get();
		// The list starts empty, so the row seen later can only come from the form.
		list(screen, 0, 0);
		screen.findViewById(R.id.title_right_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		UserTicketAddActivity add = AppSession.start(UserTicketAddActivity.class, started.intent);

		type(add, R.id.ed_name, "解析不生效");
		// Wheel position 4 must fill in the product as "云解析", and position 1 of the problem wheel
		// "故障报修".
		pick(add, R.id.rel_product, 4);
		assertEquals("云解析", ((TextView) add.findViewById(R.id.tv_product)).getText().toString());
		pick(add, R.id.rel_problem, 1);
		assertEquals("故障报修", ((TextView) add.findViewById(R.id.tv_problem)).getText().toString());
		type(add, R.id.ed_desc, "添加的A记录十分钟后仍未生效");
		// The remaining-length text is formatted with the description's 14 characters and 241
		// left, together 255.
		assertEquals(add.getString(R.string.remark_length_pop, 14, 241), ((TextView) add.findViewById(R.id.tv_remain_num)).getText().toString());
		add.findViewById(R.id.btn_submit).performClick();
		AppSession.waitFor(add::isFinishing);
		assertEquals("工单提交成功", ShadowToast.getTextOfLatestToast());
		// Result code 1 is what the list screen is given back, and the lists reload after it.
		assertEquals(1, shadowOf(add).getResultCode());

		shadowOf(screen).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView all = list(screen, 0, 1);
		assertEquals("解析不生效", text(all, 0, R.id.tv_ticket_name));
		assertEquals("待处理", text(all, 0, R.id.tv_status));
		// The first entry of the server's list is the ticket just sent, so its product and problem
		// codes can be checked against the picks.
		JsonObject sent = JsonParser.parseString(s.post("profile/ticketsList", "{\"token\":\"" + token + "\"}"))
				.getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(6, sent.get("p_type").getAsInt()); // position 4: p + 2
		assertEquals(2, sent.get("type").getAsInt());
	}

	@Test
	public void theDetailShowsTheConversationAndTakesAReply() throws Exception {
		s.post("profile/ticketsAdd", "{\"token\":\"" + token + "\",\"title\":\"发票申请\",\"content\":\"<p>请开具三月发票</p>\",\"p_type\":1,\"type\":4}");
		UserTicketActivity screen = Robolectric.buildActivity(UserTicketActivity.class).setup().get();
		// Tab 2 is checked first and must stay empty, so the new ticket is not listed under every
		// status.
		list(screen, 2, 0); // 处理中: none
		ListView pending = list(screen, 1, 1);
		// Clicking the row starts the detail screen with a plain intent, not for a result.
		pending.performItemClick(pending.getAdapter().getView(0, null, pending), 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		UserTicketInfoActivity info = AppSession.start(UserTicketInfoActivity.class, open);
		assertEquals("发票申请", ((TextView) info.findViewById(R.id.tv_ticket_title)).getText().toString());
		ListView log = (ListView) info.findViewById(R.id.log_list);
		// The wait ends once the conversation adapter is set and the screen has not closed during
		// loading.
		AppSession.waitFor(() -> log.getAdapter() != null && !info.isFinishing());
		assertEquals(0, log.getAdapter().getCount());

		info.findViewById(R.id.btn_log_submit).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.ed_content)).setText("抬头：云端科技有限公司");
		reply.findViewById(R.id.confirm).performClick();
		// Waits on the screen's own data rather than the list view, then renders the single row.
		AppSession.waitFor(() -> info.data.getCount() == 1);
		View row = log.getAdapter().getView(0, null, log);
		// The reply is shown under the session's username.
		assertEquals(s.username, ((TextView) row.findViewById(R.id.tv_log_user)).getText().toString());
		assertEquals("抬头：云端科技有限公司", ((TextView) row.findViewById(R.id.tv_log_content)).getText().toString());
	}

	@Test
	public void theNewTicketFormNeedsEveryField() throws Exception {
		UserTicketAddActivity add = Robolectric.buildActivity(UserTicketAddActivity.class).setup().get();
		// Each submit stops at the first empty field, in the order title, product, problem,
		// description, so filling one field at a time walks through every message.
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("工单标题不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.ed_name, "无法登录");
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("产品类型不能为空", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.rel_product, 0);
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("问题类型不能为空", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.rel_problem, 2);
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		// The server list answers code -1 here, which shows no ticket was stored.
		assertEquals(-1, JsonParser.parseString(s.post("profile/ticketsList", "{\"token\":\"" + token + "\"}"))
				.getAsJsonObject().get("code").getAsInt()); // none sent
	}

	@Test
	public void anEmptyReplyIsRefusedAndAClosedTicketTakesNone() throws Exception {
		s.post("profile/ticketsAdd", "{\"token\":\"" + token + "\",\"title\":\"咨询\",\"content\":\"x\",\"p_type\":1,\"type\":1}");
		JsonObject sent = JsonParser.parseString(s.post("profile/ticketsList", "{\"token\":\"" + token + "\"}"))
				.getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
		TicketEntity ticket = new Gson().fromJson(sent, TicketEntity.class);
		// The detail screen gets the ticket as a "ticket" extra, parsed with Gson from the
		// server's list entry.
		UserTicketInfoActivity info = AppSession.start(UserTicketInfoActivity.class, new Intent().putExtra("ticket", ticket));
		info.findViewById(R.id.btn_log_submit).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.ed_content)).setText("   ");
		reply.findViewById(R.id.confirm).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

		// The same entry with status "6" builds a screen whose reply button is gone.
		sent.addProperty("status", "6");
		UserTicketInfoActivity closed = AppSession.start(UserTicketInfoActivity.class,
				new Intent().putExtra("ticket", new Gson().fromJson(sent, TicketEntity.class)));
		assertEquals(View.GONE, closed.findViewById(R.id.btn_log_submit).getVisibility());
	}

	@Test
	public void turningTheScreenKeepsEachTabsOwnTickets() throws Exception {
		s.post("profile/ticketsAdd", "{\"token\":\"" + token + "\",\"title\":\"发票申请\",\"content\":\"x\",\"p_type\":1,\"type\":4}");
		ActivityController<UserTicketActivity> c = Robolectric.buildActivity(UserTicketActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(2); // 处理中: none
		UserTicketActivity turned = c.recreate().get();
		View page = turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
		AppSession.waitFor(() -> page.findViewById(R.id.tv_no_ticket).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) page.findViewById(R.id.ticket_list)).getAdapter().getCount());

		// the new-ticket screen sends one and returns: the shown lists load it
		turned.findViewById(R.id.title_right_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(turned).getNextStartedActivityForResult();
		// The second ticket reaches the server while the form is open, and result code 1 is then
		// delivered without the form ever running.
		s.post("profile/ticketsAdd", "{\"token\":\"" + token + "\",\"title\":\"咨询\",\"content\":\"x\",\"p_type\":1,\"type\":1}");
		shadowOf(turned).receiveResult(started.intent, 1, new Intent());
		ListView pending = (ListView) turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1")
				.getView().findViewById(R.id.ticket_list);
		// Tab 1 then holds both tickets, so the returned result reloads the lists kept across
		// recreate.
		AppSession.waitFor(() -> pending.getAdapter().getCount() == 2);
	}

	@Test
	public void pullingUpDoesNotRepeatTheTickets() throws Exception {
		s.post("profile/ticketsAdd", "{\"token\":\"" + token + "\",\"title\":\"咨询\",\"content\":\"x\",\"p_type\":1,\"type\":1}");
		UserTicketActivity screen = Robolectric.buildActivity(UserTicketActivity.class).setup().get();
		ListView all = list(screen, 0, 1);
		// The list sits two levels inside a ScrollView; scrolling that far down puts the pull at
		// the list's end.
		ScrollView scroll = (ScrollView) all.getParent().getParent();
		scroll.scrollTo(0, 100000);
		// A drag on the pull-to-refresh view from 600 to 100 asks for more rows, and settle lets
		// that load end.
		AppSession.drag(screen.fragments.get(0).getView().findViewById(R.id.pullToRefreshView1), 600, 100); // pull up
		AppSession.settle(1000);
		// With only one ticket on the server, loading more must not append it a second time.
		assertEquals(1, all.getAdapter().getCount());
	}
}
