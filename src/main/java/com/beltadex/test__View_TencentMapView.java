/*
 * Shows a map with a location helper, and a click on the view that __.get returns for the string
 * key draws the current position together with three fixed points. The helper starts locating in
 * onResume and stops in onPause. Both checks guard against null because the helper is created only
 * inside initMapView.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Helper.TencentLocationHepler;
import Fast.View.TencentMapView;

import android.content.Intent;
import android.view.View;

/***********************************************
 * 实例功能描述（用来演示功能代码）
 */
public class test__View_TencentMapView extends BaseActivity {

    private TencentMapView mMapView;
    private TencentLocationHepler Location;

    @Override
    protected void _OnInit() {
        setContentView(R.layout.test__view_tencentmapview);
        initMapView();
    }

    private void initMapView() {
        mMapView = (TencentMapView) __.get(R.id.mapviewOverlay);
        mMapView.showMapZoom(19);

        Location = new TencentLocationHepler(this);
        __.get("定位").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A click does nothing until the helper has a location. Markers are cleared first
                // so that repeated clicks do not pile up. The current position and three fixed
                // coordinates are then added before the line and the start-to-end view are drawn.
                if (Location.getLocation() != null) {
                    mMapView.clearMarkers();
                    mMapView.addMarker(
                            Location.getLatitude(),
                            Location.getLongitude());
                    mMapView.addMarker(39.935961, 116.388171);
                    mMapView.addMarker(40.035961, 116.488171);
                    mMapView.addMarker(40.095961, 116.498171);

                    mMapView.showLine();
                    mMapView.show_S_To_E();
                    mMapView.moveMarker(Location.getLatitude(), Location.getLongitude());
                }
            }
        });
    }

    @Override
    protected void _OnResume() {
    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Location != null) {
            Location.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Location != null) {
            Location.stopLocation();
        }
    }

}
