/*
 * Shows and edits the cache policy of one CDN channel inside a host CdnChannelInfoActivity, whose
 * `domain` field and `channelCacheBtn` button it reads and writes. A `DomainEntity` arrives from
 * the host or from a reload, and `renderView` fills one of two lists with its `Cacheconf` entries:
 * a plain list for the static type and a swipeable list for the custom type. Picking a policy type
 * or deleting a custom entry goes through a confirm dialog to `doUpdateCache`. That method posts
 * the change, and on success `doRefresh` loads the channel again. Network callbacks never touch
 * views directly; they post `Message`s that `handler` turns into UI updates.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Activity.BaseView;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V2Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.DomainEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;
import com.evrero.cdn.widget.swaplist.BaseSwipeListViewListener;
import com.evrero.cdn.widget.swaplist.SwipeListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class FraChannelPolicy extends Fragment implements View.OnClickListener {
    /**
     * Message codes passed from the HTTP callbacks to `handler`; only `what` tells the cases
     * apart, so these values must stay distinct.
     */
    private static final int UPDATE_FAIL = -4;
    private static final int LOAD_FAIL = -1;
    
    /**
     * `doRefresh` sets this when the server code is -1, with `obj` left null; `handler` has no
     * case for it, so no view changes.
     */
    private static final int LOAD_NO_DATA = 2;
    private static final int LOAD_SUCCESS = 3;
    
    private static final int UPDATE_SUCCESS = 4;
    
    /**
     * Root view from `onCreateView`; `findViewById` lookups for every widget below go through it.
     */
    View mView = null;
    // 缓存策略列表
    List<Map<String, Object>> cacheTypeList = new ArrayList<Map<String, Object>>();
    // 自定义缓存内容类型列表
    List<Map<String, Object>> subCacheTypeList = new ArrayList<Map<String, Object>>();
    
    /**
     * Adapter for the swipe list in custom mode; `initCustomList` sets it in `onActivityCreated`,
     * and `renderView`, `doRefresh` and the dialog lock on it, so it must exist before any of them
     * runs.
     */
    V2Adapter<DomainEntity.Cacheconf> dataCustom = null;
    /**
     * Adapter for the static-files list; like `dataCustom`, it is created before the first
     * `renderView` call, which locks on it.
     */
    V1Adapter<DomainEntity.Cacheconf> dataStatic = null;
    /**
     * Current channel, copied from the host activity and replaced after each successful reload;
     * nearly every handler dereferences it.
     */
    DomainEntity domain = null;
    PullToRefreshView refresh = null;
    
    private RelativeLayout cacheRel;
    private TextView cacheTv;
    private SwipeListView customLv; 
    private ScrollerContainListView staticLv;
    private TextView noCustomTv;
    
    /**
     * Created on the thread that builds the fragment, so `handleMessage` runs there and may update
     * views even though the HTTP callbacks post to it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case LOAD_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case UPDATE_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case UPDATE_SUCCESS:
                    UtilHelper.MessageShow(msg.obj.toString());
                    doRefresh();
                    break;
                // The success path stores the new entity both here and on the host activity, so a
                // later `onActivityCreated` or sibling code sees the same channel; it then
                // rebuilds the lists and button visibility.
                case LOAD_SUCCESS:
                    if (msg.obj != null) {
                        DomainEntity domainEntity = (DomainEntity) msg.obj;
                        domain = domainEntity;
                        ((CdnChannelInfoActivity)getActivity()).domain = domain;
                        renderView();
                        renderAddBtn();
                    }
                    break;
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // One inflated layout holds both lists, the empty hint and the cache-type row; mode
        // switches only toggle visibility.
        mView = inflater.inflate(R.layout.fra_channel_cache, container, false);
        
        cacheRel = (RelativeLayout) mView.findViewById(R.id.rel_cache);
        cacheRel.setOnClickListener(this);
        cacheTv = (TextView) mView.findViewById(R.id.tv_cache);
        
        customLv = (SwipeListView) mView.findViewById(R.id.lv_custom);
        staticLv = (ScrollerContainListView) mView.findViewById(R.id.lv_static);
        noCustomTv = (TextView) mView.findViewById(R.id.tv_no_custom);

        // 下拉框初始化
        refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
        // Only pull-down refresh is used; the footer is hidden and marked complete so load-more
        // never shows.
        refresh.setRefreshFooterShow(false);
        refresh.onFooterRefreshComplete();
        
        customLv.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            // Tapping a custom entry opens the editor with the whole entry list plus the tapped
            // index as `confID`. Result code 1 leads back to `onActivityResult`.
            @Override
            public void onClickFrontView(int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CdnChannelCacheActivity.class);
                intent.putExtra("channelID", domain.getId());
                intent.putParcelableArrayListExtra("cacheConf", (ArrayList) domain.getCacheconf());
                intent.putExtra("confID", position);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onClickBackView(int position) {
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }
        });
        
        // Swipe settings are applied after the listener so the list is fully set up before it is
        // returned for display.
        swapProSet();
        return mView;
    }
    
    /**
     * 侧滑动设定
     */
    private void swapProSet() {
        // The values for mode, left action and long-press behavior are passed to `SwipeListView`
        // as they stand; their meaning is defined by that widget.
        customLv.setSwipeMode(3); 
        customLv.setSwipeActionLeft(0); 
        // The left offset is taken from the window width with integer division first. For example,
        // a width of 1080 gives 1080/8 = 135, times 7 = 945, minus 15 = 930 pixels.
        customLv.setOffsetLeft(Utils.getWindowsWidth(getActivity()) / 8 * 7 - 15); 
        customLv.setAnimationTime(200);
        customLv.setSwipeOpenOnLongPress(true);
        customLv.setSwipeCloseOnLongPress(true);
        // Moving the list closes any open row, so a row stays open only while the list is still.
        customLv.setSwipeCloseAllItemsWhenMoveList(true);
    }
    
    /**
     * 渲染添加按钮
     */
    public void renderAddBtn() {
        // The add button on the host is shown only for the custom type and hidden for the other
        // types.
        if (domain.getCachetype().equals("custom")) {
            ((CdnChannelInfoActivity)getActivity()).channelCacheBtn.setVisibility(View.VISIBLE);
        } else {
            ((CdnChannelInfoActivity)getActivity()).channelCacheBtn.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup order matters here. The lookup lists must be filled before `renderView` reads them
        // for names, and both adapters must exist before `renderView` locks on them.
        super.onActivityCreated(savedInstanceState);

        initCacheType();
        initSubCacheType();
        
        initStaticList();
        initCustomList();
        
        // A page size of 1000 with paging disabled makes the pull view treat one reload as the
        // whole data set.
        refresh.PageSize = 1000;
        // 下拉框刷新事件
        refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
            @Override
            public void onRefresh(int pageIndex) {
                doRefresh();
            }
            
            @Override
            public void onLoadMore(int pageIndex) {
            }
        });
        // The first render uses the entity the host already holds; a network load happens only on
        // pull, after a result, or after an update.
        domain = ((CdnChannelInfoActivity)getActivity()).domain;
        renderView();
        
        // 添加自定义新策略
        ((CdnChannelInfoActivity)getActivity()).channelCacheBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For custom mode the current entries travel with the intent, but no `confID` is
                // set, which tells this request apart from an edit of a tapped row; other types
                // send only the channel id.
                Intent intent = new Intent();
                intent.setClass(getActivity(), CdnChannelCacheActivity.class);
                intent.putExtra("channelID", domain.getId());
                if (domain.getCachetype().equals("custom")) {
                    intent.putParcelableArrayListExtra("cacheConf", (ArrayList) domain.getCacheconf());
                }
                startActivityForResult(intent, 1);
            }
        });
    }
    
    /**
     * 渲染页面
     */
    private void renderView() {
        // Looks up the display name by matching the policy id against `cacheTypeList`; if no id
        // matches, `cacheTv` keeps its old text.
        for (Map<String, Object> item : cacheTypeList) {
            if (item.get("id").toString().equals(domain.getCachetype())) {
                cacheTv.setText(item.get("name").toString());
                break;
            }
        }
        // Static mode appends the entries to the static adapter. Adapters are only appended to
        // here, so `doRefresh` clears them before each reload to avoid duplicates.
        if (domain.getCachetype().equals("cacheStatic")) {
            ((CdnChannelInfoActivity)getActivity()).channelCacheBtn.setVisibility(View.GONE);
            noCustomTv.setVisibility(View.GONE);
            synchronized(dataStatic) {
                dataStatic.add(domain.getCacheconf());
                dataStatic.notifyDataSetChanged();
            }
        }
        // In custom mode the empty hint shows when the adapter has no entries after the append, so
        // a custom policy without rules still shows the hint.
        if (domain.getCachetype().equals("custom")) {
            synchronized(cacheRel) {
                dataCustom.add(domain.getCacheconf());
                dataCustom.notifyDataSetChanged();
                if (dataCustom.isEmpty()) {
                    noCustomTv.setVisibility(View.VISIBLE);
                } else {
                    noCustomTv.setVisibility(View.GONE);
                }
            }
        } else {
            noCustomTv.setVisibility(View.GONE);
        }
    }
    
    /**
     * 初始化缓存策略列表
     */
    private void initCacheType() {
        // Order matters: positions 0, 1 and 2 are used directly by the selection dialog and
        // `doUpdateCache`, meaning follow-origin, static and custom.
        Map<String, Object> flowOriginMap = new HashMap<String, Object>();
        flowOriginMap.put("name", "遵循源站");
        flowOriginMap.put("id", "followOrigin");
        cacheTypeList.add(flowOriginMap);
        
        Map<String, Object> staticMap = new HashMap<String, Object>();
        staticMap.put("name", "静态资源文件");
        staticMap.put("id", "cacheStatic");
        cacheTypeList.add(staticMap);
        
        Map<String, Object> customMap = new HashMap<String, Object>();
        customMap.put("name", "自定义");
        customMap.put("id", "custom");
        cacheTypeList.add(customMap);
    }
    
    /**
     * 初始化缓存子内容类型
     */
    private void initSubCacheType() {
        // Maps the `type` field of each `Cacheconf` to a label in both lists; an entry whose type
        // matches none of these ids keeps whatever text the row already had.
        Map<String, Object> cacheMap = new HashMap<String, Object>();
        cacheMap.put("name", "缓存");
        cacheMap.put("id", "cache");
        subCacheTypeList.add(cacheMap);
        
        Map<String, Object> noCachecMap = new HashMap<String, Object>();
        noCachecMap.put("name", "不缓存");
        noCachecMap.put("id", "noCache");
        subCacheTypeList.add(noCachecMap);
        
        Map<String, Object> indexCacheMap = new HashMap<String, Object>();
        indexCacheMap.put("name", "缓存首页");
        indexCacheMap.put("id", "cacheHome");
        subCacheTypeList.add(indexCacheMap);
    }
    
    /**
     * 设置静态文件资源视图
     */
    @SuppressWarnings("unchecked")
    private void initStaticList() {
        // Both lists use the same row layout, so the row fields set below exist in each.
        dataStatic = new V1Adapter<>(getActivity(),R.layout.item_cdn_channel_cache_list);
        dataStatic.bindTo(staticLv);
        dataStatic.bindListener(new V1Adapter.V1AdapterListener<DomainEntity.Cacheconf>(){
            @Override
            public void Item_Click(ViewHolder view, DomainEntity.Cacheconf src,
                    int position) {
                // Tapping a static row opens the editor with only the channel id, so the editor
                // gets no existing entries for this mode.
                Intent intent = new Intent();
                intent.setClass(getActivity(), CdnChannelCacheActivity.class);
                intent.putExtra("channelID", domain.getId());
                
                startActivityForResult(intent, 1);
            }

            @Override
            public void Item_View(ViewHolder view, DomainEntity.Cacheconf src,
                    int position) {
                // 设置缓存内容类型
                for (Map<String, Object> typeItem : subCacheTypeList) {
                    if (typeItem.get("id").toString().equals(src.getType())) {
                        view.setText(R.id.tv_sub_cache_type, typeItem.get("name").toString());
                        break;
                    }
                }
                // 设置序号
                if ((position + 1) < 10) {
                    view.setText(R.id.tv_count, "0" + (position + 1));
                } else {
                    view.setText(R.id.tv_count, String.valueOf(position + 1));
                }
                view.setText(R.id.tv_ttl, getCacheDesc(src));
            }
        });
    }
    
    /**
     * 设置自定义策略视图
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("unchecked")
    private void initCustomList() {
        // `V2Adapter` gives rows the `BaseView` holder that `Item_View` uses to find the delete
        // control.
        dataCustom = new V2Adapter<>(getActivity(),R.layout.item_cdn_channel_cache_list);
        dataCustom.bindTo(customLv);
        dataCustom.bindListener(new V2Adapter.V2AdapterListener<DomainEntity.Cacheconf>(){

            @Override
            public void Item_Click(BaseView view, DomainEntity.Cacheconf src,
                    int position) {
            }

            @Override
            public void Item_View(final BaseView view, final DomainEntity.Cacheconf src,
                    final int position) {
                // Links the row's view to its entry in the adapter's `viewBinding` each time the
                // row is bound, so a recycled view maps to the entry it now shows.
                dataCustom.viewBinding.set(view.CurrView, src);
                // 设置缓存内容类型
                for (Map<String, Object> typeItem : subCacheTypeList) {
                    if (typeItem.get("id").toString().equals(src.getType())) {
                        view.setText(R.id.tv_sub_cache_type, typeItem.get("name").toString());
                        break;
                    }
                }
                // 设置序号
                if ((position + 1)  < 10) {
                    view.setText(R.id.tv_count, "0" + (position + 1));
                } else {
                    view.setText(R.id.tv_count, String.valueOf(position + 1));
                }
                // 设置缓存时长
                view.setText(R.id.tv_ttl, getCacheDesc(src));

                // The listener is set again on every bind and captures this row's position, so
                // delete always targets the entry currently shown.
                view.get(R.id.rel_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operTip(position, true);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the cache-type row is registered with this listener, in `onCreateView`.
        switch (v.getId()) {
            case R.id.rel_cache:
                final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil
                        .createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
                dialog.setTitle(R.string.console_cdn_channel_detail_label_cache);
                dialog.setListviewAdapterNoIcon(cacheTypeList);
                // The dialog spans the window width at 3/7 of its height; for example, a height of
                // 1400 gives 1400*3/7 = 600.
                dialog.setLocationDialog(81, 0, 0, Utils.getWindowsWidth(getActivity()),
                        Utils.getWindowsHeight(getActivity()) * 3 / 7, 1.0F);
                dialog.getListView().setOnItemClickListener(
                        new android.widget.AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                // Each case follows `cacheTypeList` order. Picking the type
                                // already in force skips the confirm and makes no request.
                                switch (position) {
                                    case 0:
                                        if (!cacheTypeList.get(position).get("id").toString()
                                                .equals(domain.getCachetype())) {
                                            operTip(position, false);
                                        }
                                        break;
                                    // Re-picking the current static type just restores the static
                                    // layout locally: button hidden, list shown, hint hidden.
                                    case 1:
                                        if (!cacheTypeList.get(position).get("id").toString()
                                                .equals(domain.getCachetype())) {
                                            operTip(position, false);
                                        } else {
                                            ((CdnChannelInfoActivity)getActivity()).channelCacheBtn.setVisibility(View.GONE);
                                            staticLv.setVisibility(View.VISIBLE);
                                            noCustomTv.setVisibility(View.GONE);
                                            cacheTv.setText(cacheTypeList.get(position).get("name").toString());
                                        }
                                        break;
                                    // Custom is never sent to the server from here; it only
                                    // switches the layout to custom editing. The new type is saved
                                    // later when an entry is added.
                                    case 2:
                                        cacheTv.setText(cacheTypeList.get(position).get("name")
                                                .toString());
                                        staticLv.setVisibility(View.GONE);
                                        noCustomTv.setVisibility(View.GONE);
                                        ((CdnChannelInfoActivity)getActivity()).channelCacheBtn.setVisibility(View.VISIBLE);
                                        // The hint reappears when no custom entries are loaded,
                                        // for example after switching from another type.
                                        synchronized(dataCustom) {
                                            if (dataCustom.isEmpty()) {
                                                noCustomTv.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;
                                }
                                // Every pick closes the dialog, whether or not a confirm follows.
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                break;
        }
    }
    
    /**
     * 生成缓存描述
     */
    private String getCacheDesc(DomainEntity.Cacheconf cacheconf) {
        // Builds the TTL label from `ttl` plus a unit suffix for "d", "h" or "m"; for example, ttl
        // 7 with unit "d" gives the cache prefix, 7 and the day suffix. Any other unit gets no
        // suffix.
        StringBuffer buf = new StringBuffer();
        buf.append("缓存").append(cacheconf.getTtl());
        if (cacheconf.getUnit().equals("d")) {
            buf.append("天");
        }
        if (cacheconf.getUnit().equals("h")) {
            buf.append("小时");
        }
        if (cacheconf.getUnit().equals("m")) {
            buf.append("分钟");
        }
        return buf.toString();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the editor returns a code other than `RESULT_OK`, for example when it
        // finishes with the default canceled result.
        if (resultCode != Activity.RESULT_OK) {
            doRefresh();
        }
    }
    
    private void doRefresh() {
        // Offline, the pull spinner is stopped at once; the lists keep their current contents
        // because clearing happens only past this check.
        if (!Utils.isNetworkAvailable(getActivity(), true)) {
            refresh.setRefreshComplete();
            return;
        }
        // Both adapters are emptied before the request because `renderView` appends rather than
        // replaces.
        synchronized(dataCustom) {
            dataCustom.clear();
        }
        synchronized(dataStatic) {
            dataStatic.clear();
        }
        ((CdnChannelInfoActivity)getActivity()).showDialog("正在加载，请稍候");
        // If putting the token or id fails, the exception is only printed and the request still
        // goes out with what was added.
        final JSONObject param = new JSONObject();
        try {
            param.put("token", DalUtil.getToken(getActivity()));
            param.put("id", domain.getId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The request is tagged "channel_list"; the response is expected to wrap a list of domains
        // in a page result.
        HttpUtil.postWithTag(getActivity(), "https://api3.cdnvendor.example/API/cdn/domainList", param,
                "application/json", new HttpResponseHandler(
                        getActivity(), true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        Gson gson = new Gson();
                        Type type = new TypeToken<ResultPageEntity<List<DomainEntity>>>() {
                        }.getType();
                        ResultPageEntity<List<DomainEntity>> rs = gson.fromJson(
                                responseString, type);

                        Message msg = new Message();
                        // Server code 0 means failure with a message to show, and -1 means no
                        // record. Any other code takes the first domain in the list as this
                        // channel.
                        if (rs.getCode() == 0) {
                            msg.what = LOAD_FAIL;
                            msg.obj = rs.getMessage();
                        } else {
                            if (-1 == rs.getCode()) {
                                refresh.setRecordCount(0);
                                msg.what = LOAD_NO_DATA;
                            } else {
                                List<DomainEntity> entityList = rs.getData();
                                msg.obj = entityList.get(0);
                                msg.what = LOAD_SUCCESS;
                            }
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {

                        // Transport errors become `LOAD_FAIL` with a fixed network message, so
                        // `handler` shows them the same way as server errors.
                        Message msg = new Message();
                        msg.what = LOAD_FAIL;
                        msg.obj = "网络异常，请稍候再试";
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure and stops the pull spinner and the host's
                        // loading dialog in both cases.
                        refresh.setRefreshComplete();
                        ((CdnChannelInfoActivity)getActivity()).closeDialog();
                    }
                }, "channel_list");
    }
    
    /**
     * 添加消息确认
     */
    private void operTip(final int position, final boolean isDel) {
        // One dialog serves both actions. `isDel` picks the warning text, and the confirm callback
        // passes position and `isDel` on to `doUpdateCache`.
        final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
                .createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
        operDialog.setTitle("提示");
        if (!isDel) {
            operDialog.setContent("修改缓存策略之后原先的缓存策略将会丢失，是否继续？");
        } else {
            operDialog.setContent("确认删除该缓存策略么？");
        }
        // The confirm starts the update before closing the dialog; with no confirm, nothing is
        // sent.
        operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                doUpdateCache(position, isDel);
                operDialog.dismiss();
            }
        });
        operDialog.show();
    }
    
    /**
     * 更新缓存
     */
    private void doUpdateCache(int position, boolean isDel) {
        // Unlike `doRefresh`, this returns with no UI change when offline, and the host dialog is
        // never shown.
        if (!Utils.isNetworkAvailable(getActivity(), true)) {
            return;
        }
        ((CdnChannelInfoActivity)getActivity()).showDialog("正在保存,请稍等");
        // The body always carries token and id; the other fields depend on the action.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", DalUtil.getToken(getActivity()));
        param.put("id", domain.getId());
        if (isDel) {
            // Deleting works on a copy, so `domain` stays as loaded until the reload after success
            // replaces it.
            List<DomainEntity.Cacheconf> tmpConfList = new ArrayList<DomainEntity.Cacheconf>(domain.getCacheconf());
            tmpConfList.remove(position);
            // Each remaining entry is sent as its own JSON string inside a list, not as nested
            // objects; deleting the last entry sends an empty list with type custom.
            Gson gson = new GsonBuilder().create();
            List<String> cacheConfListStr = new ArrayList<String>();
            for (DomainEntity.Cacheconf confItem : tmpConfList) {
                String item = gson.toJson(confItem);
                cacheConfListStr.add(item);
            }
            param.put("cacheconf", cacheConfListStr);
            param.put("cachetype", "custom");
        } else {
            // The new type id comes from `cacheTypeList` by position. Position 0 sends no
            // `cacheconf`, and custom never reaches here from the dialog.
            param.put("cachetype", cacheTypeList.get(position).get("id").toString());
            switch (position) {
                case 1:
                    // Choosing static sends one default rule: cache the listed file extensions
                    // under "/" for 7 days with origin check 0.
                    DomainEntity.Cacheconf conf = new DomainEntity.Cacheconf();
                    conf.setUnit("d");
                    conf.setTtl(7);
                    conf.setPattern("html,htm,shtml,txt,js,css,jpg,jpeg,gif,png,bmp");
                    conf.setPath("/");
                    conf.setCheck_origin(0);
                    conf.setType("cache");
                    
                    Gson gson = new GsonBuilder().create();
                    List<String> cacheConfListStr = new ArrayList<String>();
                    String item = gson.toJson(conf);
                    cacheConfListStr.add(item);
                    param.put("cacheconf", cacheConfListStr);
                    break;
            }
        }
        HttpUtil.postBodyMap(getActivity(), "https://api3.cdnvendor.example/API/cdn/domainUpdate", param, "application/json", new HttpResponseHandler(getActivity(), true){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                
                Gson gson = new Gson();
                // Only the result code and message are read, so the payload type is left as a
                // wildcard.
                Type type = new TypeToken<ResultEntity<?>>(){}.getType();
                ResultEntity<?> rs = gson.fromJson(responseString, type);
                
                Message msg = new Message();
                // As with loading, code 0 is failure. Any other code counts as success and
                // triggers a reload through `handler`.
                if (rs.getCode() == 0) {
                    msg.what = UPDATE_FAIL;
                    msg.obj = rs.getMessage();
                } else {
                    msg.what = UPDATE_SUCCESS;
                    msg.obj = "更新成功";
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                Message msg = new Message();
                msg.what = UPDATE_FAIL;
                msg.obj = "网络异常，请稍候再试";
                handler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                // Only the host's loading dialog is closed here; the pull spinner was not started
                // for updates.
                super.onFinish();
                ((CdnChannelInfoActivity)getActivity()).closeDialog();
            }
            
        });
    }
}
