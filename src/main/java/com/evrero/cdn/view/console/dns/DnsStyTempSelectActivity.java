/*
 * Shows a paged list of DNS templates fetched from a remote endpoint and hands the one the user
 * picks back to the calling screen. getTopView and getCenterView inflate the layouts and cache the
 * widgets. _OnInit then calls bindList, which wires the adapter and the pull-to-refresh control
 * and loads the first page. Each load posts the token, page index and page size. A successful
 * reply appends rows and updates the record count, while failures and the end of the list reach
 * the handler as toast messages.
 */
package com.evrero.cdn.view.console.dns;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsTempEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DnsStyTempSelectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected View getTopView() {
        View view = inflater.inflate(R.layout.view_title_sty_temp_select,
                null);
        // Both title buttons go to onClick at the bottom, which tells them apart by view id.
        __.get(view, R.id.title_left_btn).setOnClickListener(this);
        __.get(view, R.id.title_right_btn).setOnClickListener(this);
        return view;
    }

    private TextView noTempTv;

    private ScrollerContainListView tempListGv;
    @Override
    protected View getCenterView() {
        View view = inflater
                .inflate(R.layout.activity_dns_sty_add_temp_select, null);
        noTempTv = (TextView) __.get(view,R.id.tv_no_temp);
        tempListGv = (ScrollerContainListView) __.get(view,
                R.id.temp_list);
        // bindList and doGetRecordlList dereference tempListGv, refresh and noTempTv, so these
        // assignments must happen before _OnInit calls bindList.
        refresh = (PullToRefreshView) __.get(view, R.id.pullToRefreshView1);
        return view;
    }

    PullToRefreshView refresh = null;
    V1Adapter<DnsTempEntity> data = null;

    /**
     * The handler shows msg.obj only for LOAD_FAIL and LOAD_NO_MORE. LOAD_NO_DATA has no case and
     * shows nothing; the empty label set after each reply covers that situation.
     */
    private static final int LOAD_FAIL = -1;
    private static final int LOAD_NO_DATA = 2;
    private static final int LOAD_NO_MORE = 3;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case LOAD_FAIL:
                    // msg.obj cannot be null here, because every sender of these two codes sets a
                    // String.
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case LOAD_NO_MORE:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
            }
        };
    };

    @Override
    protected void _OnInit() {
        super._OnInit();
        bindList();
    }

    public void bindList() {
        data = new V1Adapter<DnsTempEntity>(CurrContext,
                R.layout.item_sty_record_select_list);
        data.bindTo(tempListGv);
        data.bindListener(new V1Adapter.V1AdapterListener<DnsTempEntity>() {

            @Override
            public void Item_Click(ViewHolder view, DnsTempEntity src,
                                   int position) {

            }

            @Override
            public void Item_View(ViewHolder view, final DnsTempEntity src,
                                  int position) {
                view.setText(R.id.tv_record_name, src.getName());
                view.get(R.id.tv_oper).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This local Intent shadows the adapter field named data inside the
                        // listener.
                        Intent data = new Intent();
                        data.putExtra("tid",src.getId());
                        data.putExtra("temp",src.getName());
                        // Result code 11 carries the template id and name. The right title button
                        // sends the same code with id 0 and an empty name, so the caller can only
                        // tell them apart by those values.
                        setResult(11,data);
                        finish();
                    }
                });
            }
        });
        // PageSize is sent as the request's limit and PageIndex as its page.
        refresh.PageSize = 15;
        refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
            @Override
            public void onRefresh(int pageIndex) {
                // Refresh empties the adapter so the reloaded first page replaces the old rows.
                // Load more keeps the existing rows and appends to them.
                data.clear();
                doGetRecordlList();
            }
            @Override
            public void onLoadMore(int pageIndex) {
                doGetRecordlList();
            }
        });
        doGetRecordlList();
    }

    private void doGetRecordlList() {
        // When offline, no request or dialog is started; the refresh spinner is only stopped.
        if (Utils.isNetworkAvailable(CurrContext, true)) {
            showDialog("正在获取模版列表，请稍候");
            JSONObject param = new JSONObject();
            try {
                param.put("token", DalUtil.getToken(CurrContext));
                param.put("page", refresh.PageIndex);
                param.put("limit", refresh.PageSize);
            } catch (JSONException e1) {
                // A JSONException is only logged, and the request is still sent with whatever
                // fields were added.
                e1.printStackTrace();
            }
            HttpUtil.postWithTag(CurrContext, "https://api3.cdnservice.example/API/dns/tempList", param,
                    "application/json",
                    new HttpResponseHandler(CurrContext, true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String response) {
                            super.onSuccess(statusCode, headers, response);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResultPageEntity<List<DnsTempEntity>>>() {
                            }.getType();
                            ResultPageEntity rs = gson.fromJson(response, type);
                            Message msg = new Message();
                            // Branches are tested in order. Code 0 is a failure that carries the
                            // server message. Code -1 resets the count and means no data. A later
                            // page reported as the last one gives a toast and adds no rows.
                            // Anything else appends the page. For example, code 1 with total "32"
                            // on page 1 sets the count to 32 and appends the returned rows.
                            if (rs.getCode() == 0) {
                                msg.what = LOAD_FAIL;
                                msg.obj = rs.getMessage();
                            } else if (-1 == rs.getCode()) {
                                refresh.setRecordCount(0);
                                msg.what = LOAD_NO_DATA;
                            } else if (refresh.PageIndex !=1 && refresh.isPageLast()) {
                                msg.what = LOAD_NO_MORE;
                                msg.obj = "亲,没数据啦";
                            } else {
                                if(rs.getTotal()!=null) {
                                    // A total that is not a number makes parseInt throw inside the
                                    // callback. A null total is treated as 0.
                                    refresh.setRecordCount(Integer.
                                            parseInt(rs.getTotal()));
                                }else{
                                    refresh.setRecordCount(0);
                                }
                                List<DnsTempEntity> entityList =
                                        (List<DnsTempEntity>) rs.getData();
                                data.add(entityList);
                                data.notifyDataSetChanged();
                            }
                            // A message is sent in every branch. In the append branch what stays
                            // 0, which matches no case, so nothing is shown.
                            handler.sendMessage(msg);
                            // The empty label depends on everything the adapter holds, not just
                            // this page, so an empty later page keeps it hidden.
                            if(data.isEmpty()){
                                noTempTv.setVisibility(View.VISIBLE);
                            }else{
                                noTempTv.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String response, Throwable throwable) {
                            Message msg = new Message();
                            msg.what = LOAD_FAIL;
                            msg.obj = "网络异常，请稍候再试";
                            handler.sendMessage(msg);
                        }
                        @Override
                        public void onFinish() {
                            // This runs after both success and failure, so the dialog and the
                            // spinner are cleared either way.
                            refresh.setRefreshComplete();
                            closeDialog();
                        }
                    }, "record_list");
        } else {
            refresh.setRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                Intent data = new Intent();
                // Id 0 with an empty name tells the caller that no template was selected.
                data.putExtra("tid",0);
                data.putExtra("temp","");
                setResult(11,data);
                finish();
                break;
        }
    }
}
