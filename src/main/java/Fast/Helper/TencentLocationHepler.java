/*
 * Wraps the Tencent location SDK to track the device position in GCJ-02 coordinates. The
 * constructor prepares the manager and an internal listener; startLocation subscribes that
 * listener and stopLocation removes it. Each successful fix is stored in mLocation, which the
 * getters read, and is forwarded to an optional LocationListener. distanceBetween_km is a
 * standalone great-circle distance helper.
 */
package Fast.Helper;

import android.content.Context;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class TencentLocationHepler {
	private static String TAG = "TencentLocationHepler";

	private TencentLocationManager mLocationManager;
	private TencentLocationListener mLocationListener;
	private TencentLocation mLocation;
	private Context context;

	public TencentLocationHepler(Context context) {
		this.context = context;

		mLocationManager = TencentLocationManager.getInstance(context);
		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
		mLocationListener = new TencentLocationListener() {
			@Override
			public void onLocationChanged(TencentLocation location, int error, String reason) {
				// Updates with an error code are dropped, so mLocation keeps the last good fix.
				if (TencentLocation.ERROR_OK == error) {
					mLocation = location;
					StringBuilder sb = new StringBuilder();
					sb.append("(纬度=").append(location.getLatitude()).append(",经度=").append(location.getLongitude())
							.append(",精度=").append(location.getAccuracy()).append("), 来源=")
							.append(location.getProvider()).append(", 地址=").append(location.getAddress());

					Log.d("TAG", sb.toString());
					// The outer listener is read on every update, so setLocationListener can be
					// called before or after startLocation.
					if (locationListener != null) {
						locationListener.onLocation(mLocation);
					}
				}
			}

			@Override
			public void onStatusUpdate(String arg0, int arg1, String arg2) {
			}
		};
	}

	// ********************************************************************************************************************

	public TencentLocation	getLocation() {
		return mLocation;
	}

	/**
	 * mLocation stays null until the first successful update arrives, so both getters need
	 * startLocation and a delivered fix first.
	 */
	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	// ********************************************************************************************************************

	public interface LocationListener {
		void onLocation(TencentLocation location);
	}

	private LocationListener locationListener = null;

	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	public void startLocation() {
		TencentLocationRequest request = TencentLocationRequest.create();
		// Requests an update every 5000 ms.
		request.setInterval(5000);
		mLocationManager.requestLocationUpdates(request, mLocationListener);
	}

	public void stopLocation() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	// *********************************************************************************************
	/*
	 * @param latitude_1 点一 纬度
	 * 
	 * @param longitude_1 点一 经度
	 * 
	 * @param latitude_2 点二 纬度
	 * 
	 * @param longitude_2 点二 经度
	 * 
	 * @return R=6371 地球的半径KM
	 */
	public static double distanceBetween_km(double latitude_1, double longitude_1, double latitude_2, double longitude_2) {
		double R = 6371;
		double PI = Math.PI;
		double J = PI / 180 * latitude_1;
		double C = PI / 180 * latitude_2;
		double K = PI / 180 * longitude_1;
		double D = PI / 180 * longitude_2;
		// Spherical law of cosines on radian inputs. For example, (0, 0) to (0, 1) gives cosAngle
		// = cos(1°), acos returns about 0.017453 rad, and 6371 times that is about 111.19 km.
		double cosAngle = Math.sin(J) * Math.sin(C) + Math.cos(J) * Math.cos(C) * Math.cos(D - K);
		// 浮点误差可能使值略超出 [-1, 1]，acos 会返回 NaN
		cosAngle = Math.max(-1.0, Math.min(1.0, cosAngle));
		double R1 = R * Math.acos(cosAngle);
		return R1;
	}
}
