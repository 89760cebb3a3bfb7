/*
 * A BaseActivity page declares its views through BindView on fields, naming an id and the methods
 * for click and long click. The test builds the page and checks that the field is filled, that a
 * click runs save and stores the typed text, and that a long click runs clearAll.
 */
package Fast.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beltadex.R;

import Fast.Activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page whose views and click handlers are named on its fields. */
@RunWith(RobolectricTestRunner.class)
public class BindViewAppTest {

	public static class FormPage extends BaseActivity {
		/**
		 * Both ids refer to views in the layout that _OnInit sets.
		 */
		@BindView(ID = R.id.editText1)
		EditText name;
		@BindView(ID = R.id.button1, Click = "save", ClickLong = "clearAll")
		Button save;
		String saved = "";

		@Override
		protected void _OnInit() {
			setContentView(R.layout.test__sqlite_activity);
		}

		/**
		 * Handlers are public and take the clicked View, matching the names given in Click and
		 * ClickLong.
		 */
		public void save(View v) {
			saved = name.getText().toString();
		}

		public void clearAll(View v) {
			name.setText("");
		}

		@Override
		protected void _OnResume() {
		}

		@Override
		protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		}
	}

	@Test
	public void fieldsGetTheirViewsAndTheNamedMethodsHandleClicks() {
		FormPage page = Robolectric.buildActivity(FormPage.class).setup().get();
		assertNotNull(page.name);
		page.name.setText("主机一");
		page.save.performClick();
		assertEquals("主机一", page.saved);
		// The long click runs clearAll only, so the text goes back to empty.
		page.save.performLongClick();
		assertEquals("", page.name.getText().toString());
	}
}
