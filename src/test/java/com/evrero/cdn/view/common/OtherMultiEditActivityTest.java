/*
 * Runs the comma-separated mail and phone editors through one table. Each case opens the screen
 * with an empty edit extra and the kind as both editType and subType, then checks the title. It
 * saves a list with one bad item, expects that item's message and expects the screen to stay. Then
 * it saves a good list and expects result code 102 with the list and the kind returned.
 */
package com.evrero.cdn.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;

/** The editor of other contacts' mails and phones: every comma-separated item is checked. */
@RunWith(RobolectricTestRunner.class)
public class OtherMultiEditActivityTest {

	@Test
	public void everyItemIsCheckedBeforeTheListIsReturned() {
		// editType/subType, title, bad list, its message, good list
		Object[][] cases = {
				{ 1, "其他联系人邮箱", "a@example.com,b@", "输入的值不是正确的邮箱格式", "a@example.com,b@example.com" },
				{ 2, "其他联系人手机", "13800000001,1380000", "输入的值不是正确的手机格式", "13800000001,13900000002" },
		};
		for (Object[] c : cases) {
			int kind = (Integer) c[0];
			Intent i = new Intent(RuntimeEnvironment.getApplication(), OtherMultiEditActivity.class).putExtra("edit", "")
					.putExtra("editType", kind).putExtra("subType", kind);
			OtherMultiEditActivity edit = AppSession.start(OtherMultiEditActivity.class, i);
			EditText field = (EditText) edit.findViewById(R.id.ed_other);
			assertEquals(c[1], ((TextView) edit.findViewById(R.id.title_content)).getText().toString());

			// Only the second item is malformed, so the message proves that the whole list is
			// checked and not just its first item.
			field.setText((String) c[2]);
			edit.findViewById(R.id.title_right_btn).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(edit.isFinishing());

			field.setText((String) c[4]);
			edit.findViewById(R.id.title_right_btn).performClick();
			assertTrue(edit.isFinishing());
			assertEquals(102, shadowOf(edit).getResultCode());
			assertEquals(c[4], shadowOf(edit).getResultIntent().getStringExtra("success_value"));
			assertEquals(kind, shadowOf(edit).getResultIntent().getIntExtra("sub_type", 0));
		}
	}
}
