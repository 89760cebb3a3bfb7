/*
 * Tests EditActivity, a screen that edits one value passed in through extras. editType and subType
 * choose the check and the title, min and max bound a count, and edit is the starting text. A
 * valid value finishes the screen with result 101, the trimmed value as success_value and the
 * subType echoed as sub_type; an invalid one shows a toast and keeps the screen open. With is_save
 * and an id, the disk-name case sends the new name to the server, and the test confirms it through
 * cloudDiskList.
 */
package com.evrero.cdn.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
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

/** The one-value editor: its checks by editType and subType, its titles, and saving a disk name. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
	private AppSession s;

	@After
	public void tearDown() {
		// Only savingADiskNameUpdatesTheServer creates a session, so s is still null after the
		// other tests.
		if (s != null) {
			s.close();
		}
	}

	/**
	 * Opens the editor with an empty starting value and the given editType, subType and bounds.
	 */
	private static EditActivity open(int editType, int subType, int min, int max) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("edit", "")
				.putExtra("editType", editType).putExtra("subType", subType).putExtra("min", min).putExtra("max", max);
		return AppSession.start(EditActivity.class, i);
	}

	private static void save(EditActivity edit, String value) {
		((EditText) edit.findViewById(R.id.ed_edit)).setText(value);
		edit.findViewById(R.id.title_right_btn).performClick();
	}

	private static String title(EditActivity edit) {
		return ((TextView) edit.findViewById(R.id.title_content)).getText().toString();
	}

	@Test
	public void eachCheckRefusesABadValueAndReturnsAGoodOne() {
		// editType, subType, min, max, title, bad value, its message, good value
		Object[][] cases = {
				{ 1, 0, 1, 0, "探测URL", "www.example.com/ping", "输入的值不是正确的URL格式", "http://www.example.com/ping" },
				{ 2, 0, 1, 0, "域名", "example", "输入的值不是正确的域名格式", "www.example.com" },
				{ 3, 2, 1, 0, "记录值(IP)", "10.0.0.300", "输入的值不是正确的IP格式", "10.0.0.30" },
				{ 4, 2, 1, 0, "记录值(邮箱)", "ops@", "输入的值不是正确的邮箱格式", "ops@example.com" },
				{ 5, 7, 1, 0, "端口", "65536", "端口的范围是1~65535", "8080" },
				{ 0, 3, 1, 0, "优先级", "51", "优先级的范围是1~50", "50" },
				{ 0, 4, 1, 0, "TTL", "0", "TTL必须大于0", "600" },
				{ 0, 10, 2, 5, "主机数量", "6", "主机数量的范围必须是2~5", "5" },
				{ 0, 11, 1, 0, "登录密码", "Ab1", "密码长度：8~20个字符", "Abcdefg1" },
				{ 0, 11, 1, 0, "登录密码", "abcdefgh1", "密码必须至少包含大、小写字母、数字和特殊字符中的三种", "abcdefg1!" },
		};
		// Each case checks the title first. It then checks a bad value's toast with the screen
		// still open, and finally saves the good value on that same screen.
		for (Object[] c : cases) {
			EditActivity edit = open((Integer) c[0], (Integer) c[1], (Integer) c[2], (Integer) c[3]);
			assertEquals(c[4], title(edit));
			save(edit, (String) c[5]);
			assertEquals(c[4] + ": " + c[5], c[6], ShadowToast.getTextOfLatestToast());
			assertFalse(c[4] + ": " + c[5], edit.isFinishing());

			// The good value is padded with spaces on purpose: success_value must equal it
			// trimmed.
			save(edit, "  " + c[7] + " ");
			assertTrue(c[4] + ": " + c[7], edit.isFinishing());
			assertEquals(101, shadowOf(edit).getResultCode());
			assertEquals(c[7], shadowOf(edit).getResultIntent().getStringExtra("success_value"));
			// The default of -1 keeps a missing sub_type extra from matching any subType in the
			// table.
			assertEquals(((Integer) c[1]).intValue(), shadowOf(edit).getResultIntent().getIntExtra("sub_type", -1));
		}
		// the password is masked
		EditText pwd = (EditText) open(0, 11, 1, 0).findViewById(R.id.ed_edit);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
	}

	@Test
	public void theRemainingTitlesFollowTheSubType() {
		String[] titles = { "", "记录", "记录值(域名)", "优先级", "TTL", "主机头", "路径", "端口", "宕机不通知", "主机名称" };
		// Index 0 is a placeholder, so the loop starts at subType 1. subType 2 is opened with
		// editType 2, all others with editType 0.
		for (int sub = 1; sub < titles.length; sub++) {
			assertEquals(titles[sub], title(open(sub == 2 ? 2 : 0, sub, 1, 0)));
		}
	}

	@Test
	public void savingADiskNameUpdatesTheServer() throws Exception {
		s = new AppSession().login();
		String token = DalUtil.getToken(RuntimeEnvironment.getApplication());
		s.post("instance/cloudDiskAdd", "{\"token\":\"" + token + "\",\"nodeid\":1,\"value\":20,\"disktype\":\"ssd\",\"disk_name\":\"data\"}");
		// The id of the disk just added, which the editor needs in order to save its name on the
		// server.
		int id = disk(token).get("id").getAsInt();

		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("edit", "data")
				.putExtra("editType", 0).putExtra("subType", 9).putExtra("is_save", true).putExtra("id", id);
		EditActivity edit = AppSession.start(EditActivity.class, i);
		assertEquals("data", ((EditText) edit.findViewById(R.id.ed_edit)).getText().toString());
		// an empty name is not sent
		save(edit, " ");
		// A name that is blank once trimmed is refused, and the screen stays open.
		assertFalse(edit.isFinishing());

		save(edit, "web-data");
		AppSession.waitFor(edit::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(101, shadowOf(edit).getResultCode());
		assertEquals("web-data", shadowOf(edit).getResultIntent().getStringExtra("success_value"));
		// is_save comes back in the result as true.
		assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("is_save", false));
		assertEquals("web-data", disk(token).get("disk_name").getAsString());
	}

	/**
	 * Lists the account's cloud disks and returns the first element of the data array, which is
	 * the one disk this test created.
	 */
	private JsonObject disk(String token) throws Exception {
		String list = s.post("instance/cloudDiskList", "{\"token\":\"" + token + "\"}");
		return JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
	}
}
