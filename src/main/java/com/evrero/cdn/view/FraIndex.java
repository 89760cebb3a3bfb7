/*
 * Shows a home screen with a banner gallery, a row of page-indicator dots and a grid of links,
 * each of which opens WebviewActivity. On init it first queues HOME_BANNER_ERROR so the banner
 * JSON cached in SPHelper is shown. It then requests the live list with doGetBannerList. A
 * successful reply (code 1) is cached as raw text and sent as HOME_BANNER carrying the parsed
 * list. No network, a parse failure, any other code, or an HTTP failure all send
 * HOME_BANNER_ERROR, which reloads the cache. Both paths end in setData, which rebuilds the
 * gallery and dots and starts the five-second rotation only once, guarded by the shared isRunImg
 * flag.
 */
package com.evrero.cdn.view;

import Fast.Activity.BaseFragmentV1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.app.R;
import com.evrero.cdn.entity.HomeBannerEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.utils.SPHelper;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.common.WebviewActivity;
import com.evrero.cdn.widget.HomeImageListAdapter;
import com.evrero.cdn.widget.ImageGallery;
import com.evrero.cdn.widget.ScrollerContainGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class listens to its own gallery's selection so the indicator dots follow whichever banner
 * is shown.
 */
public class FraIndex extends BaseFragmentV1 implements
        AdapterView.OnItemSelectedListener {

    /**
     * This becomes true once the rotation runnable has been posted. It stops a second loop from
     * starting when setData runs twice, once for the cache and once for the network. Nothing in
     * this class sets it back to false.
     */
    private boolean isRunImg = false;

    private static final int HOME_BANNER_ERROR = -1;

    private static final int HOME_BANNER = 1;

    private ScrollView scroller;

    private ScrollerContainGridView bottomGrid;

    private List<Map<String, Object>> bottomDataList;

    private SimpleAdapter bottomAdapter;

    private ImageGallery imageList;

    private LinearLayout iconLayout;

    private ImageView[] iconViews;

    /**
     * Each handler message replaces this list, and the banner click listener reads it by position.
     * It therefore has to match the adapter that setData built from it.
     */
    private List<HomeBannerEntity> imageData;

    public FraIndex() {
        super(R.layout.fra_index);
    }

    @Override
    public void _OnCreate() {
    }

    @Override
    public void _OnInit(View view) {
        scroller = (ScrollView) __.get(R.id.scroller);
        iconLayout = (LinearLayout) __.get(R.id.home_image_icon_layout);
        imageList = (ImageGallery) __.get(R.id.home_image_list);
        // The message is queued, not handled at once, so cached banners appear first and the
        // network reply can replace them later.
        handler.sendEmptyMessage(HOME_BANNER_ERROR);
        bottomGrid = (ScrollerContainGridView) __.get(R.id.gv_home);
        bottomDataList = new ArrayList<Map<String, Object>>();
        initBottomData();
        String[] fromBottom = {"image", "desc"};
        bottomAdapter = new SimpleAdapter(getActivity(), bottomDataList,
                R.layout.item_home_cat_bottom, fromBottom, new int[]{
                R.id.iv_home_bottom, R.id.tv_home_bottom_desc});
        bottomGrid.setAdapter(bottomAdapter);

        // Spacing here is 3% of the window height. For example, 1920*3/100 = 57 px, with 10 px
        // fixed side padding.
        bottomGrid.setVerticalSpacing(Utils
                .getWindowsHeight(getActivity()) * 3 / 100);
        bottomGrid.setPadding(10, Utils
                .getWindowsHeight(getActivity()) * 3 / 100, 10, Utils
                .getWindowsHeight(getActivity()) * 3 / 100);
        doGetBannerList();
        imageList.setOnItemSelectedListener(this);
        // Only event_type 1 does anything: it opens WebviewActivity with event_value as the "url"
        // extra. Other types are ignored.
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                HomeBannerEntity item = imageData.get(position);
                switch (item.getEvent_type()) {
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(CurrContext, WebviewActivity.class);
                        intent.putExtra("url", item.getEvent_value());
                        startActivity(intent);
                        break;
                    default:
                }
            }
        });

        // The title comes from home_bottom_arr and the URL from DefaultConst.indexUrlBottom, both
        // read at the tapped position. Both must be at least as long as indexIconBottom.
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CurrContext, WebviewActivity.class);
                intent
                        .putExtra(
                                "title",
                                getResources().getStringArray(
                                        R.array.home_bottom_arr)[position]);
                intent
                        .putExtra("url", DefaultConst.indexUrlBottom[position]);
                startActivity(intent);
            }
        });
        scroller.scrollTo(0, 0);
        scroller.smoothScrollTo(0, 0);
    }

    // 初始化第底部控制台数据
    private void initBottomData() {
        // There is one cell per entry in DefaultConst.indexIconBottom, and each is labelled from
        // home_bottom_arr at the same index.
        for (int i = 0; i < DefaultConst.indexIconBottom.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", DefaultConst.indexIconBottom[i]);
            map.put("desc", getResources().getStringArray(
                    R.array.home_bottom_arr)[i]);
            bottomDataList.add(map);
        }
    }

    @Override
    public void _OnRefresh() {

    }

    /**
     * This Handler is built with no Looper argument, so it is bound to the thread that constructs
     * the fragment. Messages sent from the HTTP callbacks are handled there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case HOME_BANNER:
                    // A null list is skipped, which leaves any banners already shown from the
                    // cache in place.
                    if (null != msg.obj) {
                        imageData = (List<HomeBannerEntity>) msg.obj;
                        setData();
                    }
                    break;
                case HOME_BANNER_ERROR:
                    // 无网络或请求失败时使用缓存的Banner数据
                    String strHomeData = SPHelper.getInstance(CurrContext).getHomePageData();
                    if (!TextUtils.isEmpty(strHomeData)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ResultEntity<List<HomeBannerEntity>>>() {

                        }.getType();
                        ResultEntity<List<HomeBannerEntity>> bannerData = gson.fromJson(
                                strHomeData, type);
                        // getData may yield null here; setData skips the gallery rebuild in that
                        // case and only scrolls to top.
                        imageData = bannerData.getData();
                        setData();
                    }

                    break;
            }
        }
    };

    @Override
    public void _OnResume() {

    }

    // 获取首页Banner列表
    private void doGetBannerList() {
        // With no network, the cached banners are used right away and no request is sent.
        if (!Utils.isNetworkAvailable(CurrContext, false)) {
            Message msg = new Message();
            msg.what = HOME_BANNER_ERROR;
            handler.sendMessage(msg);
        } else {
            JSONObject obj = new JSONObject();
            try {
                // A JSONException here is only printed, and the post still goes out with whatever
                // the object holds.
                obj.put("type", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.post(CurrContext, "https://api.example/API/carousel/list", obj,
                    "application/json", new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String s) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResultEntity<List<HomeBannerEntity>>>() {

                            }.getType();
                            ResultEntity<List<HomeBannerEntity>> rs = null;
                            try {
                                // A JsonParseException leaves rs null, which routes the reply to
                                // the cache fallback below.
                                rs = gson.fromJson(s, type);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            Message msg = new Message();
                            // Only code 1 counts as success. Storing the raw body s means the next
                            // cached load reproduces this exact list.
                            if (null != rs && 1 == rs.getCode()) {
                                msg.what = HOME_BANNER;
                                msg.obj = rs.getData();
                                SPHelper.getInstance(CurrContext).setHomePageData(s);
                            } else {
                                msg.what = HOME_BANNER_ERROR;
                            }
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable s) {
                            Message msg = new Message();
                            msg.what = HOME_BANNER_ERROR;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * An empty or null list leaves the gallery untouched. The scroll reset still runs either way.
     */
    private void setData() {
        if (null != imageData && imageData.size() > 0) {
            // The adapter gets the window width, so each banner is sized from the screen width.
            HomeImageListAdapter adapter = new HomeImageListAdapter(
                    getActivity(), imageData, Utils
                    .getWindowsWidth(getActivity()));

            imageList.setAdapter(adapter);
            initIconView();
            imageList.setSelection(0);
            setImageRotation();
        }
        scroller.scrollTo(0, 0);
        scroller.smoothScrollTo(0, 0);
    }

    // 初始化图标轮换
    private void initIconView() {
        // Old dots are cleared first so that a second call (cache, then network) does not add a
        // second row. iconViews is resized to the new list.
        iconLayout.removeAllViews();
        iconViews = new ImageView[imageData.size()];
        for (int i = 0; i < imageData.size(); i++) {
            ImageView icon = new ImageView(getActivity());
            // Each dot is 6 dp square with 2 dp side margins, converted by density. For example, a
            // density of 3.0 gives 18 px dots and 6 px margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (getDensity(getActivity()) * 6),
                    (int) (getDensity(getActivity()) * 6));
            params.setMargins((int) (getDensity(getActivity()) * 2), 0,
                    (int) (getDensity(getActivity()) * 2), 0);
            icon.setLayoutParams(params);
            icon.setImageResource(R.drawable.home_icon_page2);
            iconViews[i] = icon;
            iconLayout.addView(icon);
        }
        // This marks the dot for whatever the gallery reports as selected at this moment. Later
        // changes arrive through onItemSelected.
        changeIcon(imageList.getSelectedItemPosition());
    }

    // 每5秒自动切换到下一张Banner
    private void setImageRotation() {
        // The runnable is posted only once. Later calls find isRunImg true and return without
        // adding another loop.
        if (!isRunImg) {
            imageList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isRunImg) {
                        // The count is read on every tick, so a replaced adapter is respected. For
                        // example, with count 4 and selection 3, nextIndex 4 is at least 4 and
                        // wraps to 0.
                        int count = imageList.getCount();
                        try {
                            int nextIndex = imageList.getSelectedItemPosition() + 1;
                            if (nextIndex >= count) {
                                nextIndex = 0;
                            }
                            imageList.setSelection(nextIndex);
                            // The runnable reposts itself to keep the five-second cycle going
                            // while isRunImg stays true.
                            imageList.postDelayed(this, 5000);
                        } catch (Exception e) {
                            imageList.setSelection(0);
                            e.printStackTrace();
                        }
                    }
                }
            }, 5000);
            // The flag is set right after posting, so the first automatic switch happens 5000 ms
            // after this call.
            isRunImg = true;
        }
    }

    /**
     * 获得手机屏幕像素比例
     */
    public static float getDensity(Activity activity) {
        // The returned value is the display's density scale factor, which is dpi divided by 160.
        // For example, 2.0 at 320 dpi.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        return density;
    }

    // 修改图标状态
    private void changeIcon(int position) {
        // Only the dot at position gets the page2 image, and all others get page1. A position of
        // -1 (AdapterView.INVALID_POSITION) matches none, so every dot shows page1.
        for (int i = 0; i < iconViews.length; i++) {
            if (i == position) {
                iconViews[i].setImageResource(R.drawable.home_icon_page2);
            } else {
                iconViews[i].setImageResource(R.drawable.home_icon_page1);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        changeIcon(position);
    }

    /**
     * When nothing is selected, the dots keep their last state.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
