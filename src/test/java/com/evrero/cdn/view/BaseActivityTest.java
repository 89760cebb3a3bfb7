/*
 * Runs the app against a live AppSession test server: each test logs in, seeds server data with
 * s.post, drives activities under Robolectric, then waits with AppSession.waitFor until the
 * asynchronous results show up in the local DAL tables or in views. The preload test empties
 * thirteen DAL tables, starts WelcomeActivity and checks what came back. The profile test drives
 * UserBaseInfoSaveActivity through one accepted save and one refused save. The permission test
 * creates a sub-account with a single role, logs in as it through LoginActivity, and checks which
 * screens show tv_no_auth. Each test assigns s, and tearDown closes it.
 */
package com.evrero.cdn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import Fast.SQLite.DataModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.dal.DalBucketInfo;
import com.evrero.cdn.dal.DalCpuInfo;
import com.evrero.cdn.dal.DalDomainInfo;
import com.evrero.cdn.dal.DalInstanceImageInfo;
import com.evrero.cdn.dal.DalInstancePlanInfo;
import com.evrero.cdn.dal.DalMemInfo;
import com.evrero.cdn.dal.DalNodeDiskTypeInfo;
import com.evrero.cdn.dal.DalNodeInfo;
import com.evrero.cdn.dal.DalNodeNetInfo;
import com.evrero.cdn.dal.DalOriginInfo;
import com.evrero.cdn.dal.DalPlanInfo;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserAuth;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.model.ConsoleCdnModel;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.console.disk.DiskActivity;
import com.evrero.cdn.view.console.network.NetworkActivity;
import com.evrero.cdn.view.console.recycle.RecycleActivity;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.user.UserBaseInfoSaveActivity;

