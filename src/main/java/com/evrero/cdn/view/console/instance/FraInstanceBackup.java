/*
 * Lists the backups of one cloud instance in pages and lets the user add, annotate, restore and
 * delete them; the host activity must be an InstanceInfoActivity, since the code casts to it
 * throughout. onActivityCreated looks up the views, wires the host's title backup button to open
 * InstanceBackupAddActivity, and calls bindList, which builds the adapter and pull-to-refresh
 * events and loads the first page through doGetBackupList. Each row's operation button opens
 * showOperDialog, which leads through a remark or confirm dialog to doUpdateBackup,
 * doBackupRestore or doBackupDel. Every network reply is parsed with Gson and applied to the
 * adapter in the callback itself, while toasts go through the shared handler keyed by the message
 * codes below. A successful operation also sets the host's isNeedRefresh flag.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceBackupEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint suppression covers initView, which inflates the layout with a null root.
 */
@SuppressLint("InflateParams")
public class FraInstanceBackup extends BaseFragmentV3 {

    /**
     * Codes carried in Message.what to the handler; LOAD_NO_DATA has no case there, so it falls to
     * default and shows nothing.
     */
    private static final int LOAD_FAIL = -1;
    private static final int LOAD_NO_DATA = 2;
    private static final int LOAD_NO_MORE = 3;
    private static final int OPER_FAIL = -10;
    private static final int OPER_SUCCESS = 10;

    private TextView noBackupTv;
    private ScrollerContainListView backupListGv;
    /**
     * Root view from initView; onActivityCreated looks every child view up in it, so it must
     * already be inflated by then.
     */
    View mView = null;
    PullToRefreshView refresh = null;
    /**
     * Replaced with a fresh adapter on each bindList call, so callbacks always work on the current
     * list.
     */
    V1Adapter<InstanceBackupEntity> data = null;

