package Fast.Helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.R;
import com.beltadex.ZbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The QR scan: the host page starts the scanner page, which opens the camera (Robolectric's
 * camera); the code it returns is written into the host's field. No decoder reads the frames
 * here (the ZBar library is a stand-in), so the scanner's answer is given as the scanner page
 * gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZbarHelperTest {

	@Test
	public void scannerOpensTheCameraAndTheCodeItReturnsFillsTheField() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(host);
		ZbarHelper zbar = new ZbarHelper(host, field);
		zbar.doZbar();

		IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ZbarActivity.Zbar_Data, scan.requestCode);
		ZbarActivity scanner = Robolectric.buildActivity(ZbarActivity.class, scan.intent).setup().get();
		assertEquals("正在扫描...", ((TextView) scanner.findViewById(R.id.scanText)).getText().toString());

		zbar.onActivityResult(scan.requestCode, ZbarActivity.Zbar_Data, new Intent().putExtra("Code", "6901234567892"));
		assertEquals("6901234567892", field.getText().toString());
		// leaving the scanner with Back returns no code: the field keeps its text
		zbar.onActivityResult(scan.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("6901234567892", field.getText().toString());
	}
}
