/*
 * Connects to a classic Bluetooth serial device and sends it text and ESC/POS raster images; it
 * also scans for devices and lists bonded ones. ConnectToDevice connects on a worker thread,
 * installs the socket and stream under the object lock, and starts a read thread that watches for
 * disconnection. The print methods write through that stream. Connection events reach the supplied
 * Handler. The object lock guards socket, out and state, so closeSocket must run while holding it.
 */
package Fast.Bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙打印服务(经典蓝牙SPP串口,ESC/POS指令)。
 * 连接状态: 0无 1监听 2连接中 3已连接;状态变化通过Handler发出 what=1, arg1: 6连接成功 4丢失连接 5连接失败
 */
public class BluetoothService {

	private static final String TAG = "BluetoothService";
	// SPP串口服务
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int CONNECTED = 6;
	private static final int CONNECTION_LOST = 4;
	private static final int CONNECTION_FAILED = 5;

	private Context context;
	private Handler handler;
	private BluetoothAdapter adapter;
	private int state = STATE_NONE;

	private BluetoothSocket socket;
	private OutputStream out;

	private OnReceiveDataHandleEvent onReceive;
	private BroadcastReceiver receiver;

	public interface OnReceiveDataHandleEvent {
		// 扫描到一个设备;device为null表示扫描结束
		void OnReceive(BluetoothDevice device);
	}

