/*
 * Walks the add-instance wizard across its three fragments. fraOne sets node, line, size,
 * bandwidth, disk, image and pay type; fraTwo sets name, count, password and remark; fraDone shows
 * the summary and the coupon switch before submitting. Each picker is its own activity: the test
 * taps a row, catches the started screen with follow, sets values there, and hands the result back
 * with answer, after which fraOne's labels and the price label are expected to change. Price
 * requests fire on changes and are awaited. The full test reads the created instances and the
 * coupon balance back from the server.
 */
package com.evrero.cdn.view.console.instance;

import static com.evrero.cdn.view.console.instance.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.dal.DalNodeInfo;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.ImageSelectActivity;
import com.evrero.cdn.view.common.LineTypeSelectActivity;
import com.evrero.cdn.view.common.NodeSelectActivity;
import com.evrero.cdn.view.common.RemarkActivity;

/** The add wizard: its pickers, the live price, the coupon balance and the create call. */
@RunWith(RobolectricTestRunner.class)
public class InstanceAddActivityTest {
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
	public void withNoDataCentreStoredTheWizardOpensAndItsSummaryShowsTheRest() throws Exception {
		// The 1=1 condition removes every stored node row, so the wizard opens with no data centre
		// and an empty node label.
		new DalNodeInfo(RuntimeEnvironment.getApplication()).deleteWhere("1=1");
		InstanceAddActivity a = Robolectric.buildActivity(InstanceAddActivity.class).setup().get();
		assertEquals("", text(a.fraOne.getView(), R.id.tv_node));
		// Two next taps reach the summary, which still shows the default image and pay type.
		a.findViewById(R.id.tv_next).performClick();
		a.findViewById(R.id.tv_next).performClick();
		assertEquals("CentOS 7.2 64位", text(a.fraDone.getView(), R.id.tv_system));
		assertEquals("按需", text(a.fraDone.getView(), R.id.tv_price_type));
	}

