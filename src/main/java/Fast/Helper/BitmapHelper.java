/*
 * Static bitmap utilities for decoding files with optional subsampling, resizing, saving and
 * rendering views. getBitmap_v3 builds on the sampled decode, which uses getSampleSize to pick a
 * power-of-two factor from a bounds-only first pass. Decoding catches only OutOfMemoryError and
 * returns null; saving reports failure as false.
 */
package Fast.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @Description 图片辅助类:读取,缩放,保存,视图截图
 * */
public class BitmapHelper {

	/**
	 * @Description 读取图片文件(原始大小),失败返回null
	 * */
	public static Bitmap getBitmap(String path) {
		try {
			// BitmapFactory returns null for a missing or undecodable file rather than throwing.
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * @Description 读取图片文件,按采样缩小到不小于width*height(节省内存),失败返回null
	 * */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the image size into options and allocates no pixels, so the sample
		// size can be chosen before the real decode.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * @Description 读取图片文件,先按比例采样,再缩放到width*height
	 * 宽或高小于等于0时,按另一边等比例计算
	 * */
	public static Bitmap getBitmap_v3(String path, int width, int height) {
		Bitmap bitmap = getBitmap(path, width, height);
		if (bitmap == null) {
			return null;
		}
		int w = width;
		int h = height;
		if (w <= 0 && h <= 0) {
			return bitmap;
		}
		if (w <= 0) {
			// Integer math derives the missing side from the decoded aspect ratio: a 1000x750
			// bitmap with width 400 and height 0 becomes 400x300. Math.max keeps each side at
			// least 1.
			w = Math.max(1, bitmap.getWidth() * h / bitmap.getHeight());
		}
		if (h <= 0) {
			h = Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
		}
		if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
			return bitmap;
		}
		// The source is recycled only when a new bitmap was made, so the bitmap returned is never
		// a recycled one.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * @Description 保存图片(扩展名为.jpg/.jpeg时保存为JPEG,否则为PNG)
	 * @return 是否保存成功
	 * */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		String lower = path.toLowerCase();
		// The extension test is case-insensitive, so .JPG also saves as JPEG; any other name,
		// including one with no extension, gets PNG.
		Bitmap.CompressFormat format = (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 applies to JPEG, while PNG is lossless and ignores it. The compress
			// result is returned, any exception gives false, and the stream is closed in finally
			// either way.
			boolean ok = bitmap.compress(format, 100, out);
			out.flush();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @Description 把视图画成图片(视图还没有布局时按其内容大小测量)
	 * */
	public static Bitmap createViewBitmap(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			// A view that has not been laid out has zero size. It is measured unconstrained and
			// laid out at its natural size, and Math.max keeps each side at least 1 because
			// createBitmap rejects zero.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			width = Math.max(1, view.getMeasuredWidth());
			height = Math.max(1, view.getMeasuredHeight());
			view.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	// 计算采样率:2的幂,缩小后仍不小于要求的宽高
	private static int getSampleSize(int outWidth, int outHeight, int width, int height) {
		// Doubles the factor while halving again would still meet both requested sides. For a
		// 4000x3000 image and a 1000x700 request, it goes from 1 to 2 (2000x1500) to 4 (1000x750),
		// then stops because 500 is below 1000, giving 4. A non-positive requested side uses the
		// full image size and so keeps the factor at 1; unknown bounds also give 1.
		int sample = 1;
		if (outWidth <= 0 || outHeight <= 0) {
			return sample;
		}
		int reqW = width > 0 ? width : outWidth;
		int reqH = height > 0 ? height : outHeight;
		while ((outWidth / (sample * 2)) >= reqW && (outHeight / (sample * 2)) >= reqH) {
			sample *= 2;
		}
		return sample;
	}
}