/**
 * What every screen rests on: the reference-data preload, saving one profile field, and the
 * sub-account permission gate.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * Session for the current test, assigned at the start of every test so tearDown can close it.
	 */
	private AppSession s;
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		s.close();
	}

	/**
	 * Reads the token that login stored locally, so server calls made with s.post act as the
	 * logged-in account.
	 */
	private String token() {
		return DalUtil.getToken(app);
	}

	@Test
	public void thePreloadFillsTheCacheTables() throws Exception {
		s = new AppSession().login();
		// Created before the preload so the bucket list holds exactly one entry, which is checked
		// below as backup-01.
		s.post("vss/createBucket", "{\"token\":\"" + token() + "\",\"bucket\":\"backup-01\"}");
		DataModel<?>[] tables = { new DalNodeInfo(app), new DalNodeDiskTypeInfo(app), new DalDomainInfo(app), new DalOriginInfo(app),
				new DalBucketInfo(app), new DalPlanInfo(app), new DalCpuInfo(app), new DalMemInfo(app), new DalInstancePlanInfo(app),
				new DalNodeNetInfo(app), new DalInstanceImageInfo(app), new DalUserInfo(app), new DalUserAuth(app) };
		// The where clause is always true, so every table starts empty. The counts checked below
		// can then only come from the splash's preload, not from the login above.
		for (DataModel<?> t : tables) {
			t.deleteWhere("1=1");
		}

		// the splash preloads while a session is stored
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Waits until every table has its expected size, for example four images, four CPU
		// options, five memory options and three nodes, plus a stored profile with a non-zero id.
		// Only then do the asserts below read settled data.
		AppSession.waitFor(() -> DalUtil.getImageList(app).size() == 4 && DalUtil.getLineTypeList(app, 3).size() == 4
				&& DalUtil.getBucketList(app).size() == 1 && DalUtil.getOriginTypeList(app).size() == 3
				&& !new DalUserAuth(app).where("1=1").isEmpty() && DalUtil.getCpuList(app).size() == 4
				&& DalUtil.getMemList(app).size() == 5 && DalUtil.getInstancePlanList(app).size() == 3
				&& DalUtil.getDomainTypeList(app).size() == 3 && DalUtil.getNodeList(app).size() == 3
				&& DalUtil.getPlan(app, 2) != null && DalUtil.getProfile(app).id != 0);

		List<String> areas = new ArrayList<String>();
		for (ConsoleNodeModel.Node n : DalUtil.getNodeList(app)) {
			areas.add(n.areaname);
		}
		assertEquals("[华东-上海, 华北-北京, 华南-广州]", areas.toString());
		// Index 1 of node 2's disk types is expected to be sata.
		assertEquals("sata", DalUtil.getDiskType(app, 2).get(1).disk_type);
		assertEquals(3, DalUtil.getDomainTypeList(app).size());
		List<String> origins = new ArrayList<String>();
		for (ConsoleCdnModel.CdnOriginType o : DalUtil.getOriginTypeList(app)) {
			origins.add(o.type);
		}
		assertTrue(origins.toString(), origins.contains("bucket"));
		assertEquals("backup-01", DalUtil.getBucketList(app).get(0).bucket);
		assertEquals("mail,sms,", DalUtil.getPlan(app, 2).notice);
		assertEquals(4, DalUtil.getCpuList(app).size());
		assertEquals(5, DalUtil.getMemList(app).size());
		assertEquals(1, DalUtil.getDefaultMem(app).id);
		assertEquals(3, DalUtil.getInstancePlanList(app).size());
		// The preloaded profile belongs to the main account, so its subFlag is 0.
		assertEquals(s.username, DalUtil.getProfile(app).name);
		assertEquals(0, DalUtil.getProfile(app).subFlag);
	}

	/**
	 * Opens the profile-field editor with type 1, the given field key and an empty starting value.
	 * It then types the new value and presses the title bar's right button; callers wait for the
	 * outcome.
	 */
	private UserBaseInfoSaveActivity editProfile(String key, String value) {
		Intent i = new Intent(app, UserBaseInfoSaveActivity.class).putExtra("type", 1).putExtra("key", key)
				.putExtra("title", "公司名称").putExtra("value", "");
		UserBaseInfoSaveActivity edit = AppSession.start(UserBaseInfoSaveActivity.class, i);
		((EditText) edit.findViewById(R.id.ed_base_item)).setText(value);
		edit.findViewById(R.id.title_right_btn).performClick();
		return edit;
	}

	@Test
	public void savingOneProfileFieldUpdatesTheStoredProfile() throws Exception {
		s = new AppSession().login();
		UserBaseInfoSaveActivity edit = editProfile("company", "云端科技");
		// Saving goes through the server, so the test waits for the screen to finish instead of
		// checking at once.
		AppSession.waitFor(edit::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// On success the screen returns result code 1 with the new value under the field's key.
		// The local profile and the server's profile/detail then both carry the value.
		assertEquals(1, shadowOf(edit).getResultCode());
		assertEquals("云端科技", shadowOf(edit).getResultIntent().getStringExtra("company"));
		assertEquals("云端科技", DalUtil.getProfile(app).company);
		assertTrue(s.post("profile/detail", "{\"token\":\"" + token() + "\"}").contains("\"company\":\"云端科技\""));

		// a refused update shows the server's message and keeps the screen
		UserBaseInfoSaveActivity bad = editProfile("no_such_field", "x");
		// The server refuses an unknown key, so the test waits until its message is the latest
		// toast.
		AppSession.waitFor(() -> "没有要修改的资料".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bad.isFinishing());
	}

	@Test
	public void aSubAccountOnlyReachesWhatItMayUse() throws Exception {
		s = new AppSession().login();
		// A disk owned by the main account, which the sub-account should later see in its list.
		s.post("instance/cloudDiskAdd", "{\"token\":\"" + token() + "\",\"nodeid\":1,\"value\":20,\"disktype\":\"ssd\",\"disk_name\":\"data\"}");
		// The sub-account is named ops- plus the main user's name and gets a single role,
		// cloudDiskList. That is why exactly one DalUserAuth row is expected after it logs in.
		s.post("profile/subaccountAdd", "{\"token\":\"" + token() + "\",\"username\":\"ops-" + s.username
				+ "\",\"password\":\"Sub0rdinate!\",\"roles\":[\"API/instance/cloudDiskList\"]}");

		// log in as the sub-account
		new DalUserInfo(app).deleteWhere("1=1");
		// With both the stored user and the token cleared, the next LoginActivity starts without a
		// session.
		new DalTokenInfo(app).deleteWhere("1=1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_username)).setText("ops-" + s.username);
		((EditText) login.findViewById(R.id.ed_pwd)).setText("Sub0rdinate!");
		login.findViewById(R.id.btn_login).performClick();
		// subFlag 1 marks the stored profile as a sub-account, and the single auth row matches its
		// single role.
		AppSession.waitFor(() -> DalUtil.getProfile(app).subFlag == 1 && new DalUserAuth(app).where("1=1").size() == 1);

		// allowed: the main account's disk is listed
		DiskActivity disks = AppSession.start(DiskActivity.class, null);
		ListView diskList = (ListView) disks.findViewById(R.id.disk_list);
		// The adapter is set asynchronously; its one row is the main account's disk.
		AppSession.waitFor(() -> diskList.getAdapter() != null && diskList.getAdapter().getCount() == 1);
		assertEquals(View.GONE, disks.findViewById(R.id.tv_no_auth).getVisibility());

		// not allowed: nothing is asked, the screen says so
		NetworkActivity networks = AppSession.start(NetworkActivity.class, null);
		// The sub-account lacks the role NetworkActivity needs, so the screen shows tv_no_auth and
		// leaves center_lay empty.
		assertEquals(View.VISIBLE, networks.findViewById(R.id.tv_no_auth).getVisibility());
		assertEquals(0, ((LinearLayout) networks.findViewById(R.id.center_lay)).getChildCount());

		// the same gate in the recycle bin's tabs: recycled hosts refused, recycled disks asked for
		RecycleActivity bin = AppSession.start(RecycleActivity.class, null);
		// Gives the recycle bin's tab fragments time to create their views before they are read.
		AppSession.settle(100);
		List<Fragment> tabs = bin.getSupportFragmentManager().getFragments();
		// Only the second tab passes the role check, so only the first tab shows tv_no_auth.
		assertEquals(View.VISIBLE, tabs.get(0).getView().findViewById(R.id.tv_no_auth).getVisibility());
		assertEquals(View.GONE, tabs.get(1).getView().findViewById(R.id.tv_no_auth).getVisibility());
	}
}
