/*
 * Logs in, opens the image picker with no intent extras and checks that its list holds four cached
 * images, with row 3 naming the Windows Server image; then taps that row's action view and checks
 * that the picker finishes with result code 108 and that image in the image extra.
 */
package com.evrero.cdn.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.InstanceImageEntity;

/** The OS image picker lists the cached images and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {
	/**
	 * Set only inside the test and closed by tearDown after each run.
	 */
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void itListsTheCachedImagesAndReturnsThePickedOne() throws Exception {
		s = new AppSession().login();
		ImageSelectActivity pick = AppSession.start(ImageSelectActivity.class, null);
		ListView list = (ListView) pick.findViewById(R.id.image_list);
		// Four rows, one for each image cached for the logged-in account.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Windows Server 2012 R2 64位", ((TextView) row.findViewById(R.id.tv_record_name)).getText().toString());

		row.findViewById(R.id.tv_oper).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(108, shadowOf(pick).getResultCode());
		InstanceImageEntity image = (InstanceImageEntity) shadowOf(pick).getResultIntent().getSerializableExtra("image");
		assertEquals("img-win2012", image.getImage_id());
	}
}
