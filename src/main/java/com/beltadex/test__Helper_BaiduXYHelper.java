/*
 * Demo screen that shows the device location on a BaiDuMapView and can draw a route through points
 * near it. Init registers the map key, inflates the layout, wires two buttons and immediately
 * starts the map and a first location request. Each request checks GPS first, then starts a
 * BaiduXYHelper listener. Its onLocation callback updates the coordinate text and the map markers,
 * and its onAddress callback fills in the address text. The map view's onResume, onPause and
 * destroy are forwarded from the matching activity lifecycle methods.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Helper.BaiduXYHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.UtilHelper;
import Fast.Model.BDLocatin;
import Fast.View.BaiDuMapView;

import android.content.Intent;
import android.view.View;

public class test__Helper_BaiduXYHelper extends BaseActivity {

	BaiDuMapView baiDuMapView;
	
	@Override
	protected void _OnInit() {
		
		// Runs before setContentView, so map setup is done before the layout holding R.id.bmapView
		// is inflated.
		BaiDuMapView.initDBMap(CurrContext, "YOUR_BAIDU_MAP_KEY");
		
		setContentView(R.layout.test__hepler_baiduxyhelper);
		
		
		__.get("定位到地图").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				test_002_001();
			}
		});
		
		
		__.get("路线规划").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				test_002_002();
			}
		});
		
		test_002();
	}
	
	/**
	 * 百度地图定位
	 */
	private void test_002() {
		// Stores the map view in the field that the lifecycle overrides below forward to.
		baiDuMapView = (BaiDuMapView)__.get(R.id.bmapView);
		baiDuMapView.startBDMap();
		test_002_001();
	}

	
	private void test_002_001() {
		
		// With GPS off, the user is sent to settings and shown a message, and no listener starts;
		// the button has to be pressed again after GPS is enabled.
		if(!NetworkHelper.isGpsEnabled(CurrContext)){
			NetworkHelper.openGgsSettings(CurrContext);
			UtilHelper.MessageShow("您的GPS未打开");
			return ;
		}
		baiDuMapView = (BaiDuMapView)__.get(R.id.bmapView);
		
		BaiduXYHelper baidu = new BaiduXYHelper(CurrContext);
		baidu.StartBDListener(new BaiduXYHelper.BDListener(){
			@Override
			public void onLocation(double Latitude, double Longitude, BDLocatin model) {
				__.setText(R.id.textView1, Latitude+","+Longitude);
				
				// Clearing first means only the newest fix stays marked.
				baiDuMapView.clearBDMapPoint();
				baiDuMapView.addBDMapPoint(Latitude, Longitude,model);

				
			}
			
			@Override
			public void onAddress(double Latitude, double Longitude, BDLocatin model) {
				// Joins province, city, city code and formatted address with a comma and CRLF, so
				// each appears on its own line.
				__.setText(R.id.textView2, "省份  : "+model.result.addressComponent.province
						+",\r\n城市  : "+model.result.addressComponent.city
						+",\r\n编码  : "+model.result.cityCode
						+",\r\n具体地址  : "+model.result.formatted_address);
				
			}
		},false);
		
	}
	
	private void test_002_002() {
		if(!NetworkHelper.isGpsEnabled(CurrContext)){
			NetworkHelper.openGgsSettings(CurrContext);
			UtilHelper.MessageShow("您的GPS未打开");
			return ;
		}
		baiDuMapView = (BaiDuMapView)__.get(R.id.bmapView);
		BaiduXYHelper baidu = new BaiduXYHelper(CurrContext);
		baidu.StartBDListener(new BaiduXYHelper.BDListener(){
			@Override
			public void onLocation(double Latitude, double Longitude, BDLocatin model) {
				__.setText(R.id.textView1, Latitude+","+Longitude);
				//清除
				baiDuMapView.clearBDMapPoint();
				//标注
				baiDuMapView.addBDMapPoint(Latitude+0.003f, Longitude,model);
				// Together with the neighbouring calls, four markers are placed: the fix itself
				// and three copies shifted by small float offsets, for example Latitude + 0.003f.
				baiDuMapView.addBDMapPoint(Latitude+0.002f, Longitude+0.002f,model);
				baiDuMapView.addBDMapPoint(Latitude+0.005f, Longitude,model);
				baiDuMapView.addBDMapPoint(Latitude, Longitude,model);
				//规划线路
				baiDuMapView.addBDMapRoutePoint(2,Latitude+0.003f, Longitude);
				// The route points reuse the same four positions, each passed with a different
				// leading integer.
				baiDuMapView.addBDMapRoutePoint(4,Latitude+0.002f, Longitude+0.002f);
				baiDuMapView.addBDMapRoutePoint(1,Latitude+0.005f, Longitude);
				baiDuMapView.addBDMapRoutePoint(3,Latitude, Longitude);
				//规划路线
				baiDuMapView.showBDMapRoute(true);
					
			}
			
			@Override
			public void onAddress(double Latitude, double Longitude, BDLocatin model) {
				__.setText(R.id.textView2, "省份  : "+model.result.addressComponent.province
						+",\r\n城市  : "+model.result.addressComponent.city
						+",\r\n编码  : "+model.result.cityCode
						+",\r\n具体地址  : "+model.result.formatted_address);
				
			}
		},false);
	}
	
	@Override
	protected void onResume() {
		//在activity执行onResume时必须调用mMapView. onResume ()
		baiDuMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		//在activity执行onPause时必须调用mMapView. onPause ()
		baiDuMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		//在activity执行onDestroy时必须调用mMapView.destroy()
		baiDuMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
}
