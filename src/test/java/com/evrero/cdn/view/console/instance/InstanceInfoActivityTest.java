/*
 * Exercises the instance detail screen: base info and a pull to reload, rename through the edit
 * screen, the disk tab with bind and unbind, monitor charts built from usage samples posted to the
 * server, a failed monitor load, and the spending tab. The static open and tab helpers are also
 * imported by the snapshot test. open reaches the detail from the instance list, as a user does,
 * so it needs exactly one instance on the server. tab switches pages by title and asserts the
 * pager's position before returning that page's view. Values set through the API are compared with
 * what the pages render.
 */
package com.evrero.cdn.view.console.instance;

import static com.evrero.cdn.view.console.instance.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.InstanceMonitorEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** The instance detail: base info and rename, disks with bind and unbind, monitor charts from the agent's samples, spending. */
@RunWith(RobolectricTestRunner.class)
public class InstanceInfoActivityTest {
	/**
	 * A fresh logged-in session for each test, closed in close().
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

	/** Opens the detail of the only instance from the list, as a user does. */
	static InstanceInfoActivity open() throws Exception {
		InstanceActivity list = Robolectric.buildActivity(InstanceActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.instance_list);
		// The wait needs exactly one row, so a caller that created more instances would hang here.
		AppSession.waitFor(() -> count(rows) == 1);
		rows.getChildAt(0).findViewById(R.id.rel_instance).performClick();
		// Returns the started detail activity, not its intent.
		return follow(list, InstanceInfoActivity.class).screen;
	}

	static View tab(InstanceInfoActivity d, String title, int position) {
		tap(d.findViewById(R.id.sliding_tabs), title);
		// Asserting the position catches a tap that reached the wrong tab before its page is read.
		assertEquals(position, ((android.support.v4.view.ViewPager) d.findViewById(R.id.viewpager)).getCurrentItem());
		return d.pageAdapter.getItem(position).getView();
	}

	@Test
	public void baseInfoShowsTheInstanceAndAPullReloadsIt() throws Exception {
		// Created over the API with explicit ids. The test expects node 2, cpuid 2, memid 3 and
		// type 3 to render as 华北-北京, 2核, 4G and 包年.
		call(s, "instance/create", "\"name\":\"big\",\"cpuid\":2,\"memid\":3,\"nodeid\":2,\"imageid\":4,\"networkid\":3,\"disktype\":\"ssd\","
				+ "\"diskvalue\":0,\"networkvalue\":2,\"type\":3,\"num\":1,\"pass\":\"Passw0rd!x\"");
		int id = ids(s).get(0);
		call(s, "instance/networkAdd", "\"nodeid\":2,\"name\":\"lan\"");
		// The regex joins the network's id and vxnet_id with a space. The id is used to join the
		// instance, and the vxnet_id is later expected as the inner network label.
		String net = call(s, "instance/networkList", "").replaceAll("(?s).*\"id\":(\\d+),\"vxnet_id\":\"([^\"]+)\".*", "$1 $2");
		call(s, "instance/joinVxnet", "\"id\":" + net.split(" ")[0] + ",\"iid\":" + id);

		InstanceInfoActivity d = open();
		View base = d.pageAdapter.getItem(0).getView();
		// The runtime ends in minutes only once the detail has loaded, so every read below waits
		// on this.
		AppSession.waitFor(() -> text(base, R.id.tv_monitor_runtime).endsWith("分钟"));
		assertTrue(text(d.topView, R.id.title_content).matches("i-[0-9a-f]{8}主机"));
		assertEquals("big", text(base, R.id.tv_name));
		assertEquals("华北-北京", text(base, R.id.tv_node));
		assertEquals("包年", text(base, R.id.tv_paytype));
		assertEquals("Windows Server 2012 R2 64位", text(base, R.id.tv_image));
		assertEquals("2核", text(base, R.id.tv_cpu));
		assertEquals("4G", text(base, R.id.tv_mem));
		assertEquals(net.split(" ")[1], text(base, R.id.tv_inner_type));
		assertEquals("0%", text(base, R.id.tv_monitor_cpu));
		// 2 x 0.06 + 4 x 0.03 + 2 Mbps x 0.03 an hour
		assertEquals("0.30", text(base, R.id.tv_price_hour));

		call(s, "instance/updateBasicinfo", "\"id\":" + id + ",\"name\":\"bigger\""); // another client
		// Pulling down refetches the detail and picks up the rename made outside the app.
		pullDown(base.findViewById(R.id.pullToRefreshView1));
		AppSession.waitFor(() -> "bigger".equals(text(base, R.id.tv_name)));
	}

