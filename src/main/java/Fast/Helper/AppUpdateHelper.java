/*
 * Checks a server for a newer build and installs it. CheckVersion shows a progress message and
 * starts CheckVersionTask on a new thread. That task downloads an XML file, parses version, url
 * and description into the shared info field, and posts a result code to handler. handler hides
 * the progress message and either reports the outcome or opens the update prompt. Confirming the
 * prompt downloads the package through DownLoadHelper, and installApk starts the system installer
 * only when the file carries this app's package name and signatures.
 */
package Fast.Helper;

import Fast.Model.UpdataInfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;

public class AppUpdateHelper {

	private final String TAG = "AppUpdateHelper";
	/**
	 * Message codes exchanged between the worker thread, the download callbacks and handler.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int DOWN_ERROR = 4;
	private String localVersion;
	private Context context;
	private UpdataInfo info;
	private DownLoadHelper downLoadHelper;
	private String url_server;
	/**
	 * Static so that a new prompt from any instance first dismisses the one still open.
	 */
	private static AlertHelper alertHelper = null;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this helper,
	 * which must therefore have one. Messages sent from the worker thread are handled on that
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilHelper.MessageShowProHide();
			switch (msg.what) {
			case UPDATA_NONEED:
				UtilHelper.MessageShow(context, "已是最新版本");
				break;
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				UtilHelper.MessageShow(context, "获取服务器更新信息失败");
				break;
			case DOWN_ERROR:
				UtilHelper.MessageShow(context, "下载新版本失败");
				break;
			}

		}
	};

	public AppUpdateHelper(Context context) {
		this.context = context;
		this.downLoadHelper = new DownLoadHelper(context);
		this.downLoadHelper.setTitle("正在下载更新");
		this.downLoadHelper.setDirName("APK");
	}

	/**
	 * The URL must return the XML read by UpdataInfoParser. Nothing is returned here; the outcome
	 * arrives later through handler.
	 */
	public void CheckVersion(String url_server) {
		this.url_server = url_server;
		try {
			UtilHelper.MessageShowPro(context, "正在检查更新");
			// 获取当前软件版本
			localVersion = AppHelper.getVersion(context);
			CheckVersionTask cv = new CheckVersionTask();
			// 开启子线程执行检查版本
			new Thread(cv).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 弹出对话框通知用户更新程序
	 */
	private void showUpdataDialog() {
		if (alertHelper != null) {
			alertHelper.hide();
			alertHelper = null;
		}
		alertHelper = new AlertHelper(this.context);
		alertHelper.setTitle("版本升级");
		// info was filled by CheckVersionTask before it posted UPDATA_CLIENT, which is the only
		// path that leads here.
		alertHelper.setMessage(info.description);
		alertHelper.show(new AlertHelper.OnClickListener() {
			@Override
			public void onClick() {
				Log.i(TAG, "下载apk,更新");
				downLoadHelper.downLoad(info.url, new DownLoadHelper.DownLoadEvent() {
					@Override
					public void success(String filePath) {
						installApk(filePath);
					}

					@Override
					public void fail() {
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
					}
				});
			}
		});
	}

	private void installApk(String filePath) {

		if (!isSignedAsCurrentApp(filePath)) {
			Message msg = new Message();
			msg.what = DOWN_ERROR;
			handler.sendMessage(msg);
			return;
		}
		try {
			Intent intent = new Intent();
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			// 安装程序通过FileProvider读取文件,file URI会被拒绝
			intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
					new File(filePath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// A failure to start the installer is reported as a download failure.
			context.startActivity(intent);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = DOWN_ERROR;
			handler.sendMessage(msg);
		}
	}

	/*
	 * 校验下载的安装包与当前应用包名和签名一致
	 */
	private boolean isSignedAsCurrentApp(String filePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// An unsigned archive or missing installed signatures count as a mismatch, rather than
			// as a match of two empty sets.
			if (archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order, so a package signed by the same certificates listed
			// in another order still passes.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * 从服务器中获取数据
	 */
	private class CheckVersionTask implements Runnable {
		InputStream is;

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				// 服务器地址
				String path = url_server;
				// 包装成url的对象
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				// The 5000 ms limit covers connecting only; reading uses the connection's read
				// timeout.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
				}
				info = UpdataInfoParser.getUpdataInfo(is);
				Log.d(TAG, info.version + "," + localVersion);
				// This is plain string equality, so any difference counts as an update, including
				// a server version lower than the local one.
				if (info.version.equals(localVersion)) {
					Log.i(TAG, "版本号相同");
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				} else {
					Log.i(TAG, "版本号不相同 ");
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	public static class UpdataInfoParser {
		public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			UpdataInfo info = new UpdataInfo();
			// Elements are matched by name at any depth. A repeated tag overwrites the earlier
			// value, and a missing tag leaves that UpdataInfo field as constructed.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("version".equals(parser.getName())) {
						info.version = parser.nextText();
					} else if ("url".equals(parser.getName())) {
						info.url = parser.nextText();
					} else if ("description".equals(parser.getName())) {
						info.description = parser.nextText();
					}
					break;
				}
				type = parser.next();
			}
			return info;
		}
	}
}
