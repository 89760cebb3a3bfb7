/*
 * Wraps the Baidu location client to deliver fixes in bd09ll coordinates with address details.
 * StartBDListener replaces any running client, configures GPS, address lookup and either a
 * repeating or a one-shot scan, and turns each good fix into a BDLocatin model for the listener.
 * stopLocation releases the client; in single-shot mode it is called after the first good fix.
 */
package Fast.Helper;

import Fast.Model.BDLocatin;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位:取得坐标(百度坐标bd09ll)和地址
 */
public class BaiduXYHelper {
	private static final String TAG = "BaiduXYHelper";

	private Context context;
	private LocationClient mLocationClient;

	public BaiduXYHelper(Context context) {
		this.context = context;
	}

	public interface BDListener {
		// 定位成功
		void onLocation(double Latitude, double Longitude, BDLocatin model);

		// 取得地址
		void onAddress(double Latitude, double Longitude, BDLocatin model);
	}

	/**
	 * 开始定位
	 * @param listener 定位事件
	 * @param isLoop 是否连续定位(每5秒一次),false时定位成功一次后停止
	 */
	public void StartBDListener(final BDListener listener, final boolean isLoop) {
		// Stopping first keeps only one client and one listener running when this is called again.
		stopLocation();
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		// A span of 0 asks for a single request, while 5000 ms repeats the request every five
		// seconds.
		option.setScanSpan(isLoop ? 5000 : 0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// 61 GPS定位, 161 网络定位; 其它为定位失败
				if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
						&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
					// Failed fixes are only logged and return before stopLocation, so this code
					// stops a single-shot client only after a good fix.
					Log.d(TAG, "定位失败:" + (location == null ? "null" : location.getLocType()));
					return;
				}
				if (!isLoop) {
					stopLocation();
				}
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				BDLocatin model = new BDLocatin();
				model.result.location.lat = lat;
				model.result.location.lng = lng;
				String addr = location.getAddrStr();
				// Address fields are filled only when an address string is present; a null city
				// code, province or city becomes an empty string.
				if (addr != null) {
					model.result.formatted_address = addr;
					model.result.cityCode = location.getCityCode() == null ? "" : location.getCityCode();
					model.result.addressComponent.province = location.getProvince() == null ? "" : location.getProvince();
					model.result.addressComponent.city = location.getCity() == null ? "" : location.getCity();
				}
				if (listener != null) {
					// onLocation always comes first. onAddress follows for the same fix only when
					// an address was resolved.
					listener.onLocation(lat, lng, model);
					if (addr != null) {
						listener.onAddress(lat, lng, model);
					}
				}
			}
		});
		mLocationClient.start();
	}

	// 停止定位(连续定位时由调用方在离开页面时调用)
	public void stopLocation() {
		if (mLocationClient != null) {
			// Clearing the reference makes repeated calls harmless.
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
