/*
 * Shows a full-screen Bluetooth printer dialog and sends text or images through one shared
 * BluetoothService. show builds the window, then initBluetoothService creates the service once
 * with a state handler, then initViews wires the disconnect, check and scan buttons and the device
 * list. Scanning fills the list with bonded devices and runs ScanDevice on a background thread;
 * the service's receive callback appends each found device and signals the end with a null device
 * through handler. A polling thread refreshes the status text until the dialog is dismissed.
 * PrintString and PrintImage send only when the service reports state 3, the state the status text
 * shows as connected.
 */
package Fast.Bluetooth;

import Fast.Helper.UtilHelper;
import Fast.Helper.WindowDialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltadex.R;

import java.util.Set;

/**
 * 蓝牙打印机类
 */
public class BluetoothDialog {

	/**
	 * Codes compared with msg.what in mhandler; only MESSAGE_STATE_CHANGE leads to any action.
	 */
	private static final int MESSAGE_DEVICE_NAME = 4;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_TOAST = 5;
	private static final int MESSAGE_WRITE = 3;

	private  String TAG = "BluetoothDialog";
	private static final int REQUEST_EX = 1;
	// 蓝牙管理类
	private static BluetoothService mBTService = null;

	// 发现的设备列表数据
	private ArrayAdapter<String> mNewDevicesArrayAdapter = null;
	// 蓝牙设备
	private ListView deviceList;
	// 按钮
	private Button bt_scan, bt_disconnect,checkButton;
	// 上下文处理方法
	private Handler handler = null;
	// 蓝牙设备状态处理
	private Handler mhandler;
	// 扫描中的进度布局
	private LinearLayout layoutscan;

	private static BluetoothDialog instance = null;

	private Context context;
	private WindowDialog wd = null;
	private Button bt_print;
	private TextView tv_status;
	private Thread tv_update;
	private boolean tvFlag = true;
	private Thread bt_update = null;
	private Set<BluetoothDevice> devices;

