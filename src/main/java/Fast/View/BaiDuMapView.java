/*
 * A MapView subclass built on the Baidu map SDK. initDBMap creates the static BMapManager shared
 * by every instance. startBDMap sets up the controller, the popup overlay and the map listener.
 * The add and show methods then place a location marker or draw a custom route overlay. startBDMap
 * must run before addBDMapPoint or showBDMapRoute, because both use the controller it stores. The
 * view's context must be an Activity, since the popup inflater and the route overlay cast it to
 * one. Route points collect in a list until showBDMapRoute sorts and draws them.
 */
package Fast.View;

import Fast.Helper.UtilHelper;
import Fast.Model.BDLocatin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.beltadex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiDuMapView extends MapView {
	
	/**
	 * Static, so startBDMap registers against the one manager created by the most recent initDBMap
	 * call. That call must come first.
	 */
	public static BMapManager mBMapManager;
	private MapController mMapController = null;
	private MKMapViewListener mMapListener = null;
	private PopupOverlay pop = null; // 弹出泡泡图层，浏览节点时使用
	private TextView popupText = null; // 泡泡view
	private View viewCache = null;

	private List<GeoPointEx> points = new ArrayList<GeoPointEx>();

	public BaiDuMapView(Context context) {
		super(context);
	}

	public BaiDuMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiDuMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化百度地图
	 * @param context 当前上下文
	 * @param API_key BaiDu API KEY
	 */
	public static void initDBMap(final Context context,String API_key) {
		mBMapManager = new BMapManager(context);
		mBMapManager.init(API_key, new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int iError) {
				// 300表示key验证未通过
				if (iError == 300) {
					UtilHelper.MessageShow(context, "API KEY错误, 请检查！");
				}
			}
			@Override
			public void onGetNetworkState(int iError) {
				// 2表示网络错误
				if (iError == 2) {
					UtilHelper.MessageShow(context, "您的网络出错啦！");
				}
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/**
		 * 在此处添加自己响应touch事件的处理，节点在图层中，首先相应泡泡图层的点击响应，优先级需要注意
		 * touch事件在onTouchEvent()中处理，单击在onTap()中处理
		 */
		if (!super.onTouchEvent(event) && pop != null) {
			// 点击地图其它地方-消失
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pop.hidePop();
			}
		}
		return true;
	}

	public void startBDMap() {
		mMapController = getController();
		mMapController.enableClick(true);
		mMapController.setZoom(16);
		this.setBuiltInZoomControls(true);
		
		//创建一个popupoverlay
		createPopup();

		MKMapViewListener mapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {}

			@Override
			public void onMapLoadFinish() {
				UtilHelper.MessageShow("地图载入完毕！");
			}

			@Override
			public void onMapAnimationFinish() {}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {}

			@Override
			public void onClickMapPoi(MapPoi arg0) {
				if (arg0 != null) {
					UtilHelper.MessageShow(arg0.strText);
				}
			}
		};
		// 注册监听函数
		this.regMapViewListener(mBMapManager, mapListener);
	}

	/**
	 * @param Latitude 纬度
	 * @param Longitude 经度
	 * @param BDLocatinModel 百度地图对象模型
	 */
	public void addBDMapPoint(double Latitude, double Longitude,BDLocatin BDLocatinModel) {
		// Degrees become integer microdegrees by multiplying and truncating. For example, 39.9411
		// becomes 39941100.
		GeoPoint p = new GeoPoint((int) (Latitude * 1E6), (int) (Longitude * 1E6));
		mMapController.setCenter(p);
		Drawable mark = getResources().getDrawable(R.drawable.default_map_d);
		// Each call adds another overlay. Earlier markers stay until clearBDMapPoint removes every
		// overlay.
		locationOverlay myLocationOverlay = new locationOverlay(this,BDLocatinModel);
		//设置定位图标
		myLocationOverlay.setMarker(mark);
		//当前位置
		LocationData locData = new LocationData();
		locData.latitude = Latitude;
		locData.longitude = Longitude;
		myLocationOverlay.setData(locData);
		//添加定位图层
		this.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		//执行刷新函数，否则不显示
		this.refresh();
	}
	
	/**
	 * 清除所有的线路点
	 */
	public void clearBDMapPoint(){
		// Removes every overlay, both location markers and route overlays, and also drops the
		// pending route points.
		this.getOverlays().clear();
		this.points.clear();
		//执行刷新函数，否则不显示
		this.refresh();
	}

	private void createPopup() {
		//泡泡view
		viewCache = ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.default_map_overlay, null);
		popupText =(TextView) viewCache.findViewById(R.id.textcache);
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
		};
		pop = new PopupOverlay(this,popListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		// The manager is static, so this shuts it down for all map views. initDBMap must run again
		// before the map can be used.
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
	}
	
	/**
	 * 添加路线图节点
	 * @param Sort 排序
	 * @param Latitude 纬度
	 * @param Longitude 经度
	 */
	public void addBDMapRoutePoint(int Sort,double Latitude,double Longitude){
		// Duplicates are not checked. Points with equal sort values keep their insertion order,
		// because Collections.sort is stable.
		GeoPointEx p1 = new GeoPointEx(Latitude, Longitude,Sort);
		points.add(p1);
	}
	
	/**
	 * 展示路线
	 * @param is_loop_line 是否成环线
	 */
	public void showBDMapRoute(boolean is_loop_line){
		GeoPoint start = null;
		GeoPoint stop = null;
		
		// Sorts ascending by sort key.
		Collections.sort(points, new Comparator<GeoPointEx>() {
			public int compare(GeoPointEx arg0, GeoPointEx arg1) {
				return arg0.sort - arg1.sort;
			}
		});
		
		List<GeoPoint[]> pLists = new ArrayList<GeoPoint[]>();
		
		// Each point yields a segment of its previous, current and next point. For sorted A, B and
		// C, the segments are [A,B], [A,B,C] and [B,C], or [B,C,A] when looping. start is the
		// first point and stop the last. With a single point, i==0 wins, so stop stays null.
		for(int i=0;i<points.size();i++){
			if(i==0){
				start = points.get(i);
			}
			else if(i==points.size()-1){
				stop = points.get(i);
			}
			
			List<GeoPoint> pList = new ArrayList<GeoPoint>();
			// An index of -1 throws, which drops the previous point for the first segment.
			try{
				pList.add(points.get(i-1));
			}
			catch(Exception ex){
				
			}
			pList.add(points.get(i));
			try{
				pList.add(points.get(i+1));
			}
			catch(Exception ex){
				// Past the end, a loop route adds the first point, closing the ring back to the
				// start.
				if(is_loop_line){
					pList.add(points.get(0));
				}
			}
			
			
			GeoPoint[] routeData = new GeoPoint[pList.size()]; 
			for(int j=0;j<pList.size();j++){
				routeData[j] = pList.get(j);
			}
			pLists.add(routeData);
		}
		GeoPoint[][] routeDatas = new GeoPoint[pLists.size()][];
		for(int i=0;i<pLists.size();i++){
			routeDatas[i] = pLists.get(i);
		}
		
		
		mMapController.setCenter(start);//设置地图中心为路线起点   
		//自定义路线线路[起点]  
		if(start!=null && stop!=null){
			 MKRoute route = new MKRoute();  
			 route.customizeRoute(start, stop, routeDatas);
			 RouteOverlay routeOverlay = new RouteOverlay((Activity)this.getContext(), this);  
			 routeOverlay.setData(route);
			 this.getOverlays().add(routeOverlay);  
			 //执行刷新，地图才会自动绘上去   
			 this.refresh();
		}
	}
	
	/**
	 * Draws a fixed route of seven points grouped into three segments, from p1 to p7, without
	 * touching the points list.
	 */
	public void setTest_Route(){
		//加载路线测试数据  
		//路线起点，终点，路线点  
		GeoPoint p1 = new GeoPoint(39941100, 116371400); //坐标配置[起点]  
		GeoPoint p2 = new GeoPoint(39949800, 116378500); //坐标配置[路线1]  
		GeoPoint p3 = new GeoPoint(39943600, 116402900); //坐标配置[路线2]  
		GeoPoint p4 = new GeoPoint(39932900, 116403500); //坐标配置[路线3]  
		GeoPoint p5 = new GeoPoint(39921800, 116411500); //坐标配置[路线4]  
		GeoPoint p6 = new GeoPoint(39914400, 116423000); //坐标配置[路线5]  
		GeoPoint p7 = new GeoPoint(39912600, 116438700); //坐标配置[终点]  
		
		GeoPoint start = p1;
		GeoPoint stop = p7;
		GeoPoint[] s1 = {p1,p2,p3};
		GeoPoint[] s2 = {p4,p5};
		GeoPoint[] s3 = {p6,p7};
		GeoPoint[][] routeData = {s1,s2,s3};
		
		//自定义路线线路[起点]  
		MKRoute route = new MKRoute();  
		route.customizeRoute(start, stop, routeData);
		RouteOverlay routeOverlay = new RouteOverlay((Activity)this.getContext(), this);  
		routeOverlay.setData(route);
		this.getOverlays().add(routeOverlay);  
		//执行刷新，地图才会自动绘上去   
		this.refresh();
	}
	
	/**
	 * Renders a view to a bitmap. The view is measured with UNSPECIFIED so it takes its natural
	 * size, laid out at that size, and read from the drawing cache. The cache is destroyed first
	 * so newly set text is drawn instead of a stale image.
	 */
	private static class BMapUtil{
		/**
		 * 将View转化为Bitmap
		 * @param view
		 * @return
		 */
		public static Bitmap getBitmapFromView(View view){
			view.destroyDrawingCache();
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = view.getDrawingCache(true);
			return bitmap;
		}
	}
	
	/**
	 * A GeoPoint that carries the ordering key used by showBDMapRoute. It converts degrees to
	 * microdegrees in the same way as addBDMapPoint.
	 */
	class GeoPointEx extends GeoPoint{
		
		public int sort = 0;
		
		public GeoPointEx(double Latitude, double Longitude,int sort) {
			super((int) (Latitude * 1E6), (int) (Longitude * 1E6));
			this.sort = sort;
		}
	}
	
	//class for location overlay 
	class locationOverlay extends MyLocationOverlay{

		/**
		 * Supplies the address text and coordinates shown when the marker is tapped.
		 */
		private BDLocatin mapBdLocatin;
		
		//定位图层初始化   
		public locationOverlay(MapView mapView,BDLocatin mapBdLocatin) {
			super(mapView);
			this.mapBdLocatin = mapBdLocatin; 
		}
		 
		@Override
		public void setMarker(Drawable arg0) { 
			super.setMarker(arg0); 
		}
		
		/**
		 * 响应“我的位置”的点击事件
		 */
		@Override
		protected boolean dispatchTap() {
			//弹出泡泡图
			popupText.setText("我的位置:"+mapBdLocatin.result.formatted_address);
			// The popup is placed at the model's result location, not at the LocationData given to
			// the marker, so the two can differ.
			pop.showPopup(BMapUtil.getBitmapFromView(viewCache),
			new GeoPoint((int)(mapBdLocatin.result.location.lat*1e6),(int)(mapBdLocatin.result.location.lng*1e6)), 75);
			return true; 
		}
		
		
	}
}