	@Test
	public void renameShowsTheNewNameAndTellsTheList() throws Exception {
		create(s, "old", 1, 1);
		InstanceInfoActivity d = open();
		View base = d.pageAdapter.getItem(0).getView();
		base.findViewById(R.id.rel_name).performClick();
		Opened<InstanceEditActivity> edit = follow(d, InstanceEditActivity.class);
		((EditText) edit.screen.findViewById(R.id.ed_base_item)).setText("web01");
		edit.screen.findViewById(R.id.title_right_btn).performClick();
		// Save waits for the server, and the screen finishes on success.
		AppSession.waitFor(edit.screen::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		edit.answer();
		assertEquals("web01", text(base, R.id.tv_name));
		assertTrue(call(s, "instance/list", "\"status\":-1").contains("\"name\":\"web01\""));

		// Leaving by the back title button reports the change with result 1 and oper_success, the
		// signal the list screen reloads on.
		d.findViewById(R.id.title_left_btn).performClick();
		assertEquals(1, shadowOf(d).getResultCode());
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("oper_success", false));
	}

	@Test
	public void diskTabBindsAFreeCloudDiskAndUnbindsIt() throws Exception {
		create(s, "host", 1, 1);
		// A 50 G SSD cloud disk on node 1, expected to be the only disk the bind screen offers.
		call(s, "instance/cloudDiskAdd", "\"nodeid\":1,\"value\":50,\"disktype\":\"ssd\",\"disk_name\":\"data\"");
		InstanceInfoActivity d = open();
		View disks = tab(d, "硬盘", 1);
		assertTrue(text(d.topView, R.id.title_content).endsWith("硬盘"));
		assertEquals(View.VISIBLE, d.titleDiskBtn.getVisibility());
		ListView list = (ListView) disks.findViewById(R.id.disk_list);
		AppSession.waitFor(() -> count(list) == 2);
		// Row 1 is a 30G local disk shown as not operable.
		assertTrue(column(list, R.id.tv_disk_name).get(1).matches("ld-[0-9a-f]{8}\\(30G\\)"));
		assertEquals("本地硬盘", column(list, R.id.tv_disk_type).get(1));
		assertEquals("不可操作", column(list, R.id.tv_oper).get(1));

		d.titleDiskBtn.performClick();
		Opened<InstanceDiskActivity> bind = follow(d, InstanceDiskActivity.class);
		ListView free = (ListView) bind.screen.findViewById(R.id.disk_list);
		AppSession.waitFor(() -> count(free) == 1);
		String name = column(free, R.id.tv_disk_name).get(0);
		assertTrue(name, name.matches("vol-[0-9a-f]{8}\\(50G\\)"));
		free.getChildAt(0).findViewById(R.id.tv_oper).performClick();
		confirm();
		AppSession.waitFor(bind.screen::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		bind.answer();
		// The bound disk is appended as row 2 with an unbind action.
		AppSession.waitFor(() -> count(list) == 3);
		assertEquals(name, column(list, R.id.tv_disk_name).get(2));
		assertEquals("点击解绑", column(list, R.id.tv_oper).get(2));

		list.getChildAt(2).findViewById(R.id.tv_oper).performClick();
		confirm();
		AppSession.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()) && count(list) == 2);
		// The first 12 characters are vol- plus eight hex digits, the id without the size suffix.
		// The status 1 disk list must contain it again after unbinding.
		assertTrue(call(s, "instance/cloudDiskList", "\"status\":1").contains(name.substring(0, 12)));
		assertTrue(d.isNeedRefresh);
	}

	@Test
	public void monitorChartsDrawTheAgentsSamplesForTheChosenRange() throws Exception {
		create(s, "m", 1, 1);
		int id = ids(s).get(0);
		// Epoch seconds, the unit the sample time field is sent in.
		long now = System.currentTimeMillis() / 1000;
		// the host's agent reports 10 minutes ago and a minute ago
		String r = s.post("instance/usage", "{\"samples\":[" + sample(id, now - 600, 10, 1048576) + "," + sample(id, now - 60, 42, 2097152) + "]}");
		assertTrue(r, r.contains("\"code\":1"));
		InstanceInfoActivity d = open();
		View base = d.pageAdapter.getItem(0).getView();
		AppSession.waitFor(() -> "42%".equals(text(base, R.id.tv_monitor_cpu)));
		assertEquals("50%", text(base, R.id.tv_monitor_mem)); // 512 M of 1 G
		// netin 2097152 is expected to render as 2Mbps.
		assertEquals("2Mbps", text(base, R.id.tv_monitor_inet));
		View monitor = tab(d, "监控", 2);
		LineChart cpu = (LineChart) monitor.findViewById(R.id.chart_cpu);
		LineChart mem = (LineChart) monitor.findViewById(R.id.chart_mem);
		AppSession.waitFor(() -> cpu.getData() != null);
		assertEquals(13, cpu.getData().getEntryCount()); // a point each 5 minutes of the hour
		// drawn skips zero points, leaving the two samples, oldest first.
		assertEquals(Arrays.asList(10f, 42f), drawn(cpu, 0));
		ILineDataSet points = cpu.getData().getDataSets().get(0);
		for (int i = 1; i < points.getEntryCount(); i++) { // five minutes apart, to the millisecond
			// 300000 ms is five minutes.
			assertEquals(300000f, points.getEntryForIndex(i).getX() - points.getEntryForIndex(i - 1).getX(), 0f);
		}
		LineChart net = (LineChart) monitor.findViewById(R.id.chart_tape);
		assertEquals("流入带宽", net.getData().getDataSets().get(0).getLabel());
		assertEquals(Arrays.asList(1048576f, 2097152f), drawn(net, 0));
		// The second network line carries netout, 1024 in both samples.
		assertEquals(Arrays.asList(1024f, 1024f), drawn(net, 1));

		d.titleMonitorBtn.performClick();
		pick(2); // 7天
		assertEquals("7天", d.titleMonitorBtn.getText().toString());
		// Fetches the same week data over the API so the chart can be compared with it.
		InstanceMonitorEntity sent = monitor(id, "week");
		// In week mode x starts at 0 and steps by 7 x 24 x 3600000 / 12 = 50400000 ms, which is 14
		// hours.
		AppSession.waitFor(() -> cpu.getData() != null && cpu.getData().getEntryCount() == sent.getCpu().size()
				&& cpu.getData().getDataSets().get(0).getEntryForIndex(0).getX() == 0f
				&& cpu.getData().getDataSets().get(0).getEntryForIndex(1).getX() == 7 * 24 * 3600_000f / 12);
		assertEquals(View.VISIBLE, cpu.getVisibility());
		assertEquals(View.GONE, monitor.findViewById(R.id.tv_no_data).getVisibility());
		ILineDataSet total = mem.getData().getDataSets().get(0);
		Entry first = total.getEntryForIndex(0);
		assertEquals("总内存", total.getLabel());
		// The first total-memory point equals the server's first maxmem value.
		assertEquals(Float.parseFloat(sent.getMaxmem().get(0).get(1)), first.getY(), 0f);
		assertEquals(1024f * 1024 * 1024, first.getY(), 0f); // 1 G
		// a week shows days, not times of day
		String day = new java.text.SimpleDateFormat("MM/dd").format(new java.util.Date(Long.parseLong(sent.getMaxmem().get(0).get(0))));
		// The label at x 0 must format as the first maxmem timestamp's month and day.
		assertEquals(day, cpu.getXAxis().getFormattedLabel(first.getX()));
	}

	@Test
	public void consumeTabListsTheInstancesOrders() throws Exception {
		create(s, "pay", 1, 1);
		InstanceInfoActivity d = open();
		// Visiting each tab in turn also checks positions 1 to 4.
		tab(d, "硬盘", 1);
		tab(d, "监控", 2);
		tab(d, "快照", 3);
		tab(d, "备份", 4);
		View consume = tab(d, "消费", 5);
		assertTrue(text(d.topView, R.id.title_content).endsWith("消费"));
		ListView list = (ListView) consume.findViewById(R.id.pay_list);
		AppSession.waitFor(() -> count(list) == 1);
		// The order name joins the instance id with the on-demand label, and the row's price
		// equals the instance's hourly price.
		assertEquals("云主机 " + d.instance.getInstance_id() + " 按需", column(list, R.id.tv_name).get(0));
		assertEquals(d.instance.getPrice_hour(), column(list, R.id.tv_price).get(0));
		assertEquals("待支付", column(list, R.id.tv_status).get(0));
		assertEquals(View.GONE, consume.findViewById(R.id.tv_no_pay).getVisibility());
	}

	@Test
	public void aFailedMonitorAnswerIsShownAndHidesTheCharts() throws Exception {
		create(s, "gone", 1, 1);
		InstanceInfoActivity d = open();
		View monitor = tab(d, "监控", 2);
		AppSession.waitFor(() -> ((LineChart) monitor.findViewById(R.id.chart_cpu)).getData() != null);
		// Deleting the instance after the charts loaded makes the next monitor request fail.
		call(s, "instance/delete", "\"id\":\"" + d.instance.getId() + "\""); // another client
		d.titleMonitorBtn.performClick();
		// Any range pick refetches, and this one gets the server's not-found answer.
		pick(1);
		AppSession.waitFor(() -> "主机不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, monitor.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(View.GONE, monitor.findViewById(R.id.chart_cpu).getVisibility());
	}

	/** A usage sample of the host with 512 M used, 1 Kbit/s out and some disk traffic, as its agent reports it. */
	private static String sample(int id, long time, int cpu, long netin) {
		// mem 536870912 bytes is 512 M; time is passed through in epoch seconds.
		return "{\"id\":" + id + ",\"time\":" + time + ",\"cpu\":" + cpu + ",\"mem\":536870912,\"netin\":" + netin
				+ ",\"netout\":1024,\"diskread\":4096,\"diskwrite\":8192}";
	}

	/** The non-zero values of a line of the chart, in time order. */
	private static List<Float> drawn(LineChart chart, int line) {
		List<Float> out = new ArrayList<Float>();
		ILineDataSet set = chart.getData().getDataSets().get(line);
		for (int i = 0; i < set.getEntryCount(); i++) {
			// Only exact zeros are skipped.
			if (set.getEntryForIndex(i).getY() != 0) {
				out.add(set.getEntryForIndex(i).getY());
			}
		}
		return out;
	}

	private InstanceMonitorEntity monitor(int id, String type) throws Exception {
		String body = call(s, "instance/monitor", "\"id\":" + id + ",\"type\":\"" + type + "\"");
		// TypeToken keeps the generic ResultEntity parameter so Gson builds an
		// InstanceMonitorEntity.
		ResultEntity<InstanceMonitorEntity> r = new Gson().fromJson(body, new TypeToken<ResultEntity<InstanceMonitorEntity>>() {
		}.getType());
		// Returns only the data part; the response code is not checked here.
		return r.getData();
	}

}
