package Fast.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.R;
import com.beltadex.ZbarActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * The QR scan: the host page starts the scanner page, which opens the camera (Robolectric's
 * camera); preview frames go to the page's decoder (the ZBar stand-in hands them to ZXing), and
 * the code it reads is returned and written into the host's field.
 */
@RunWith(RobolectricTestRunner.class)
public class ZbarHelperTest {

	@Test
	public void aQrCodeSeenByTheCameraFillsTheField() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(host);
		ZbarHelper zbar = new ZbarHelper(host, field);
		zbar.doZbar();

		IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ZbarActivity.Zbar_Data, scan.requestCode);
		ZbarActivity scanner = Robolectric.buildActivity(ZbarActivity.class, scan.intent).setup().get();
		TextView scanText = (TextView) scanner.findViewById(R.id.scanText);
		assertEquals("正在扫描...", scanText.getText().toString());

		// On a device the preview's surfaceChanged hooks the page's callback to the camera; Robolectric's
		// surface holder has no Surface, so that hook-up is done here as the preview would do it.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		camera.setPreviewCallback(ReflectionHelpers.<Camera.PreviewCallback>getField(scanner, "previewCb"));
		Camera.Size size = camera.getParameters().getPreviewSize();

		// a frame without a code: the page keeps scanning
		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(scanner.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame(size, "FAST-QR-6901234567892"));
		assertEquals("扫描结果:FAST-QR-6901234567892", scanText.getText().toString());
		assertTrue(scanner.isFinishing());
		ShadowActivity result = shadowOf(scanner);
		zbar.onActivityResult(scan.requestCode, result.getResultCode(), result.getResultIntent());
		assertEquals("FAST-QR-6901234567892", field.getText().toString());

		// leaving the scanner with Back returns no code: the field keeps its text
		zbar.onActivityResult(scan.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("FAST-QR-6901234567892", field.getText().toString());
	}

	/** An NV21 preview frame of the camera's size: white, with the QR code of text (if any) in the middle. */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		int w = size.width, h = size.height;
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		if (text != null) {
			int side = Math.min(w, h) * 3 / 4;
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (w - side) / 2, top = (h - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (qr.get(x, y)) {
						nv21[(top + y) * w + left + x] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
