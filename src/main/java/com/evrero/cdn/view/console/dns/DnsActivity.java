/*
 * Shows the DNS domains for the stored token as a paged, pull-to-refresh list filtered by status,
 * and lets the user pick several rows to pause, open or delete together. bindList builds a fresh
 * adapter and starts doDnsList, which posts the token, page, page size and statusType and appends
 * the returned page; results and errors reach the UI as messages to handler. In edit mode,
 * allSelectFlag shows a checkbox on each row, and the operations grid sends one request per
 * checked id. operPending and operFailed let finishOper post a single OPER_FINISH once all of
 * those requests have ended. OPER_FINISH and a new filter reset to page 1 and call bindList again,
 * and some activity results also reload page 1 through bindList.
 */
package com.evrero.cdn.view.console.dns;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsDomainEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名管理-列表
 */
@SuppressLint("InflateParams") public class DnsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * statusRel (the filter row) is shown outside edit mode, and allRel and operRel (select-all
     * and operations) only inside it; btn_edit, btn_cancel and OPER_FINISH swap them.
     */
    private RelativeLayout statusRel, allRel, operRel;
    private Button cancelBtn, editBtn;
    private TextView statusTv, noDnsTv;
    private GridView operGv;
    private static final int LOAD_FAIL = -1; //加载失败
    /**
     * handler has no case for this value, so an empty server result shows nothing beyond the
     * noDnsTv placeholder.
     */
    private static final int LOAD_NO_DATA = 2; //加载无数据
    private static final int LOAD_NO_MORE = 3; //加载无更多数据
    private static final int OPER_FAIL = -10; //操作失败
    private static final int OPER_FINISH = 11; //操作完成
    private ScrollerContainListView dnsListGv;
    /**
     * Its PageIndex, PageSize and record count are the paging state doDnsList reads; the filter,
     * OPER_FINISH and activity-result reloads set PageIndex back to 1 before calling bindList.
     */
    PullToRefreshView refresh = null;
    /**
     * Replaced on every bindList call; the callbacks read this field, so they act on whichever
     * adapter is current when they run.
     */
    V1Adapter<DnsDomainEntity> data = null;
    /**
     * Sent as the status field of every list request.
     */
    private int statusType = 99; //域名状态类型
    private boolean allSelectFlag = false; //全选标识
    /**
     * Number of batch requests not yet finished; OperTip sets it to the id count and finishOper
     * counts it down.
     */
    private int operPending = 0;
    /**
     * Set by any refused or failed batch call and read by finishOper to pick the closing toast.
     */
    private boolean operFailed = false;
    /**
     * Rebuilt on each tap of an open row.
     */
    Intent detailIntent = null;

    /**
     * Both title buttons are handled in onClick: the left one closes the screen and the right one
     * opens the add screen.
     */
    @Override protected View getTopView() {
        View topView = inflater.inflate(R.layout.view_title_dns, null);
        __.get(topView, R.id.title_left_btn).setOnClickListener(this);
        __.get(topView, R.id.title_right_btn).setOnClickListener(this);
        return topView;
    }

    /**
     * The filter row, select-all row and both edit buttons register this activity as listener, so
     * onClick handles them by view id.
     */
    @Override protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_console_dns, null);
        statusRel = (RelativeLayout) __.get(centerView, R.id.rel_status);
        allRel = (RelativeLayout) __.get(centerView, R.id.rel_all);
        editBtn = (Button) __.get(centerView, R.id.btn_edit);
        cancelBtn = (Button) __.get(centerView, R.id.btn_cancel);
        operRel = (RelativeLayout) __.get(centerView, R.id.rel_oper);
        operGv = (GridView) __.get(centerView, R.id.gv_oper);
        statusRel.setOnClickListener(this);
        allRel.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        statusTv = (TextView) __.get(centerView, R.id.tv_status);
        noDnsTv = (TextView) __.get(centerView, R.id.tv_no_dns);
        dnsListGv = (ScrollerContainListView) __.get(centerView, R.id.dns_list);
        refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
        return centerView;
    }

    /**
     * initOper fills the grid before its listener is attached, and bindList starts the first page
     * load.
     */
    @Override protected void _OnInit() {
        super._OnInit();
        initOper();
        bindList();
        // Positions 0, 1 and 2 are pause, open and delete, the same mapping OperTip uses; other
        // positions do nothing.
        operGv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                switch(position){
                    case 0:
                    case 1:
                    case 2:
                        String dnsIDs = "";
                        // Only rows already loaded into the adapter are scanned; the flag read is
                        // the entity's is_checked, kept in step by each row's checkbox listener.
                        if(data != null && data.getList() != null && data.getList().size() > 0){
                            for(int i = 0; i < data.getList().size(); i++){
                                DnsDomainEntity item = data.get(i);
                                if(item.isIs_checked()){
                                    dnsIDs += item.getId() + ",";
                                }
                            }
                        }
                        // The trailing comma is cut before use, e.g. checked ids 5 and 9 build
                        // "5,9," and pass "5,9"; with nothing checked the string stays empty and
                        // no dialog appears.
                        if(!"".equals(dnsIDs)){
                            dnsIDs = dnsIDs.substring(0, dnsIDs.length() - 1);
                            OperTip(position, dnsIDs);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * HTTP callbacks report through these messages; only four what values are handled, so a
     * message left at what 0 by a successful list load is ignored.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler(){
        @Override public void handleMessage(Message msg){
            switch(msg.what){
                case LOAD_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case LOAD_NO_MORE:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case OPER_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                // Leaves edit mode like btn_cancel, then discards the list and reloads page 1
                // under the current filter; dns_list requests are cancelled first so a list
                // response still in flight cannot append into the new adapter.
                case OPER_FINISH:
                    cancelBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.VISIBLE);
                    allRel.setVisibility(View.GONE);
                    statusRel.setVisibility(View.VISIBLE);
                    operRel.setVisibility(View.GONE);
                    allSelectFlag = false;
                    refresh.setRefreshHeadShow(true);
                    refresh.setRefreshFooterShow(true);
                    UtilHelper.MessageShow(msg.obj.toString());
                    HttpUtil.getClient().cancelRequestsByTAG("dns_list", false);
                    data.clear();
                    refresh.PageIndex = 1;
                    refresh.setRecordCount(1);
                    bindList();
                    break;
            }
        }
    };

    /**
     * 初始化操作
     */
    private void initOper(){
        // Empty entries are skipped, so grid positions count only the non-empty strings and
        // positions 0 to 2 in the click listener mean the first three of them.
        String[] operData = getResources().getStringArray(R.array.console_dns_oper_arr);
        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
        for(String str : operData){
            Map<String, String> map = new HashMap<String, String>();
            if(!TextUtils.isEmpty(str)){
                map.put("listview_item_name", str);
                listItems.add(map);
            }
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(CurrContext, listItems, R.layout.listview_item2,
                new String[]{"listview_item_name"}, new int[]{R.id.listview_item_name});
        operGv.setAdapter(simpleAdapter);
    }

    /**
     * 绑定列表
     */
    private void bindList(){
        // A new adapter is created and bound on each call, so rows and checked flags from the
        // previous list are dropped.
        data = new V1Adapter<>(CurrContext, R.layout.item_instance_list);
        data.bindTo(dnsListGv);
        data.bindListener(new V1Adapter.V1AdapterListener<DnsDomainEntity>(){
            @Override public void Item_Click(ViewHolder view, DnsDomainEntity src, int position){
            }

            // Called per visible row with a possibly recycled holder, so every part of the row is
            // reset from src here.
            @Override public void Item_View(final ViewHolder view, final DnsDomainEntity src, final int position){
                data.viewBinding.set(view.convertView, src);
                //处理选中样式
                if(allSelectFlag){
                    view.get(R.id.check_select).setVisibility(View.VISIBLE);
                } else{
                    view.get(R.id.check_select).setVisibility(View.GONE);
                }
                //处理选中值
                ((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
                if(src.isIs_checked()){
                    ((CheckBox) view.get(R.id.check_select)).setChecked(true);
                } else{
                    ((CheckBox) view.get(R.id.check_select)).setChecked(false);
                }
                //状态
                if(src.getStatus() != 2){
                    //开启
                    view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_open);
                } else{
                    //暂停
                    view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_close);
                }
                // The status value indexes console_dns_status_arr directly, the same array the
                // filter dialog lists, so it must be a valid index into it.
                view.setText(R.id.tv_status, getResources().getStringArray(R.array.console_dns_status_arr)[src.getStatus()]);
                //域名
                view.setText(R.id.tv_instance_name, src.getName());
                //选择事件
                ((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                        src.setIs_checked(isChecked);
                    }
                });
                //内容点击事件
                ((RelativeLayout) view.get(R.id.rel_instance)).setOnClickListener(new View.OnClickListener(){
                    @Override public void onClick(View v){
                        // In edit mode a tap anywhere on the row toggles the entity; setChecked
                        // then fires the listener above, which writes the same value again.
                        if(allSelectFlag){
                            src.setIs_checked(!src.isIs_checked());
                            ((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
                            data.edit(position, src);
                        } else{
                            // Paused rows open nothing; open rows pass the entity as the "dns"
                            // extra with request code 1, the same code the add screen uses.
                            if(src.getStatus() != 2){
                                //开启
                                detailIntent = new Intent();
                                detailIntent.setClass(CurrContext, DnsDetailActivity.class);
                                detailIntent.putExtra("dns", src);
                                startActivityForResult(detailIntent, 1);
                            }
                        }
                    }
                });
            }
        });
        // Each list request asks for 15 rows.
        refresh.PageSize = 15;
        refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent(){
            // A pull clears the rows and refetches; both callbacks ignore their pageIndex argument
            // and doDnsList reads refresh.PageIndex instead.
            @Override public void onRefresh(int pageIndex){
                data.clear();
                doDnsList();
            }

            @Override public void onLoadMore(int pageIndex){
                doDnsList();
            }
        });
        // Every bindList call fetches immediately.
        doDnsList();
    }

    /**
     * 获取域名列表
     */
    private void doDnsList(){
        // Without a network, nothing is sent and only the refresh indicator is stopped.
        if(Utils.isNetworkAvailable(CurrContext, true)){
            showDialog("正在获取域名列表，请稍候");
            JSONObject param = new JSONObject();
            try{
                param.put("token", DalUtil.getToken(CurrContext));
                param.put("page", refresh.PageIndex);
                param.put("limit", refresh.PageSize);
                param.put("status", statusType);
            } catch(JSONException e){
                e.printStackTrace();
            }
            String url = "https://api.example/API/dns/domainList";
            // The "dns_list" tag lets the filter dialog and OPER_FINISH cancel this request.
            postWithTag(CurrContext, url, param, "application/json", new HttpResponseHandler(CurrContext, true){
                @Override public void onSuccess(int statusCode, Header[] aClass, String s){
                    super.onSuccess(statusCode, aClass, s);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultPageEntity<List<DnsDomainEntity>>>(){}.getType();
                    ResultPageEntity<List<DnsDomainEntity>> rs = gson.fromJson(s, type);
                    Message msg = new Message();
                    // Code 0 is a refusal whose message is toasted, and -1 means no records; any
                    // other code is handled as a page of data.
                    if(rs.getCode() == 0){
                        msg.what = LOAD_FAIL;
                        msg.obj = rs.getMessage();
                    } else if(-1 == rs.getCode()){
                        refresh.setRecordCount(0);
                        msg.what = LOAD_NO_DATA;
                    } else if(refresh.PageIndex != 1 && refresh.isPageLast()){
                        msg.what = LOAD_NO_MORE;
                        msg.obj = "亲,没数据啦";
                    } else{
                        // The total arrives as a string, e.g. "37" sets the record count to 37; a
                        // missing total counts as 0.
                        if(rs.getTotal() != null){
                            refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
                        } else{
                            refresh.setRecordCount(0);
                        }
                        List<DnsDomainEntity> entityList = rs.getData();
                        data.add(entityList);
                        data.notifyDataSetChanged();
                    }
                    // Sent on every branch; on the data branch what stays 0, which handler
                    // ignores.
                    handler.sendMessage(msg);
                    // The placeholder is updated only after a successful response; a failed call
                    // leaves it as it was.
                    if(data.isEmpty()){
                        noDnsTv.setVisibility(View.VISIBLE);
                    } else{
                        noDnsTv.setVisibility(View.GONE);
                    }
                }

                @Override public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable){
                    Message msg = new Message();
                    msg.what = LOAD_FAIL;
                    msg.obj = "网络异常，请稍候再试";
                    handler.sendMessage(msg);
                }

                // Runs after success or failure, so the refresh spinner and loading dialog always
                // close.
                @Override public void onFinish(){
                    refresh.setRefreshComplete();
                    closeDialog();
                }
            }, "dns_list");
        } else {
            refresh.setRefreshComplete();
        }
    }

    /**
     * 暂停或开启域名
     */
    private void doDnsStatus(String id, int status){
        // Changes one domain: OperTip sends 2 to pause and 1 to open. It is not tagged, so the
        // dns_list cancel does not stop it.
        JSONObject param = new JSONObject();
        try{
            param.put("token", DalUtil.getToken(CurrContext));
            param.put("id", id);
            param.put("status", status);
        } catch(JSONException e){
            e.printStackTrace();
        }
        String url = "https://api.example/API/dns/domainStatus";
        HttpUtil.post(CurrContext, url, param, "application/json", new HttpResponseHandler(CurrContext, true){
            @Override public void onSuccess(int statusCode, Header[] aClass, String s){
                super.onSuccess(statusCode, aClass, s);
                Gson gson = new Gson();
                ResultEntity rs = gson.fromJson(s, ResultEntity.class);
                // A refusal marks the batch as failed and toasts the server message at once; any
                // other code counts as done.
                if(rs.getCode() == 0){
                    operFailed = true;
                    Message msg = new Message();
                    msg.what = OPER_FAIL;
                    msg.obj = rs.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override public void onFailure(int statusCode, Header[] aClass, String s, Throwable throwable){
                operFailed = true;
            }

            // Each call is counted down here, for success and failure alike.
            @Override public void onFinish(){
                finishOper();
            }
        });
    }

    /**
     * 删除域名
     */
    private void doDnsDel(String id){
        // Deletes one domain, with the same refusal, failure and count-down handling as
        // doDnsStatus.
        JSONObject param = new JSONObject();
        try{
            param.put("token", DalUtil.getToken(CurrContext));
            param.put("id", id);
        } catch(JSONException e){
            e.printStackTrace();
        }
        String url = "https://api.example/API/dns/domainDelete";
        HttpUtil.post(CurrContext, url, param, "application/json", new HttpResponseHandler(CurrContext, true){
            @Override public void onSuccess(int statusCode, Header[] aClass, String s){
                super.onSuccess(statusCode, aClass, s);
                Gson gson = new Gson();
                ResultEntity rs = gson.fromJson(s, ResultEntity.class);
                if(rs.getCode() == 0){
                    operFailed = true;
                    Message msg = new Message();
                    msg.what = OPER_FAIL;
                    msg.obj = rs.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override public void onFailure(int statusCode, Header[] aClass, String s, Throwable throwable){
                operFailed = true;
            }

            @Override public void onFinish(){
                finishOper();
            }
        });
    }

    /**
     * Only the last call of a batch posts OPER_FINISH, e.g. with three ids the counter goes 3 to 2
     * and 2 to 1 and returns, then 1 to 0 and posts.
     */
    private void finishOper(){
        if(--operPending > 0){
            return;
        }
        Message msg = new Message();
        msg.what = OPER_FINISH;
        // Any refusal or failure in the batch gives the network message here, even when the server
        // answered with a refusal.
        msg.obj = operFailed ? "网络异常，请稍候再试" : "操作完成";
        handler.sendMessage(msg);
    }

    /**
     * 操作提醒
     */
    private void OperTip(final int position, final String dnsIDs){
        // The dialog text is picked by the grid position; the confirm button is passed an empty
        // label.
        final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
        operDialog.setTitle("提示");
        switch(position){
            case 0:
                operDialog.setContent("确认将选中域名暂停？");
                break;
            case 1:
                operDialog.setContent("确认将选中域名开启？");
                break;
            case 2:
                operDialog.setContent("确认将选中域名删除？");
                break;
        }
        operDialog.setPositiveButton("", new CloudDialog.DialogCallback(){
            @Override public void perform(){
                // Without a network the dialog stays open and nothing is sent.
                if(Utils.isNetworkAvailable(CurrContext, true)){
                    // One request is sent per id, all at once, without waiting for earlier ones.
                    // The finish message is posted once every status or delete call has answered.
                    // A refusal (code 0) also shows its own OPER_FAIL toast.
                    String[] idArr = dnsIDs.split(",");
                    // Set before the loops so finishOper counts down from the full batch size,
                    // e.g. "5,9" gives 2.
                    operPending = idArr.length;
                    // Cleared so a failure in an earlier batch does not change this batch's
                    // closing toast.
                    operFailed = false;
                    switch(position){
                        case 0:
                            //暂停域名
                            showDialog("正在暂停，请稍候");
                            for(String id : idArr){
                                doDnsStatus(id, 2);
                            }
                            break;
                        case 1:
                            //开启域名
                            showDialog("正在开启，请稍候");
                            for(String id : idArr){
                                doDnsStatus(id, 1);
                            }
                            break;
                        case 2:
                            //删除域名
                            showDialog("正在删除，请稍候");
                            for(String id : idArr){
                                doDnsDel(id);
                            }
                            break;
                    }
                    operDialog.dismiss();
                }
            }
        });
        //显示操作提示框
        operDialog.show();
    }

    @Override public void onClick(View v){
        switch(v.getId()){
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                Intent addIntent = new Intent();
                addIntent.setClass(CurrContext, DnsAddOrEditActivity.class);
                startActivityForResult(addIntent, 1);
                break;
            case R.id.rel_status:
                // A bottom sheet the full window width and 3/7 of the window height lists the same
                // status array the rows use.
                final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog)
                        DialogUtil.createDialog(CurrContext, DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
                dialog.setTitle(R.string.console_dns_status_cat);
                dialog.setListviewAdapter(getResources().getStringArray(R.array.console_dns_status_arr));
                dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils.getWindowsWidth(this), Utils.getWindowsHeight(this) * 3 / 7, 1f);
                dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                        switch(position){
                            // Filter positions map to the status parameter as 0 -> 99 (all), 1 ->
                            // 1 (open) and 2 -> 2 (paused), the same values as the rows. Any other
                            // position keeps the previous statusType but still reloads.
                            case 0:
                                statusType = 99;
                                break;
                            case 1:
                            case 2:
                                statusType = position;
                                break;
                        }
                        // The label shown is the array entry at the chosen position.
                        statusTv.setText(getResources().getStringArray(R.array.console_dns_status_arr)[position]);
                        // Cancelling first keeps a response for the old filter from appending into
                        // the adapter that bindList is about to create.
                        HttpUtil.getClient().cancelRequestsByTAG("dns_list", false);
                        data.clear();
                        refresh.PageIndex = 1;
                        refresh.setRecordCount(1);
                        bindList();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.btn_edit:
                // Pull to refresh and load more are turned off while selecting, so the loaded rows
                // stay fixed; notifying the adapter redraws rows with checkboxes.
                editBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                statusRel.setVisibility(View.GONE);
                allRel.setVisibility(View.VISIBLE);
                operRel.setVisibility(View.VISIBLE);
                allSelectFlag = true;
                data.notifyDataSetChanged();
                refresh.setRefreshHeadShow(false);
                refresh.setRefreshFooterShow(false);
                break;
            case R.id.btn_cancel:
                // Leaving edit mode unchecks every loaded row and redraws them without checkboxes.
                cancelBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.VISIBLE);
                allRel.setVisibility(View.GONE);
                statusRel.setVisibility(View.VISIBLE);
                operRel.setVisibility(View.GONE);
                allSelectFlag = false;
                if(data != null && data.getList() != null && data.getList().size() > 0){
                    for(int i = 0; i < data.getList().size(); i++){
                        DnsDomainEntity item = data.get(i);
                        item.setIs_checked(false);
                        data.edit(i, item);
                    }
                }
                data.notifyDataSetChanged();
                refresh.setRefreshHeadShow(true);
                refresh.setRefreshFooterShow(true);
                break;
            case R.id.rel_all:
                // Only loaded rows are marked; since paging is off in edit mode, these are all the
                // rows that can be selected.
                if(data != null && data.getList() != null && data.getList().size() > 0){
                    for(int i = 0; i < data.getList().size(); i++){
                        DnsDomainEntity item = data.get(i);
                        item.setIs_checked(true);
                        data.edit(i, item);
                    }
                }
                data.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Here data is the returned Intent, which shadows the adapter field. The list reloads from
     * page 1 only when the result code is not RESULT_OK and an intent came back. requestCode is
     * not checked, since both the add and detail screens use 1.
     */
    @Override protected void _OnActivityResult(int requestCode, int resultCode, Intent data){
        if(Activity.RESULT_OK != resultCode && data != null){
            refresh.PageIndex = 1;
            bindList();
        }
    }
}
