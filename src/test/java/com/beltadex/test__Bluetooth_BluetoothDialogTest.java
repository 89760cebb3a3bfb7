/*
 * Drives the Bluetooth print demo under Robolectric: setUp grants the scan and connect permissions
 * and builds the demo activity, and each test opens the dialog through a tagged button and checks
 * toasts and dialog views. The first test plays the radio by sending discovery broadcasts,
 * connects to the device it found, then starts a daemon reader on that device's socket sink that
 * copies every byte the app writes into the shared printed buffer. The print checks wait on that
 * buffer and reset it between jobs. tearDown closes the shared service so the next test starts
 * unconnected.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrero.cdn.AppSession;

import Fast.Bluetooth.BluetoothDialog;
import Fast.Helper.WindowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The Bluetooth print demo: Robolectric's Bluetooth adapter is the radio, a printer is a device it
 * finds, and what is printed is read from the printer's socket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class test__Bluetooth_BluetoothDialogTest {
	/**
	 * The demo activity built fresh in setUp, used for clicks, broadcasts and service lookups.
	 */
	private Activity a;
	private BluetoothAdapter adapter;
	/**
	 * Filled by the reader thread from drain and read by the test thread; writes lock on the
	 * buffer itself.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		// Granted before the activity is built, so every Bluetooth call made from then on already
		// has these permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		// The same default adapter the app gets, so enabling it here or checking isDiscovering
		// reflects the app's view.
		adapter = BluetoothAdapter.getDefaultAdapter();
		a = Robolectric.buildActivity(test__Bluetooth_BluetoothDialog.class).setup().get();
	}

	@After
	public void tearDown() {
		// the framework keeps one service for the process; drop it with the test's activity
		BluetoothDialog.getInstance(a).Bluetooth_DisConnected();
	}

	@Test
	public void scansConnectsToThePrinterPrintsTextAndPictureAndDisconnects() throws Exception {
		// With the adapter on, scanning starts discovery; the second test leaves it off and gets
		// an enable request instead.
		shadowOf(adapter).setEnabled(true);
		click("蓝牙打印");
		WindowDialog dialog = (WindowDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_scan).performClick();
		assertEquals("正在扫描...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutscan).getVisibility());

		// the radio finds the printer, then ends discovery
		AppSession.waitFor(() -> adapter.isDiscovering());
		// A device with this address and the name "Printer"; together they make the list row
		// checked below.
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		// Found comes before discovery finished, so the device is already in the list when the
		// scan-complete toast shows.
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		AppSession.waitFor(() -> "扫描完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, dialog.findViewById(R.id.layoutscan).getVisibility());
		ListView devices = (ListView) dialog.findViewById(R.id.lv_device);
		AppSession.waitFor(() -> devices.getChildCount() == 1);
		// A row's text is the name, a newline, then the address.
		assertEquals("Printer\n00:11:22:33:44:55", ((TextView) devices.getChildAt(0)).getText().toString());

		devices.performItemClick(devices.getChildAt(0), 0, 0);
		AppSession.waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
		TextView status = (TextView) dialog.findViewById(R.id.tv_status);
		AppSession.waitFor(() -> "已连接到蓝牙设备".equals(status.getText().toString()));
		// Started only after the status text confirms the connection, so the sink belongs to the
		// socket the app has opened.
		drain(shadowOf(socketOf(printer)).getOutputStreamSink());

		// The connection outlives the dialog: the prints below go through the same socket.
		dialog.dismiss();
		click("打印文字");
		AppSession.waitFor(() -> printed.size() > 0);
		// Decoded as GBK to match how the text bytes are compared; the trailing newline is part of
		// what was sent.
		assertEquals("beltadex.beltadex.beltadex.beltadex.beltadex\n", new String(printed.toByteArray(), Charset.forName("GBK")));
		// Cleared so the size wait below counts only the picture's bytes.
		printed.reset();
		click("打印图片");
		// GS v 0 raster: 48 bytes a row (384 px), 384 rows (the square picture scaled to 384 wide)
		AppSession.waitFor(() -> printed.size() == 8 + 48 * 384 + 1);
		byte[] image = printed.toByteArray();
		assertEquals(0x1D, image[0]);
		assertEquals(48, image[4]);
		// Height is little-endian at bytes 6 and 7: 384 is 0x80 and 0x01, so 128 | 256 = 384; the
		// & 0xFF stops the signed byte 0x80 from reading as -128.
		assertEquals(384, (image[6] & 0xFF) | (image[7] & 0xFF) << 8);
		printed.reset();
		click("打印网页"); // a picture of the page view, 384 dots wide
		// The page picture's height varies, so only the header's lead byte and width byte are
		// checked.
		AppSession.waitFor(() -> printed.size() > 8);
		assertEquals(0x1D, printed.toByteArray()[0]);
		assertEquals(48, printed.toByteArray()[4]);

		click("蓝牙打印");
		WindowDialog again = (WindowDialog) ShadowDialog.getLatestDialog();
		// Disconnecting from a reopened dialog shows the connection is held outside any one
		// dialog.
		again.findViewById(R.id.btn_disconnect).performClick();
		assertEquals("已断开蓝牙设备", ShadowToast.getTextOfLatestToast());
		TextView status2 = (TextView) again.findViewById(R.id.tv_status);
		AppSession.waitFor(() -> "没有连接到蓝牙设备".equals(status2.getText().toString()));
	}

	@Test
	public void withBluetoothOffScanAsksToTurnItOnAndNothingIsPrinted() {
		click("蓝牙打印");
		WindowDialog dialog = (WindowDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_check).performClick();
		assertEquals("有蓝牙设备", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.btn_scan).performClick();
		// The adapter was never enabled, so scanning asks the system to turn it on.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());
		dialog.findViewById(R.id.btn_disconnect).performClick(); // not connected: nothing to do
		assertEquals("有蓝牙设备", ShadowToast.getTextOfLatestToast());
		dialog.dismiss();

		// After the service is closed, printing reports that Bluetooth is off.
		BluetoothDialog.getInstance(a).Bluetooth_DisConnected();
		click("打印文字");
		assertEquals("蓝牙未打开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkAfterTheServiceIsClosedFindsNoDevice() {
		click("蓝牙打印");
		WindowDialog dialog = (WindowDialog) ShadowDialog.getLatestDialog();
		// Closing the service while the dialog is open makes the later check find no device.
		BluetoothDialog.getInstance(a).Bluetooth_DisConnected();
		dialog.findViewById(R.id.btn_check).performClick();
		assertEquals("没找到蓝牙设备", ShadowToast.getTextOfLatestToast());
	}

	private void click(String tag) {
		// Looks the tag up in the activity's own views, then idles the main looper so posted work
		// such as showing a dialog runs before the caller checks.
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The socket the app opened to the device (Robolectric keeps one per device). */
	private static BluetoothSocket socketOf(BluetoothDevice device) throws Exception {
		// Asks for the device's RFCOMM socket by service UUID; the helper's comment says
		// Robolectric keeps one socket per device.
		return device.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/** The printer: reads what arrives on its socket. */
	private void drain(final InputStream in) {
		// Reads until end of stream (-1) or until closing the socket throws, which ends the thread
		// quietly.
		Thread t = new Thread(() -> {
			byte[] buf = new byte[4096];
			try {
				int n;
				while ((n = in.read(buf)) >= 0) {
					synchronized (printed) {
						printed.write(buf, 0, n);
					}
				}
			} catch (Exception e) {
				// socket closed
			}
		});
		// A daemon thread, so a reader still blocked on the socket does not keep the JVM alive
		// after the tests.
		t.setDaemon(true);
		t.start();
	}
}
