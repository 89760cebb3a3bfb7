/*
 * Decodes the image named by the PATH extra and keeps it in the bitmap field, which is the only
 * working copy. Each rotation replaces that field, and confirming saves whatever it holds at that
 * moment.
 */
package com.beltadex;

import Fast.Config.AppConfig;
import Fast.Helper.BitmapHelper;
import Fast.Helper.FileHelper;
import Fast.Helper.UtilHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 图片确认:显示传入的图片("PATH"),可左右旋转,确定后保存一份副本(CameraCache目录),
 * 以 RESULT_OK 返回,"PATH" 为副本路径;取消时返回 RESULT_CANCELED。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	// 读取时的最大边长,防止大图占用过多内存
	private static final int MAX_SIZE = 1024;

	private ImageView imageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_cropimage);

		String path = getIntent().getStringExtra("PATH");
		// Decoded within MAX_SIZE in both dimensions. A null path skips decoding and takes the
		// same failure exit.
		bitmap = path == null ? null : BitmapHelper.getBitmap(path, MAX_SIZE, MAX_SIZE);
		if (bitmap == null) {
			UtilHelper.MessageShow(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		imageView = (ImageView) findViewById(R.id.CropImageView);
		imageView.setImageBitmap(bitmap);

		findViewById(R.id.rotateLeft).setOnClickListener(this);
		findViewById(R.id.rotateRight).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rotateLeft) {
			rotate(-90);
		} else if (id == R.id.rotateRight) {
			rotate(90);
		} else if (id == R.id.okBtn) {
			// A new random file name for each save, so every confirm writes a separate file.
			String path = AppConfig.get(this).getCurrCameraDir() + FileHelper.getRndName() + ".jpg";
			if (BitmapHelper.saveBitmap(bitmap, path)) {
				setResult(RESULT_OK, new Intent().putExtra("PATH", path));
				finish();
			} else {
				// On a failed save the activity stays open, so the user can try again or cancel.
				UtilHelper.MessageShow(this, "图片保存失败");
			}
		} else if (id == R.id.cancelBtn) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Creates a new bitmap with the rotation applied. For each 90-degree turn the result's
		// width and height swap, and filtering smooths the resampling.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageView.setImageBitmap(bitmap);
	}
}