	public BluetoothService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int state) {
		this.state = state;
	}

	private void sendState(int arg1) {
		if (handler != null) {
			// The event code travels in arg1, and arg2 is fixed at -1. The message is handled on
			// the Handler's own thread.
			handler.obtainMessage(MESSAGE_STATE_CHANGE, arg1, -1).sendToTarget();
		}
	}

	/**
	 * 是否有蓝牙设备
	 */
	public boolean HasDevice() {
		return adapter != null;
	}

	/**
	 * 蓝牙是否打开
	 */
	public boolean IsOpen() {
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * 请求打开蓝牙
	 */
	public void OpenDevice() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		if (!(context instanceof Activity)) {
			// Starting an Activity from a context that is not an Activity requires the new-task
			// flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 扫描状态:0正在扫描,1空闲
	 */
	public int GetScanState() {
		return adapter != null && adapter.isDiscovering() ? 0 : 1;
	}

	/**
	 * 已配对的设备
	 */
	public Set<BluetoothDevice> GetBondedDevice() {
		if (adapter == null) {
			return new HashSet<BluetoothDevice>();
		}
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		return devices == null ? new HashSet<BluetoothDevice>() : devices;
	}

	public void setOnReceive(OnReceiveDataHandleEvent onReceive) {
		this.onReceive = onReceive;
	}

	/**
	 * 开始扫描,找到的设备逐个交给OnReceive,结束时交给OnReceive(null)
	 */
	public void ScanDevice() {
		if (adapter == null) {
			return;
		}
		synchronized (this) {
			// The receiver is registered once and stays registered across scans until StopScan
			// unregisters it.
			if (receiver == null) {
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context c, Intent intent) {
						String action = intent.getAction();
						if (BluetoothDevice.ACTION_FOUND.equals(action)) {
							BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							if (device != null && onReceive != null) {
								onReceive.OnReceive(device);
							}
						} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
							if (onReceive != null) {
								onReceive.OnReceive(null);
							}
						}
					}
				};
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				context.registerReceiver(receiver, filter);
			}
		}
		// A scan already in progress is cancelled so that discovery starts over.
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		// If discovery cannot start, OnReceive(null) reports the end at once, so the caller does
		// not wait for a finish broadcast.
		if (!adapter.startDiscovery() && onReceive != null) {
			onReceive.OnReceive(null);
		}
	}

	/**
	 * 停止扫描
	 */
	public synchronized void StopScan() {
		if (adapter != null && adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		if (receiver != null) {
			try {
				// Unregistering a receiver that is no longer registered throws
				// IllegalArgumentException, which is ignored.
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			receiver = null;
		}
	}

	/**
	 * 连接设备(在线程中进行)
	 * @param mac 设备地址
	 */
	public void ConnectToDevice(final String mac) {
		if (adapter == null) {
			sendState(CONNECTION_FAILED);
			return;
		}
		setState(STATE_CONNECTING);
		new Thread() {
			public void run() {
				BluetoothSocket s = null;
				try {
					// An invalid address makes getRemoteDevice throw, which lands in the catch and
					// reports CONNECTION_FAILED.
					BluetoothDevice device = adapter.getRemoteDevice(mac);
					// Discovery is cancelled before connecting, since an active scan slows the
					// connection down.
					if (adapter.isDiscovering()) {
						adapter.cancelDiscovery();
					}
					s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// connect blocks until the link is made or fails, which is why this runs on
					// its own thread.
					s.connect();
					synchronized (BluetoothService.this) {
						// Any earlier connection is closed before the new socket replaces it.
						// closeSocket resets state to NONE, so state is set to CONNECTED
						// afterwards.
						closeSocket();
						socket = s;
						out = s.getOutputStream();
						state = STATE_CONNECTED;
					}
					sendState(CONNECTED);
					startRead(s);
				} catch (Exception e) {
					Log.d(TAG, "连接失败:" + e.getMessage());
					if (s != null) {
						try {
							s.close();
						} catch (IOException e1) {
						}
					}
					setState(STATE_NONE);
					sendState(CONNECTION_FAILED);
				}
			};
		}.start();
	}

	// 读线程:连接断开时报告丢失连接
	private void startRead(final BluetoothSocket s) {
		new Thread() {
			public void run() {
				byte[] buffer = new byte[256];
				try {
					InputStream in = s.getInputStream();
					// Incoming bytes are read and discarded. The loop ends when read returns -1,
					// or throws once the socket closes.
					while (in.read(buffer) >= 0) {
					}
				} catch (IOException e) {
				}
				boolean lost;
				synchronized (BluetoothService.this) {
					// Only a socket that is still current counts as lost. After DisConnected or a
					// newer connection, socket no longer equals s, so no CONNECTION_LOST is sent.
					lost = socket == s;
					if (lost) {
						closeSocket();
					}
				}
				if (lost) {
					sendState(CONNECTION_LOST);
				}
			};
		}.start();
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		out = null;
		state = STATE_NONE;
	}

	/**
	 * 断开连接
	 */
	public synchronized void DisConnected() {
		closeSocket();
	}

	/**
	 * 打印文字(GBK编码)并换行
	 */
	public void PrintCharacters(String message) {
		try {
			// The newline is appended before encoding. Having no connection surfaces as an
			// IOException from write and is only logged.
			write((message + "\n").getBytes("GBK"));
		} catch (IOException e) {
			Log.d(TAG, "打印失败:" + e.getMessage());
		}
	}

	/**
	 * 打印图片(ESC/POS光栅位图 GS v 0),深色像素打印为黑点
	 */
	public void PrintImage(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each row packs 8 pixels per byte, rounded up: a width of 100 gives 13 bytes, with the
		// last 4 bits left blank.
		int bytesPerRow = (width + 7) / 8;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(0x1D);
		data.write(0x76);
		data.write(0x30);
		data.write(0x00);
		// Width in bytes and height in pixels are written as two bytes each, low byte first; a
		// height of 300 gives 0x2C, then 0x01.
		data.write(bytesPerRow & 0xFF);
		data.write((bytesPerRow >> 8) & 0xFF);
		data.write(height & 0xFF);
		data.write((height >> 8) & 0xFF);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int b = 0; b < bytesPerRow; b++) {
				int value = 0;
				for (int bit = 0; bit < 8; bit++) {
					int x = b * 8 + bit;
					if (x < width) {
						int p = row[x];
						// Weighted gray value: pure red (255,0,0) gives 76 and prints black, while
						// (128,128,128) gives 128 and stays blank. Pixels with alpha of 127 or
						// below never print. The leftmost pixel of each group sets the highest
						// bit.
						int gray = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
						if (Color.alpha(p) > 127 && gray < 128) {
							value |= 0x80 >> bit;
						}
					}
				}
				data.write(value);
			}
		}
		data.write('\n');
		try {
			write(data.toByteArray());
		} catch (IOException e) {
			Log.d(TAG, "打印失败:" + e.getMessage());
		}
	}

	private void write(byte[] bytes) throws IOException {
		OutputStream o;
		synchronized (this) {
			// The stream is fetched under the lock but written outside it, so a slow write does
			// not hold the lock. If the socket is closed in the meantime, the write throws.
			o = out;
		}
		if (o == null) {
			throw new IOException("没有连接到蓝牙设备");
		}
		o.write(bytes);
		o.flush();
	}
}
