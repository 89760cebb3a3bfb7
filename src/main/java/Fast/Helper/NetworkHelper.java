/*
 * Checks whether the GPS provider is enabled and opens the system location settings screen.
 */
package Fast.Helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 网络/定位设置帮助类
 */
public class NetworkHelper {

	/**
	 * GPS是否打开
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager counts as disabled.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开GPS设置页面
	 */
	public static void openGgsSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires a new task, so the flag is
			// added only in that case.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// If no settings screen exists, the exception is swallowed and nothing happens.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
