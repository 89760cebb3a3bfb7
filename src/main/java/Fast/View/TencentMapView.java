/*
 * Map view that records the route of the markers added through it: each addMarker call appends its
 * point to a polyline description and its marker to a list, in call order. showLine draws that
 * polyline, show_S_To_E labels the first and last markers, and clearMarkers empties both and
 * removes the overlays. The line is drawn only when showLine runs, so markers added later are
 * missing from it until showLine is called again.
 */
package Fast.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.beltadex.R;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tencent Map:
 * 这是腾讯地图视图组件
 */
public class TencentMapView extends MapView {

    /**
     * Holds the points of every marker added since construction or the last clearMarkers, in the
     * order they were added.
     */
    private PolylineOptions polyline;
    /**
     * Kept in the same order as the polyline points, so the first and last entries are the route's
     * ends.
     */
    private List<Marker> markes;

    /**
     * 腾讯地图
     *
     * @param context
     * @param attrs
     */
    public TencentMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.polyline = new PolylineOptions();
        this.markes = new ArrayList<Marker>();
    }

    public TencentMapView(Context context) {
        super(context);
        this.polyline = new PolylineOptions();
        this.markes = new ArrayList<Marker>();
    }

    /**
     * 清空标注
     */
    public void clearMarkers() {

        this.polyline = new PolylineOptions();
        this.markes = new ArrayList<Marker>();

        // Removes every overlay on the map, including a line drawn earlier by showLine.
        this.getMap().clearAllOverlays();
    }

    /**
     * 显示线条
     */
    public void showLine() {
        this.getMap().addPolyline(this.polyline);
    }

    /**
     * 显示缩放效果
     *
     * @param zoom 腾讯地图缩放比例
     */
    public void showMapZoom(int zoom) {
        this.getMap().setZoom(zoom);
    }

    /**
     * 显示开始到结束提示
     */
    public void show_S_To_E() {
        this.show_S_To_E("开始", "结束");
    }

    /**
     * 显示开始到结束提示
     *
     * @param starName 开始标签内容
     * @param endName  结束标签内容
     */
    public void show_S_To_E(String starName, String endName) {
        // With 3 markers the first gets starName, the last gets endName and the middle one is
        // untouched; with 1 marker only the first branch runs, so it gets starName; with none
        // nothing happens.
        int index = 0;
        for (Marker item : markes) {
            if (index == 0) {
                item.setTitle(starName);
                item.showInfoWindow();
            } else if (index + 1 == this.markes.size()) {
                item.setTitle(endName);
                item.showInfoWindow();
            }
            index++;
        }
    }

    /**
     * 添加标记(默认标点图标)
     *
     * @param Latitude  纬度
     * @param Longitude 经度
     * @return Marker
     */
    public Marker addMarker(double Latitude, double Longitude) {
        return addMarker(Latitude, Longitude, R.drawable.default_view_tencentmapview_marker_location);
    }

    /**
     * 添加标记
     *
     * @param Latitude       纬度
     * @param Longitude      经度
     * @param drawable_id  图标资源 id
     * @return Marker
     */
    public Marker addMarker(double Latitude, double Longitude, int drawable_id) {

        // The drawable is decoded again on every call.
        Bitmap img = BitmapFactory.decodeResource(getResources(), drawable_id);

        return this.addMarker(Latitude, Longitude, BitmapDescriptorFactory.fromBitmap(img));
    }

    /**
     * 添加标记
     *
     * @param Latitude         纬度
     * @param Longitude        经度
     * @param bitmapDescriptor 图标
     * @return Marker
     */
    public Marker addMarker(double Latitude, double Longitude, BitmapDescriptor bitmapDescriptor) {

        LatLng latLng = new LatLng(Latitude, Longitude);

        // The point joins the route before the marker is placed.
        this.polyline.add(latLng);

        MarkerOptions option = new MarkerOptions();
        option.position(latLng);
        option.icon(bitmapDescriptor);
        Marker mk = this.getMap().addMarker(option);

        this.markes.add(mk);

        return mk;
    }

    /**
     * 将地图移动到指定位置
     *
     * @param Latitude  纬度
     * @param Longitude 经度
     */
    public void moveMarker(double Latitude, double Longitude) {
        LatLng latLng = new LatLng(Latitude, Longitude);
        // Only moves the map's view; no marker or route point is added.
        this.getMap().animateTo(latLng);
    }

}
