/*
 * Static device helpers that read display metrics from the context's resources and return the
 * external storage root.
 */
package Fast.Helper;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * @Description 手机信息辅助类:屏幕尺寸,dp转像素,SD卡路径
 * */
public class MobileHelper {

	/**
	 * @Description 屏幕尺寸(像素)
	 * */
	public static class ScreenSize {
		public int width;
		public int height;
	}

	/**
	 * @Description 获得屏幕尺寸
	 * */
	public static ScreenSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ScreenSize size = new ScreenSize();
		size.width = dm.widthPixels;
		size.height = dm.heightPixels;
		return size;
	}

	/**
	 * @Description dp转为像素
	 * */
	public static int dpToPX(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel before truncation: 10dp at density 2.75 gives
		// 27.5 + 0.5, which is 28.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * @Description 获得SD卡根目录
	 * */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