	@Test
	public void wizardCreatesTheConfiguredInstancesAtTheShownPrice() throws Exception {
		// Pulls the first couponid out of the coupon list JSON with a regex; (?s) lets .* cross
		// line breaks.
		String voucher = call(s, "profile/couponList", "").replaceAll("(?s).*\"couponid\":\"(\\d+)\".*", "$1");
		call(s, "profile/couponExchange", "\"couponid\":\"" + voucher + "\""); // a 50 yuan voucher, activated
		InstanceAddActivity a = Robolectric.buildActivity(InstanceAddActivity.class).setup().get();
		View one = a.fraOne.getView();
		TextView price = (TextView) a.findViewById(R.id.tv_price);
		// The price label fills only after the first price request answers, so later steps can
		// rely on the defaults being loaded.
		AppSession.waitFor(() -> price.getText().length() > 0);
		assertEquals("华东-上海", text(one, R.id.tv_node));
		assertEquals("1核,1G", text(one, R.id.tv_instance_configure));

		one.findViewById(R.id.rel_linetype).performClick();
		Opened<LineTypeSelectActivity> line = follow(a, LineTypeSelectActivity.class);
		tapInRow(line.screen.findViewById(R.id.linetype_list), "BGP", R.id.tv_oper);
		line.answer();
		assertEquals("BGP", text(one, R.id.tv_linetype));
		// With BGP chosen, the bandwidth row is expected to be visible.
		assertEquals(View.VISIBLE, one.findViewById(R.id.rel_tape).getVisibility());

		one.findViewById(R.id.rel_instance_configure).performClick();
		Opened<InstanceConfigureSetActivity> conf = follow(a, InstanceConfigureSetActivity.class);
		((GridView) conf.screen.findViewById(R.id.gv_suggestion)).performItemClick(null, 1, 1); // 标准型: 2 cores, 4 G
		// The right title button saves, and answer returns the result to the wizard.
		conf.screen.findViewById(R.id.title_right_btn).performClick();
		conf.answer();
		assertEquals("2核,4G", text(one, R.id.tv_instance_configure));

		one.findViewById(R.id.rel_tape).performClick();
		Opened<InstanceTapeSetActivity> tape = follow(a, InstanceTapeSetActivity.class);
		((EditText) tape.screen.findViewById(R.id.ed_tape)).setText("5");
		tape.screen.findViewById(R.id.title_right_btn).performClick();
		tape.answer();
		assertEquals("5Mbps", text(one, R.id.tv_tape));

		one.findViewById(R.id.rel_data_mem).performClick();
		Opened<InstanceDiskSetActivity> disk = follow(a, InstanceDiskSetActivity.class);
		((GridView) disk.screen.findViewById(R.id.gv_type)).performItemClick(null, 1, 1); // sata
		((EditText) disk.screen.findViewById(R.id.ed_storage)).setText("100");
		disk.screen.findViewById(R.id.title_right_btn).performClick();
		disk.answer();
		// The second disk type shows as SATA, and 100 typed shows as 100G.
		assertEquals("SATA", text(one, R.id.tv_mem_type));
		assertEquals("100G", text(one, R.id.tv_mem_volumn));

		one.findViewById(R.id.rel_system).performClick();
		Opened<ImageSelectActivity> image = follow(a, ImageSelectActivity.class);
		tapInRow(image.screen.findViewById(R.id.image_list), "Ubuntu 16.04 64位", R.id.tv_oper);
		image.answer();
		assertEquals("Ubuntu 16.04 64位", text(one, R.id.tv_system));

		// each change asks for a price and answers may cross: let the earlier ones land first
		AppSession.settle(1000);
		one.findViewById(R.id.rel_price_type).performClick();
		pick(1); // 包月
		// (2 x 0.06 + 4 x 0.03 + 100 x 0.0005 + 5 x 0.03) an hour, x 720 x 0.85 a month
		AppSession.waitFor(() -> "269.28".equals(price.getText().toString()));
		assertEquals("/月", text(a.findViewById(R.id.rel_main), R.id.tv_price_unit));

		a.findViewById(R.id.tv_next).performClick();
		View two = a.fraTwo.getView();
		two.findViewById(R.id.rel_name).performClick();
		edit(a, "web");
		two.findViewById(R.id.rel_num).performClick();
		edit(a, "2");
		// Two hosts double the monthly total: 2 x 269.28 = 538.56.
		AppSession.waitFor(() -> "538.56".equals(price.getText().toString()));
		two.findViewById(R.id.rel_pwd).performClick();
		edit(a, "Passw0rd!");
		two.findViewById(R.id.rel_remark).performClick();
		Opened<RemarkActivity> remark = follow(a, RemarkActivity.class);
		((EditText) remark.screen.findViewById(R.id.ed_remark)).setText("前端");
		remark.screen.findViewById(R.id.title_right_btn).performClick();
		remark.answer();
		assertEquals("2台", text(two, R.id.tv_num));
		assertEquals("前端", text(two, R.id.tv_remark));

		a.findViewById(R.id.tv_next).performClick();
		View done = a.fraDone.getView();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_done).getVisibility());
		assertEquals("web", text(done, R.id.tv_name));
		assertEquals("2台", text(done, R.id.tv_num));
		assertEquals("2核", text(done, R.id.tv_cpu));
		assertEquals("4G", text(done, R.id.tv_mem));
		assertEquals("BGP", text(done, R.id.tv_linetype));
		assertEquals("包月", text(done, R.id.tv_price_type));
		// The 50.00 voucher activated at the start shows here, and its switch is enabled. In the
		// refusal test, with no voucher, the switch is disabled.
		assertEquals("50.00", text(done, R.id.tv_coupon));
		View coupon = done.findViewById(R.id.switch_btn_coupon);
		assertTrue(coupon.isEnabled());
		// Turns the coupon on, so the order spends it and the balance checked at the end is 0.00.
		coupon.performClick();

		a.findViewById(R.id.tv_done).performClick();
		AppSession.waitFor(a::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// Result code 1 plus oper_success is the same signal the list screen reloads on.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("oper_success", false));

		String list = call(s, "instance/list", "\"status\":-1");
		assertTrue(list, list.contains("\"name\":\"web-1\"") && list.contains("\"name\":\"web-2\""));
		assertTrue(list, list.contains("\"osname\":\"Ubuntu 16.04 64位\"") && list.contains("\"linetype\":4"));
		// price_month is the per-host 269.28, not the doubled total.
		assertTrue(list, list.contains("\"price_month\":\"269.28\""));
		assertTrue(call(s, "profile/couponBalance", ""), call(s, "profile/couponBalance", "").contains("\"total\":\"0.00\""));
	}

	@Test
	public void wizardRefusesAMissingPasswordOrNameAndTooManyHosts() throws Exception {
		InstanceAddActivity a = Robolectric.buildActivity(InstanceAddActivity.class).setup().get();
		AppSession.waitFor(() -> ((TextView) a.findViewById(R.id.tv_price)).getText().length() > 0);
		a.findViewById(R.id.tv_next).performClick();
		View two = a.fraTwo.getView();
		two.findViewById(R.id.rel_num).performClick();
		Opened<EditActivity> num = follow(a, EditActivity.class);
		((EditText) num.screen.findViewById(R.id.ed_edit)).setText("11"); // the node allows 10
		num.screen.findViewById(R.id.title_right_btn).performClick();
		assertEquals("主机数量的范围必须是1~10", ShadowToast.getTextOfLatestToast());
		assertTrue(!num.screen.isFinishing());

		a.findViewById(R.id.tv_next).performClick();
		View done = a.fraDone.getView();
		assertTrue("no voucher activated", !done.findViewById(R.id.switch_btn_coupon).isEnabled());
		a.findViewById(R.id.tv_done).performClick();
		// The missing password is caught in the app, before any create request.
		assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tv_prev).performClick();
		two.findViewById(R.id.rel_pwd).performClick();
		edit(a, "Passw0rd!");
		a.findViewById(R.id.tv_next).performClick();
		a.findViewById(R.id.tv_done).performClick(); // no name: the server refuses
		AppSession.waitFor(() -> "主机名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!a.isFinishing());
		// Code -1 from the list means no instance was created.
		assertTrue(call(s, "instance/list", "\"status\":-1").contains("\"code\":-1"));
	}

	@Test
	public void bandwidthAndDiskPickersKeepTypedValuesWithinTheirRange() throws Exception {
		InstanceAddActivity a = Robolectric.buildActivity(InstanceAddActivity.class).setup().get();
		View one = a.fraOne.getView();
		one.findViewById(R.id.rel_data_mem).performClick();
		Opened<InstanceDiskSetActivity> disk = follow(a, InstanceDiskSetActivity.class);
		EditText storage = (EditText) disk.screen.findViewById(R.id.ed_storage);
		// Typed values over the maximum are clamped at once, so 5000 becomes 1000, while 250 is in
		// range and stays.
		storage.setText("5000");
		assertEquals("1000", storage.getText().toString());
		storage.setText("250");
		assertEquals("250", storage.getText().toString());
		disk.screen.findViewById(R.id.title_right_btn).performClick();
		disk.answer();
		assertEquals("250G", text(one, R.id.tv_mem_volumn));

		// Started directly with a tape extra of 1 rather than through the wizard.
		InstanceTapeSetActivity tape = AppSession.start(InstanceTapeSetActivity.class,
				new Intent(a, InstanceTapeSetActivity.class).putExtra("tape", 1));
		EditText mbps = (EditText) tape.findViewById(R.id.ed_tape);
		mbps.setText("1000");
		// Over the maximum again: 1000 becomes 100.
		assertEquals("100", mbps.getText().toString());
		tape.findViewById(R.id.title_right_btn).performClick();
		// Saving returns result code 107 with the value as a string extra named tape.
		assertEquals(107, shadowOf(tape).getResultCode());
		assertEquals("100", shadowOf(tape).getResultIntent().getStringExtra("tape"));
	}

	@Test
	public void anotherNodeBringsItsOwnDefaultLineType() throws Exception {
		InstanceAddActivity a = Robolectric.buildActivity(InstanceAddActivity.class).setup().get();
		View one = a.fraOne.getView();
		one.findViewById(R.id.rel_linetype).performClick();
		Opened<LineTypeSelectActivity> line = follow(a, LineTypeSelectActivity.class);
		tapInRow(line.screen.findViewById(R.id.linetype_list), "电信", R.id.tv_oper);
		line.answer();
		// The bandwidth row is visible before the node change, so its hiding afterwards shows that
		// the new node replaced the line type.
		assertEquals(View.VISIBLE, one.findViewById(R.id.rel_tape).getVisibility());

		one.findViewById(R.id.rel_node).performClick();
		Opened<NodeSelectActivity> node = follow(a, NodeSelectActivity.class);
		tapInRow(node.screen.findViewById(R.id.node_list), "华南-广州", R.id.tv_oper);
		node.answer();
		assertEquals("华南-广州", text(one, R.id.tv_node));
		assertEquals("内网", text(one, R.id.tv_linetype)); // the node's first line: no bandwidth to choose
		assertEquals(View.GONE, one.findViewById(R.id.rel_tape).getVisibility());
		// The Guangzhou node is expected to carry id 3.
		assertEquals(3, a.fraOne.node.getId());
	}

	@Test
	public void configureOffersOnlyTheMemorySizesOfTheChosenCpu() throws Exception {
		InstanceAddActivity a = Robolectric.buildActivity(InstanceAddActivity.class).setup().get();
		a.fraOne.getView().findViewById(R.id.rel_instance_configure).performClick();
		Opened<InstanceConfigureSetActivity> conf = follow(a, InstanceConfigureSetActivity.class);
		GridView cpus = (GridView) conf.screen.findViewById(R.id.gv_cpu);
		GridView mems = (GridView) conf.screen.findViewById(R.id.gv_mem);
		cpus.performItemClick(null, 3, 3); // 8核
		assertEquals(2, count(mems)); // 8 G and 16 G go with 8 cores
		// Index 1 of the narrowed memory grid is 16 G.
		mems.performItemClick(null, 1, 1);
		conf.screen.findViewById(R.id.title_right_btn).performClick();
		conf.answer();
		assertEquals("8核,16G", text(a.fraOne.getView(), R.id.tv_instance_configure));
	}

	/** Types the value into the EditActivity the wizard opened and saves it back. */
	private static void edit(InstanceAddActivity a, String value) {
		Opened<EditActivity> e = follow(a, EditActivity.class);
		((EditText) e.screen.findViewById(R.id.ed_edit)).setText(value);
		e.screen.findViewById(R.id.title_right_btn).performClick();
		// Without answer the wizard never receives the saved value.
		e.answer();
	}
}
