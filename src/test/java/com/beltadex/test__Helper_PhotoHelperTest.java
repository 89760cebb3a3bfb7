/*
 * Checks the photo demo's flow from source to cropper to image view. setUp builds the activity,
 * registers the Gallery provider for the media store authority, and writes a 200 by 100 PNG whose
 * path the provider returns only for picture 7. choose opens the source list, picks an entry by
 * its text and returns the request the demo started; each source's result is fed back, the cropper
 * is built from the crop request, and its result goes back into the demo. A missing file, a
 * cancelled pick or a cancelled crop leave the image unchanged.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import Fast.Helper.PhotoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo demo: a picture from the gallery, the camera or the signature pad goes through the
 * cropper and is shown. The gallery is a media store provider that the test sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class test__Helper_PhotoHelperTest {
	/** The file the gallery's picture 7 is stored in. */
	static String galleryFile;

	/**
	 * Answers every query with a one-column cursor holding the file path of a picture: a real path
	 * for id 7, null for any other id. The write methods change nothing.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// A null path is what makes picture 8 fail in the third test.
			c.addRow(new Object[] { uri.getLastPathSegment().equals("7") ? galleryFile : null });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The demo activity; its pHelper field is used to switch the photo type.
	 */
	private test__Helper_PhotoHelper a;

	@Before
	public void setUp() throws Exception {
		a = Robolectric.buildActivity(test__Helper_PhotoHelper.class).setup().get();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		File f = new File(a.getCacheDir(), "IMG_7.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Kept in the static field because Gallery is created by Robolectric and has no reference
		// to this test.
		galleryFile = f.getPath();
	}

	@Test
	public void galleryPictureIsRotatedInTheCropperAndShown() {
		IntentForResult pick = choose("媒体库");
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The returned URI's last segment is 7, so Gallery answers with the saved file's path.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The cropper is started with the picture's file path in the "PATH" extra.
		assertEquals(galleryFile, crop.intent.getStringExtra("PATH"));
		// Built from the crop request so it opens the same file the demo passed on.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.rotateRight).performClick();
		cropper.findViewById(R.id.okBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The cropper's own result code and intent are passed back, as the system would on
		// finishing.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth()); // turned a quarter: 200x100 became 100x200
		assertEquals(200, shown.getHeight());
	}

	@Test
	public void cameraPictureAndSignatureGoToTheCropperToo() {
		IntentForResult camera = choose("照相机");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The camera returns the picture as a bitmap in the "data" extra rather than as a file.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String saved = shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("PATH");
		// The demo saved the 64 by 48 bitmap to a file before cropping; decoding it back gives
		// width 64.
		assertEquals(64, BitmapFactory.decodeFile(saved).getWidth());

		// With the Full type the source list grows to three entries, the third being the signature
		// pad.
		a.pHelper.setPhotoType(PhotoHelper.PhotoType.Full);
		a.findViewById(R.id.imageView1).performClick();
		AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, sources.getListView().getAdapter().getCount());
		shadowOf(sources).clickOnItem(2); // 画板签字
		shadowOf(Looper.getMainLooper()).idle();
		Dialog pad = ShadowDialog.getLatestDialog();
		// The pen view is the first child of the pad's container.
		View tablet = ((android.view.ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		stroke(tablet, 20, 20, 200, 60);
		pad.findViewById(R.id.tablet_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String signature = shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("PATH");
		assertTrue(signature.endsWith(".png"));
		// The saved file is as wide as the pad view, so it is a picture of the whole pad.
		assertEquals(tablet.getWidth(), BitmapFactory.decodeFile(signature).getWidth()); // a picture of the pad
	}

	@Test
	public void nothingIsShownWhenThePictureHasNoFileOrTheCropIsCancelled() {
		Object before = ((ImageView) a.findViewById(R.id.imageView1)).getDrawable();
		IntentForResult pick = choose("媒体库");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// Picture 8 has no file path: the demo shows a failure toast and starts no cropper.
		assertEquals("从相册中去获取图片失败:", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		pick = choose("媒体库");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick starts nothing.
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		pick = choose("媒体库");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.cancelBtn).performClick();
		shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// assertSame shows the image view still holds the very drawable it had before.
		assertSame(before, ((ImageView) a.findViewById(R.id.imageView1)).getDrawable());
	}

	/** Taps the picture and chooses a source; returns the request the demo started. */
	private IntentForResult choose(String source) {
		a.findViewById(R.id.imageView1).performClick();
		AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
		int item = -1;
		// Compares each entry's text with the wanted source; if none matches, item stays -1.
		for (int i = 0; i < sources.getListView().getAdapter().getCount(); i++) {
			if (source.equals(sources.getListView().getAdapter().getItem(i))) item = i;
		}
		shadowOf(sources).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the chosen source started nothing.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** A pen stroke across the pad. */
	private static void stroke(View pad, int x, int y, int toX, int toY) {
		// One down time for every event, with event times 10 ms apart.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Points step along the straight line with integer division; from (20, 20) to (200,
			// 60), step 5 is (20 + 180 × 5 / 10, 20 + 40 × 5 / 10) = (110, 40).
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
		}
		// Lifted at the end point, 10 ms after the last move.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}