	/**
	 * Keeps one dialog object per process; each call swaps in the given context, so toasts and the
	 * next show use the latest caller's context.
	 */
	public static BluetoothDialog getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothDialog();
		}
		instance.context = context;
		return instance;
	}

	public BluetoothDialog() {

	}

	public void show() {
		wd = new WindowDialog(context, R.layout.default_bluetooth_show,
				WindowDialog.WindowType.FullScreen);
		// Dismissing clears tvFlag, which ends the status polling loop; it is set back to true
		// before showing so a reopened dialog polls again.
		wd.setOnDismissListener(d -> tvFlag = false);
		tvFlag = true;
		wd.show();
		// 初始化蓝牙服务
		initBluetoothService();
		// 初始化按钮
		initViews();
	}

	/**
	 * Must run after wd.show() because it reads views from wd.view. The service is static and
	 * built only once, keeping the context and mhandler of that first call until
	 * Bluetooth_DisConnected clears it.
	 */
	private void initBluetoothService() {
		// 初始化蓝牙设备列表
		deviceList = (ListView) wd.view.findViewById(R.id.lv_device);
		// 查找中的进度条
		layoutscan = (LinearLayout) wd.view.findViewById(R.id.layoutscan);
		layoutscan.setVisibility(View.GONE);
		// 设置蓝牙设备监听事件
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					// 蓝牙的连接
					switch (msg.arg1) {
					// arg1 values 6, 4 and 5 each map to one toast; any other value is ignored.
					case 6:
						UtilHelper.MessageShow(context, "连接成功");
						break;
					case 4:
						UtilHelper.MessageShow(context, "丢失连接");
						break;
					case 5:
						UtilHelper.MessageShow(context, "连接失败");
						break;
					}
					break;
				case MESSAGE_WRITE:
					break;
				case MESSAGE_READ:
					break;
				case MESSAGE_DEVICE_NAME:
					break;
				case MESSAGE_TOAST:
					break;
				}
			}

		};

		// 就初始化一次
		if (mBTService == null) {
			// 初始化蓝牙通信服务
			mBTService = new BluetoothService(context, mhandler);
		}
	}

	/**
	 * 初始化事件
	 */
	private void initViews() {
		
		//断开蓝牙
		bt_disconnect = (Button) wd.view.findViewById(R.id.btn_disconnect);
		bt_disconnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBTService != null) {
					// Disconnects only when the state is 3; in any other state the click does
					// nothing.
					if (mBTService.getState() == 3) {
						mBTService.DisConnected();
						UtilHelper.MessageShow(context, "已断开蓝牙设备");
					}

				}
			}
		});
		
		//检查蓝牙
		checkButton = (Button) wd.view.findViewById(R.id.btn_check);
		checkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBTService != null && mBTService.HasDevice()) {
					UtilHelper.MessageShow(context, "有蓝牙设备");
				} else {
					UtilHelper.MessageShow(context, "没找到蓝牙设备");
				}
			}
		});
		
		
		// 搜索打印机
		bt_scan = (Button) wd.view.findViewById(R.id.btn_scan);
		bt_scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// With the device closed, a press only calls OpenDevice, so the user must
					// press again to start a scan.
					if (!mBTService.IsOpen()) {
						mBTService.OpenDevice();
					} else {
						// When GetScanState returns 0, the press does nothing more.
						if (mBTService.GetScanState() != 0) {
							UtilHelper.MessageShow(context, "正在扫描...");
							layoutscan.setVisibility(View.VISIBLE);
							// Clearing first keeps repeated scans from duplicating rows; bonded
							// devices are listed before any discovery result arrives.
							mNewDevicesArrayAdapter.clear();
							//增加绑定的蓝牙设备
							devices = mBTService.GetBondedDevice();
							if (devices.size() > 0) {
								for (BluetoothDevice device : devices) {
									mNewDevicesArrayAdapter.add(device
											.getName() + "\n" + device.getAddress());
								}
							}
							deviceList.setAdapter(mNewDevicesArrayAdapter);
							// 启动新线程扫描
							new Thread() {
								public void run() {
									// 启动蓝牙设备扫描
									mBTService.ScanDevice();
								};
							}.start();
						}

					}
				} catch (Exception e) {
					UtilHelper.MessageShow(context, "扫描失败:" + e.getMessage());
				}
			}
		});
		// 初始化适配器
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(context,
				R.layout.default_bluetooth_item);
		// The callback reads the handler field when it fires, so assigning handler further down
		// works as long as no result arrives before initViews finishes. A null device marks the
		// end of discovery and posts what=1.
		mBTService.setOnReceive(new BluetoothService.OnReceiveDataHandleEvent() {

			@Override
			public void OnReceive(BluetoothDevice device) {

				if (device != null) {
					mNewDevicesArrayAdapter.add(device.getName() + "\n"
							+ device.getAddress());
				} else {
					// 搜索蓝牙设备完毕
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

			}
		});
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (!mBTService.IsOpen()) {
						mBTService.OpenDevice();
					} else {
						// A scan state of 0 hides the progress layout through what=2.
						if (mBTService.GetScanState() == 0) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						// While the state is 2 the click starts no connection; otherwise any
						// current link is dropped before connecting to the chosen address.
						if (mBTService.getState() != 2) {
							// 列表项末尾17个字符为设备地址
							String info = ((TextView) view).getText()
									.toString();
							// Rows are built as name, newline, address, and an address in colon
							// form is 17 characters, so the tail of the text is the address.
							String address = info.substring(info.length() - 17);
							//先断开再连接
							mBTService.DisConnected();
							mBTService.ConnectToDevice(address);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					UtilHelper.MessageShow(context,
							"连接到蓝牙失败:" + e.getMessage());
				}

			}

		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// what=1 comes from the null-device callback: the scan is stopped and the progress
				// layout hidden.
				case 1:
					// 搜索完毕
					mBTService.StopScan();
					layoutscan.setVisibility(View.GONE);
					UtilHelper.MessageShow(context, "扫描完毕");
					break;
				case 2:
					// 隐藏扫描进度
					layoutscan.setVisibility(View.GONE);
					break;
				}
			}
		};

		// 更新蓝牙状态
		tv_status = (TextView) wd.view.findViewById(R.id.tv_status);
		// Wakes every 200 ms and posts the update to the TextView, so the view is changed on the
		// UI thread. Each show starts a new thread; the loop ends once dismissal clears tvFlag.
		tv_update = new Thread() {
			public void run() {
				while (tvFlag) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tv_status.post(new Runnable() {
						
						@Override
						public void run() {
							if(mBTService!=null){
								if (mBTService.getState() == 3) {
									tv_status.setText("已连接到蓝牙设备");
								} else if (mBTService.getState() == 2) {
									tv_status.setText("正在连接到蓝牙设备");
								} else {
									tv_status.setText("没有连接到蓝牙设备");
								}
							}
						}
					});
					
				}
			};
		};
		tv_update.start();
	}
	
	/**
	 * 发送字符串
	 * @param message 要打印的字符串
	 */
	public void PrintString(String message){
		// Without a service the user gets a toast; with a service whose state is not 3 the text is
		// dropped without notice.
		if (!Bluetooth_IsOpen()) {
			UtilHelper.MessageShow(context, "蓝牙未打开");
		} else if (mBTService.getState() == 3) {
			mBTService.PrintCharacters(message);
		}
	}
	
	
	/**
	 * 发送图片
	 * @param bitmapcode 要打印的图片
	 */
	public void PrintImage(Bitmap bitmapcode) {

		if (!Bluetooth_IsOpen()) {
			UtilHelper.MessageShow(context, "蓝牙未打开");
		} else if (bitmapcode == null) {
			UtilHelper.MessageShow(context, "打印图片不能为空");
		} else if (mBTService.getState() == 3) {
			// The bitmap is scaled to a width of 384 pixels before sending.
			mBTService.PrintImage(resizeImage(bitmapcode, 384, 384));
		}
	}
	
	/**
	 * 图片按比例大小压缩方法
	 * @param bitmap（根据Bitmap图片压缩）
	 */
	private  Bitmap resizeImage(Bitmap bitmap, int w, int h) {

		// Both axes are scaled by the width factor, so the aspect ratio is kept and the height
		// follows from it: a 768x1000 bitmap gets factor 0.5 and becomes 384x500, while a 192-wide
		// one is enlarged by 2.
		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * 检查蓝牙是否打开
	 */
	public boolean Bluetooth_IsOpen() {
		try {
			// Returns true whenever a service object exists; it does not query the adapter.
			if (mBTService != null) {
				return true;
			}

		} catch (Exception ex) {

		}
		return false;
	}
	
	
	/**
	 * 关闭蓝牙
	 */
	public void Bluetooth_DisConnected() {
		try {
			if (mBTService != null) {
				mBTService.DisConnected();
				// Clearing the static service makes the next show build a fresh one, and
				// Bluetooth_IsOpen returns false until then.
				mBTService=null;
			}

		} catch (Exception ex) {

		}
	}
}
