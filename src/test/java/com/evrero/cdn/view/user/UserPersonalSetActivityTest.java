/*
 * Exercises the personal settings screens with a logged-in session: editing each base-profile row,
 * changing the avatar from the gallery, and logging out. Child screens are not run on their own,
 * so each started intent is taken from the shadow and turned into an activity with
 * AppSession.start, and results are fed back with receiveResult. Checks cover three places a value
 * lives: the screen's text, the locally stored profile read through DalUtil, and the server's own
 * answer fetched with the same token.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Helper.PhotoHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;

/** The personal settings: the base profile (UserBaseInfoActivity and its editor), the avatar, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserPersonalSetActivityTest {
	private AppSession s;
	private UserPersonalSetActivity set;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().login();
		set = Robolectric.buildActivity(UserPersonalSetActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void editEveryBaseProfileRow() throws Exception {
		set.findViewById(R.id.rel_base_info).performClick();
		UserBaseInfoActivity info = AppSession.start(UserBaseInfoActivity.class, shadowOf(set).getNextStartedActivity());
		// rows, texts and values are parallel arrays: index i names the row clicked, the text view
		// that must show the result and the value typed, so all three must keep the same length
		// and order.
		int[] rows = { R.id.rel_company, R.id.rel_address, R.id.rel_contact, R.id.rel_card, R.id.rel_qq, R.id.rel_tel,
				R.id.rel_fax, R.id.rel_phone, R.id.rel_mail };
		int[] texts = { R.id.tv_company, R.id.tv_address, R.id.tv_contact, R.id.tv_card, R.id.tv_qq, R.id.tv_tel,
				R.id.tv_fax, R.id.tv_phone, R.id.tv_mail };
		String[] values = { "云端科技", "上海市浦东新区1号", "张三", "110101199001011234", "123456", "021-5555555",
				"021-5555556", "13911112222", "other@mail.example" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			// The editor is opened for a result; its intent is kept so the answer can be routed
			// back to the same request.
			ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
			UserBaseInfoSaveActivity save = AppSession.start(UserBaseInfoSaveActivity.class, edit.intent);
			((EditText) save.findViewById(R.id.ed_base_item)).setText(values[i]);
			save.findViewById(R.id.title_right_btn).performClick();
			// Saving is asynchronous, so the loop waits for the editor to finish before reading
			// its toast and result.
			AppSession.waitFor(save::isFinishing);
			assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
			// The result code is the row's position plus one: the company row returns 1 and the
			// mail row, the ninth, returns 9.
			assertEquals(i + 1, shadowOf(save).getResultCode());
			// Delivering the result by hand is what lets the base-info screen update its text
			// view.
			shadowOf(info).receiveResult(edit.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
			assertEquals(values[i], ((TextView) info.findViewById(texts[i])).getText().toString());
		}
		// stored here and on the server: a new screen shows the values
		UserInfoModel.UserProfile p = DalUtil.getProfile(set);
		assertEquals("云端科技", p.company);
		assertEquals("other@mail.example", p.other_mail);
		assertTrue(s.post("profile/detail", "{\"token\":\"" + DalUtil.getToken(set) + "\"}").contains("\"qq\":\"123456\""));
		// A newly built screen, not the one edited, shows the phone, so the value must come from
		// storage rather than from views changed in the loop.
		UserBaseInfoActivity again = Robolectric.buildActivity(UserBaseInfoActivity.class).setup().get();
		assertEquals("13911112222", ((TextView) again.findViewById(R.id.tv_phone)).getText().toString());
	}

	@Test
	public void changeTheAvatarFromTheGallery() throws Exception {
		// A small byte array is written into the app's files directory so the gallery answer can
		// point at a real file URI.
		File image = new File(set.getFilesDir(), "me.jpg");
		byte[] bytes = new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9 };
		Files.write(image.toPath(), bytes);

		set.findViewById(R.id.iv_user_header).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser dialog is expected to start the gallery pick, checked by the
		// action and request code below.
		shadowOf(pick).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(PhotoHelper.PHOTO_PICKED_WITH_DATA, gallery.requestCode);
		shadowOf(set).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

		// The upload counts as done when the stored picture becomes a .jpg address; that address
		// is then downloaded and must return exactly the bytes written.
		AppSession.waitFor(() -> DalUtil.getProfile(set).picture.endsWith(".jpg"));
		String picture = DalUtil.getProfile(set).picture;
		try (InputStream in = new URL(picture).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		ImageView head = (ImageView) set.findViewById(R.id.iv_user_header);
		// The header image may load after the profile changes, so the test waits until it holds a
		// bitmap.
		AppSession.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() != null);
	}

	@Test
	public void logOutEmptiesTheSession() {
		set.findViewById(R.id.btn_logout).performClick();
		// Logout takes effect on the click itself: profile id 0, an empty token and a failed token
		// check are read straight after it.
		assertEquals(0, DalUtil.getProfile(set).id);
		assertEquals("", DalUtil.getToken(set));
		assertFalse(DalUtil.isTokenVerify(set));
		Intent next = shadowOf(set).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