    @Override
    protected View initView() {
        // Null root means the layout's own root parameters are not applied against a parent.
        mView = inflaterBase.inflate(R.layout.fra_instance_backup, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noBackupTv = (TextView) mView.findViewById(R.id.tv_no_backup);
        backupListGv = (ScrollerContainListView) mView
                .findViewById(R.id.backup_list);
        refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
        ((InstanceInfoActivity) getActivity()).titleBackupBtn
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Request code 1 is passed, but onActivityResult decides on the result
                        // code alone and never checks it.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                InstanceBackupAddActivity.class);
                        // The add screen receives the instance id under the key "iID", taken from
                        // the host activity's instance.
                        intent.putExtra("iID",
                                ((InstanceInfoActivity) (getActivity()))
                                        .instance.getId());
                        startActivityForResult(intent, 1);
                    }
                });
        // Must run after the views above are found, since bindList binds the adapter to
        // backupListGv and uses refresh.
        bindList();

    }

    /**
     * Builds a new adapter, binds it to the list, sets the row renderer and refresh events, then
     * loads the page at refresh.PageIndex. Called from onActivityCreated and again from
     * onActivityResult, which resets the page index first.
     */
    private void bindList() {
        data = new V1Adapter<InstanceBackupEntity>(getActivity(),
                R.layout.item_instance_backup_list);
        data.bindTo(backupListGv);
        data.bindListener(new V1Adapter.V1AdapterListener<InstanceBackupEntity>() {
            @Override
            public void Item_View(final ViewHolder view,
                                  final InstanceBackupEntity src, final int position) {
                // Attaches the entity to the row view through the adapter's view binding before
                // the fields are filled in.
                data.viewBinding.set(view.convertView, src);
                view.setText(R.id.tv_id, src.getBackup_id());
                // Type 1 gets the shorter system-only label at 14sp; any other type gets the
                // longer system-and-data label at 12sp, which keeps it within the same cell.
                if (src.getBackup_type() == 1) {
                    view.setText(R.id.tv_type, "系统备份");
                    ((TextView) view.get(R.id.tv_type)).setTextSize(14);
                } else {
                    view.setText(R.id.tv_type, "系统与数据备份");
                    ((TextView) view.get(R.id.tv_type)).setTextSize(12);
                }
                // Status 2 shows failed with 0%, status 0 shows in progress with the server's own
                // progress string, and every other value, unknown ones included, is shown as
                // success with 100%.
                if (src.getStatus() == 2) {// 备份失败
                    view.setText(
                            R.id.tv_status,
                            getResources().getString(
                                    R.string.console_instance_backup_fail));
                    view.get(R.id.tv_status).setBackgroundResource(
                            R.drawable.console_instance_backup_status_fail);
                    view.setText(R.id.tv_progess, "0%");
                } else if (src.getStatus() == 0) {// 备份中
                    view.setText(
                            R.id.tv_status,
                            getResources().getString(
                                    R.string.console_instance_backup_ing));
                    view.setText(R.id.tv_progess, src.getProgress());
                    view.get(R.id.tv_status).setBackgroundResource(
                            R.drawable.console_instance_backup_status_ing);
                } else {
                    view.setText(
                            R.id.tv_status,
                            getResources().getString(
                                    R.string.console_instance_backup_success));
                    view.setText(R.id.tv_progess, "100%");
                    view.get(R.id.tv_status).setBackgroundResource(
                            R.drawable.console_instance_backup_status_success);
                }
                // The size value is printed as-is with a "G" suffix; no unit conversion happens
                // here.
                view.setText(R.id.tv_size, src.getValue() + "G");
                view.setText(R.id.tv_create, src.getCreatetime_ago());
                // Set on every bind because row views are reused; the closure captures this row's
                // entity and position so the dialog acts on the right item.
                view.get(R.id.iv_oper).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOperDialog(src, position);
                            }
                        });
            }

            // Row taps do nothing; all actions start from the iv_oper button.
            @Override
            public void Item_Click(ViewHolder view,
                                   final InstanceBackupEntity src, final int position) {
            }
        });
        // Sent to the server as the "limit" field, so each load asks for 15 backups.
        refresh.PageSize = 15;
        refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
            @Override
            public void onRefresh(int pageIndex) {
                // A pull-down clears the adapter before fetching, so the reply replaces the list,
                // while load-more leaves it and the reply is appended.
                data.clear();
                doGetBackupList();
            }

            @Override
            public void onLoadMore(int pageIndex) {
                doGetBackupList();
            }
        });
        doGetBackupList();
    }

    /**
     * Only shows toasts for the message codes; on OPER_SUCCESS it also flags the host to refresh.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPER_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case OPER_SUCCESS:
                    // The fragment may be detached by the time the message is handled, so the host
                    // is only touched when still attached.
                    if (getActivity() != null) {
                        ((InstanceInfoActivity) getActivity()).isNeedRefresh = true;// 待操作成功，所在页面才主动更新
                    }
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case LOAD_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                case LOAD_NO_MORE:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
                // LOAD_NO_DATA lands here; the empty label set in the success callback is the only
                // feedback in that case.
                default:
                    break;
            }
        }
    };

    /**
     * 分页加载备份列表
     */
    public void doGetBackupList() {
        // Without a network only the refresh spinner is stopped; no request is sent.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            JSONObject param = new JSONObject();
            // A JSONException is only printed, and the request still goes out with whatever fields
            // were put before it.
            try {
                param.put("token", DalUtil.getToken(getActivity()));
                // The page number comes from PullToRefreshView, which owns the paging state; this
                // method only reads it.
                param.put("page", refresh.PageIndex);
                param.put("limit", refresh.PageSize);
                param.put("iid", ((InstanceInfoActivity) getActivity())
                        .instance.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uses the inherited post, which takes the host activity, unlike the operation
            // methods, which call HttpUtil.post directly.
            post((InstanceInfoActivity) getActivity(), "https://api.cdn-console.example/API/instance/backupList",
                    param, "application/json", new HttpResponseHandler(
                            getActivity(), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] aheader,
                                              String s) {
                            super.onSuccess(statusCode, aheader, s);
                            Gson gson = new Gson();
                            // A TypeToken keeps the nested generic type, so Gson builds
                            // InstanceBackupEntity objects instead of untyped maps.
                            Type type = new TypeToken<ResultPageEntity<List<InstanceBackupEntity>>>() {}
                                    .getType();
                            ResultPageEntity<List<InstanceBackupEntity>> rs = gson
                                    .fromJson(s, type);
                            Message msg = new Message();
                            // Reply codes: 0 is a failure whose message is toasted, -1 means no
                            // more rows, and any other code carries data. Example: -1 on page 1
                            // sets the record count to 0 and sends LOAD_NO_DATA with no toast; -1
                            // on page 3 sends LOAD_NO_MORE with a no-more-data toast.
                            if (rs.getCode() == 0) {
                                msg.what = LOAD_FAIL;
                                msg.obj = rs.getMessage();
                                handler.sendMessage(msg);
                            } else {
                                if (-1 == rs.getCode()) {// 无更多数据
                                    if (refresh.PageIndex != 1) {
                                        msg.what = LOAD_NO_MORE;
                                        msg.obj = "亲,没数据啦";
                                    } else {
                                        refresh.setRecordCount(0);
                                        msg.what = LOAD_NO_DATA;
                                    }
                                    handler.sendMessage(msg);
                                } else {
                                    // Total arrives as a string; a non-numeric value makes
                                    // parseInt throw NumberFormatException.
                                    refresh.setRecordCount(Integer.parseInt(rs
                                            .getTotal()));
                                    List<InstanceBackupEntity> entityList = rs
                                            .getData();
                                    // Appended, not replaced; a pull-down has already cleared the
                                    // adapter in onRefresh.
                                    data.add(entityList);
                                    data.notifyDataSetChanged();
                                }
                            }
                            // Runs after every parsed reply, failures included, so the empty label
                            // follows whatever the adapter now holds.
                            if (data.isEmpty()) {
                                noBackupTv.setVisibility(View.VISIBLE);
                            } else {
                                noBackupTv.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] aheader,
                                              String s, Throwable throwable) {
                            // Transport failures reuse LOAD_FAIL with a fixed network-error text.
                            Message msg = new Message();
                            msg.what = LOAD_FAIL;
                            msg.obj = "网络异常，请稍候再试";
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFinish() {
                            // Stops the pull-to-refresh spinner and closes the host's progress
                            // dialog; the close is skipped if the fragment is no longer attached.
                            refresh.setRefreshComplete();
                            if (getActivity() != null) {
                                ((InstanceInfoActivity) getActivity())
                                        .closeDialog();
                            }
                        }
                    });
        } else {
            // Ends the spinner that a pull or load-more gesture started, even though no request
            // was made.
            refresh.setRefreshComplete();
        }
    }

    /**
     * Opens a bottom sheet as wide as the window and 3/7 of its height, e.g. 1400 px tall gives
     * 1400*3/7 = 600 px. Options 0, 1 and 2 map to edit note, restore and delete.
     */
    private void showOperDialog(final InstanceBackupEntity item, final int pos) {
        final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil
                .createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
        dialog.setTitle("选择操作");
        dialog.setListviewAdapter(new String[]{"编辑", "还原", "删除"});
        dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0,
                Utils.getWindowsWidth(getActivity()),
                Utils.getWindowsHeight(getActivity()) * 3 / 7, 1.0f);
        dialog.getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        switch (position) {
                            case 0:
                                showRemarkDialog(item, pos);
                                break;
                            case 1:
                                // Restore does not change the list, so the row position is passed
                                // as 0 and never used.
                                showConfrimDialog(1, item.getId(), 0);
                                break;
                            case 2:
                                showConfrimDialog(2, item.getId(), pos);
                                break;
                            default:
                                break;
                        }
                        // The sheet closes after any tap, before the next dialog or request
                        // completes.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * remark dialog
     */
    private void showRemarkDialog(final InstanceBackupEntity item, final int pos) {
        // Prefills the editor with the entity's current note.
        final CloudDialog popRemarkDialog = DialogUtil.createDialog(
                getActivity(), DialogUtil.POP_SUBMIT_DIALOG);
        popRemarkDialog.getContentEd().setText(item.getNote());
        popRemarkDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                String content = popRemarkDialog.getContentEd().getText()
                        .toString().trim();
                // The text is trimmed first, so a blank or whitespace-only note is rejected with a
                // toast and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    UtilHelper.MessageShow("备注不能为空");
                } else {
                    doUpdateBackup(item.getId(), pos, content);
                }
            }
        });
        // Placed below the host's top view and the title bar and stretched to the bottom. Example:
        // a 1920 px window, a 200 px top view and a 60 px title bar give y = 260 and height = 1920
        // - 200 - 60 = 1660.
        popRemarkDialog.setLocationDialog(
                Gravity.TOP,
                0,
                ((InstanceInfoActivity) getActivity()).topView.getHeight()
                        + Utils.getTitleBarHeight(getActivity()),
                Utils.getWindowsWidth(getActivity()),
                Utils.getWindowsHeight(getActivity())
                        - ((InstanceInfoActivity) getActivity()).topView
                        .getHeight()
                        - Utils.getTitleBarHeight(getActivity()), 1.0f);
        popRemarkDialog.setDialogAnim(R.style.dialogWindowAnim);
        popRemarkDialog.show();
    }

    /**
     * Type 1 is restore and 2 is delete; any other type shows the delete text but does nothing on
     * confirm.
     */
    private void showConfrimDialog(final int type, final int backupID,
                                   final int pos) {
        final CloudDialog.NormalDialog confrimDialog = (CloudDialog.NormalDialog) DialogUtil
                .createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
        confrimDialog.setTitle("提示");
        String content;
        if (1 == type) {
            content = "确认恢复云主机？";
        } else {
            content = "确认删除该备份？";
        }
        confrimDialog.setContent(content);
        confrimDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                switch (type) {
                    case 1:
                        doBackupRestore(backupID);
                        break;
                    case 2:
                        doBackupDel(backupID, pos);
                        break;
                    default:
                        break;
                }
            }
        });
        confrimDialog.show();
    }

    /**
     * Posts the new note for one backup; on code 1 it updates the note of the entry at pos in
     * place, without reloading. This relies on pos still indexing that same entry when the reply
     * arrives.
     */
    private void doUpdateBackup(final int id, final int pos, final String remark) {
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            ((InstanceInfoActivity) getActivity()).showDialog("正在保存，请稍候");
            JSONObject param = new JSONObject();
            try {
                param.put("token", DalUtil.getToken(getActivity()));
                param.put("id", id);
                param.put("note", remark);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.post(getActivity(), "https://api.cdn-console.example/API/instance/backupUpdate", param,
                    "application/json", new HttpResponseHandler(getActivity(),
                            true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] aheader,
                                              String s) {
                            super.onSuccess(statusCode, aheader, s);
                            Gson gson = new Gson();
                            ResultEntity<?> rs = gson.fromJson(s,
                                    ResultEntity.class);
                            Message msg = new Message();
                            if (1 == rs.getCode()) {
                                msg.what = OPER_SUCCESS;
                                msg.obj = "更新成功";
                                InstanceBackupEntity item = data.get(pos);
                                item.setNote(remark);
                                data.edit(pos, item);
                            } else {
                                msg.obj = rs.getMessage();
                                msg.what = OPER_FAIL;
                            }
                            // Called on both branches; on failure the list is unchanged and this
                            // only redraws it.
                            data.notifyDataSetChanged();
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] aheader,
                                              String s, Throwable throwable) {
                            Message msg = new Message();
                            // Network failures show the same text as list-load failures via
                            // LOAD_FAIL.
                            msg.what = LOAD_FAIL;
                            msg.obj = "网络异常，请稍候再试";
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFinish() {
                            // Closes the progress dialog opened before the request, but only while
                            // the fragment is attached.
                            if (getActivity() != null) {
                                ((InstanceInfoActivity) getActivity())
                                        .closeDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server to restore the instance from this backup; the list is left unchanged and the
     * server's message is shown for both success and failure.
     */
    private void doBackupRestore(final int id) {
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            ((InstanceInfoActivity) getActivity()).showDialog("正在恢复中，请稍候");
            JSONObject param = new JSONObject();
            try {
                param.put("token", DalUtil.getToken(getActivity()));
                param.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.post(getActivity(), "https://api.cdn-console.example/API/instance/backupRestore", param,
                    "application/json", new HttpResponseHandler(getActivity(),
                            true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] aheader,
                                              String s) {
                            super.onSuccess(statusCode, aheader, s);
                            Gson gson = new Gson();
                            ResultEntity<?> rs = gson.fromJson(s,
                                    ResultEntity.class);
                            Message msg = new Message();
                            if (1 == rs.getCode()) {
                                msg.what = OPER_SUCCESS;
                                msg.obj = rs.getMessage();
                            } else {
                                msg.obj = rs.getMessage();
                                msg.what = OPER_FAIL;
                            }
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] aheader,
                                              String s, Throwable throwable) {
                            Message msg = new Message();
                            msg.what = LOAD_FAIL;
                            msg.obj = "网络异常，请稍候再试";
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFinish() {
                            if (getActivity() != null) {
                                ((InstanceInfoActivity) getActivity())
                                        .closeDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Deletes one backup; on code 1 it removes the row at pos locally, so the list shrinks without
     * a reload, and then toggles the empty label.
     */
    private void doBackupDel(final int id, final int pos) {
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            ((InstanceInfoActivity) getActivity()).showDialog("正在删除，请稍候");
            JSONObject param = new JSONObject();
            try {
                param.put("token", DalUtil.getToken(getActivity()));
                param.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.post(getActivity(), "https://api.cdn-console.example/API/instance/backupDelete", param,
                    "application/json", new HttpResponseHandler(getActivity(),
                            true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] aheader,
                                              String s) {
                            super.onSuccess(statusCode, aheader, s);
                            Gson gson = new Gson();
                            ResultEntity<?> rs = gson.fromJson(s,
                                    ResultEntity.class);
                            Message msg = new Message();
                            if (1 == rs.getCode()) {
                                msg.what = OPER_SUCCESS;
                                msg.obj = "删除成功";
                                data.remove(pos);
                            } else {
                                msg.obj = rs.getMessage();
                                msg.what = OPER_FAIL;
                            }
                            data.notifyDataSetChanged();
                            // Deleting the last row shows the no-backup label without another
                            // fetch.
                            if (data.isEmpty()) {
                                noBackupTv.setVisibility(View.VISIBLE);
                            } else {
                                noBackupTv.setVisibility(View.GONE);
                            }
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] aheader,
                                              String s, Throwable throwable) {
                            Message msg = new Message();
                            msg.what = LOAD_FAIL;
                            msg.obj = "网络异常，请稍候再试";
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFinish() {
                            if (getActivity() != null) {
                                ((InstanceInfoActivity) getActivity())
                                        .closeDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Reloads only for a result code other than RESULT_OK and RESULT_CANCELED, which is how the
     * add screen's success is recognised here. The page index is reset to 1 before bindList
     * rebuilds the adapter and fetches, so the new backup appears on a fresh first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            ((InstanceInfoActivity) getActivity()).isNeedRefresh = true;
            refresh.PageIndex = 1;
            refresh.setRecordCount(1);
            bindList();// 新增成功，刷新页面
        }
    }
}
