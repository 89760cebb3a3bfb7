/*
 * Scans barcodes from the live camera preview. The camera is opened in onResume and released in
 * onPause. Each resume adds a new CameraPreview surface, which starts preview with previewCb once
 * the surface has a size. previewCb passes each frame to the ZBar scanner. On the first symbol
 * with non-empty data it stops handling frames, beeps and finishes with the code. The previewing
 * flag is shared by the callback and the lifecycle methods, so frames that arrive after a result
 * or a pause are ignored.
 */
package com.beltadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import java.util.List;

/**
 * 二维码/条码扫描:相机预览的每一帧交给ZBar识别,识别到后响一声,
 * 以结果码 Zbar_Data 返回,Intent 的 "Code" 为扫描内容。
 */
public class ZbarActivity extends Activity {

	/** 请求码,同时也是扫描成功的结果码 */
	public static final int Zbar_Data = 3025;

	private Camera mCamera;
	private FrameLayout cameraPreview;
	private TextView scanText;
	private ImageScanner scanner;
	private boolean previewing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_zbar_capture);
		cameraPreview = (FrameLayout) findViewById(R.id.cameraPreview);
		scanText = (TextView) findViewById(R.id.scanText);

		scanner = new ImageScanner();
		// Scans every third pixel column and row, trading some accuracy for speed on each frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any exception from opening the camera is treated the same as a null result.
			mCamera = Camera.open();
		} catch (Exception e) {
			mCamera = null;
		}
		if (mCamera == null) {
			scanText.setText("无法打开相机");
			return;
		}
		previewing = true;
		// The camera is handed to the preview, which starts it once its surface is ready.
		cameraPreview.addView(new CameraPreview(this, mCamera, previewCb));
		scanText.setText("正在扫描...");
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			// The callback is cleared before preview stops, so no frame reaches previewCb after
			// release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Removing the preview lets the next onResume add a new one without stacking surfaces.
		cameraPreview.removeAllViews();
	}

	private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (!previewing) {
				return;
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The frame size comes from the camera's current parameters. "Y800" makes ZBar read
			// the first width × height bytes as 8-bit grayscale.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			// scanImage returns the number of symbols found. Zero means wait for the next frame.
			if (scanner.scanImage(barcode) == 0) {
				return;
			}
			for (Symbol sym : scanner.getResults()) {
				String code = sym.getData();
				if (code != null && !code.isEmpty()) {
					// Cleared first, so frames delivered before finish takes effect are dropped.
					previewing = false;
					scanText.setText("扫描结果:" + code);
					beep();
					// The result code is Zbar_Data itself, not RESULT_OK, so the caller must
					// compare against that value.
					setResult(Zbar_Data, new Intent().putExtra("Code", code));
					finish();
					return;
				}
			}
		}
	};

	// 扫描成功的提示音
	private void beep() {
		try {
			// create may return null. The player releases itself when playback completes, and any
			// failure only skips the sound.
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 相机预览,竖屏显示,支持时连续对焦
	 */
	private static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		private Camera camera;
		private Camera.PreviewCallback previewCallback;

		public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
			super(context);
			this.camera = camera;
			this.previewCallback = previewCallback;
			getHolder().addCallback(this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (holder.getSurface() == null) {
				return;
			}
			// Restarts preview on the new surface in this order: stop, rotate the display 90
			// degrees, turn on continuous focus only if it is listed, rebind the surface and
			// callback, then start. Any exception is swallowed and preview stays stopped.
			try {
				camera.stopPreview();
				camera.setDisplayOrientation(90);
				Camera.Parameters parameters = camera.getParameters();
				List<String> modes = parameters.getSupportedFocusModes();
				if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(parameters);
				}
				camera.setPreviewDisplay(holder);
				camera.setPreviewCallback(previewCallback);
				camera.startPreview();
			} catch (Exception e) {
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
}
