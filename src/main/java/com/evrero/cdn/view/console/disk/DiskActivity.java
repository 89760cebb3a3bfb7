/*
 * Shows a paged list of cloud disks filtered by node and status, and lets the user select several
 * disks and delete them. getTopView and getCenterView build the views. _OnInit fills the node
 * picker and the operation grid, then bindList creates a fresh adapter and has doGetDiskList fetch
 * page one; pull-to-refresh and load-more call doGetDiskList again using the pager's page index.
 * Choosing a node, choosing a status or finishing a delete batch resets paging and rebinds.
 * Deletes send one request per selected disk, and the shared operPending and operFailed fields let
 * the last reply post OPER_FINISH, which leaves edit mode and reloads.
 */
package com.evrero.cdn.view.console.disk;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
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
import com.evrero.cdn.entity.CloudDiskEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleNodeModel;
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

@SuppressLint("InflateParams")
public class DiskActivity extends BaseActivity implements View.OnClickListener {

  private Button titleLeftBtn;
  private Button titleRightBtn;
  private RelativeLayout titleRel;
  private TextView areaTv;
  private RelativeLayout statusRel;
  private RelativeLayout allRel;
  private Button editBtn;
  private Button cancelBtn;
  private TextView statusTv;
  private ScrollerContainListView diskListGv;
  private TextView noDiskTv;
  private RelativeLayout operRel;
  private GridView operGv;

  /**
   * Rows for the node picker, each a map with icon, name and id keys; the first row is the
   * all-nodes entry with id 0.
   */
  List<Map<String, Object>> nodeMapList = new ArrayList<Map<String, Object>>();
  /**
   * Sent as nodeid with every list request; the default 0 matches the first picker row.
   */
  private int nodeID = 0;

  PullToRefreshView refresh = null;
  /**
   * bindList replaces this with a new adapter on each call, so the previous adapter's rows are
   * dropped.
   */
  V1Adapter<CloudDiskEntity> data = null;

  /**
   * Codes posted to handler. A message whose what is left at 0 falls to the default case and shows
   * nothing, and LOAD_NO_DATA also shows nothing.
   */
  private static final int OPER_FAIL = -10;
  private static final int LOAD_FAIL = -1;
  private static final int OPER_SUCCESS = 10;
  private static final int OPER_FINISH = 11;
  private static final int LOAD_NO_DATA = 2;
  private static final int LOAD_NO_MORE = 3;

  /**
   * -1 means no status filter, and the status key is then left out of the request; picker rows 1
   * and 2 set 0 and 1.
   */
  private int statusType = -1;
  /**
   * True in edit mode: check boxes are shown, and tapping a row toggles its selection instead of
   * opening the editor.
   */
  private boolean allSelectFlag = false;
  /**
   * Number of delete requests whose onFinish has not yet run; operTip sets it and finishOper
   * counts it down.
   */
  private int operPending = 0;
  /**
   * Set by any delete that fails or answers with a code other than 1; cleared when a batch starts.
   */
  private boolean operFailed = false;

  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case OPER_SUCCESS:
        UtilHelper.MessageShow(msg.obj.toString());
        setResult(1);
        finish();
        break;
      case OPER_FAIL:
        UtilHelper.MessageShow(msg.obj.toString());
        break;
      // Leaves edit mode as the cancel button does, but drops the loaded rows instead of
      // unchecking them: pending list requests are cancelled, the pager returns to page one and a
      // new adapter is bound.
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
        HttpUtil.getClient().cancelRequestsByTAG("disk_list", false);
        data.clear();
        refresh.PageIndex = 1;
        refresh.setRecordCount(1);
        bindList();
        break;
      case LOAD_FAIL:
        UtilHelper.MessageShow(msg.obj.toString());
        break;
      case LOAD_NO_DATA:
        break;
      case LOAD_NO_MORE:
        UtilHelper.MessageShow(msg.obj.toString());
        break;
      default:
        break;
      }
    }
  };

  @Override
  protected View getTopView() {
    // Keeps references to the title views and makes this activity the click handler for both
    // buttons and the area bar.
    View topView = inflater.inflate(R.layout.view_title_disk, null);
    titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
    titleLeftBtn.setOnClickListener(this);
    titleRightBtn = (Button) __.get(topView, R.id.title_right_btn);
    titleRightBtn.setOnClickListener(this);
    titleRel = (RelativeLayout) __.get(topView, R.id.rel_title);
    titleRel.setOnClickListener(this);
    areaTv = (TextView) __.get(topView, R.id.tv_area);
    return topView;
  }

  @Override
  protected View getCenterView() {
    // Keeps references to the list, pager, edit controls and operation grid, and routes clicks on
    // the status bar, select-all, edit and cancel to onClick.
    View centerView = inflater.inflate(R.layout.activity_console_disk, null);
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
    noDiskTv = (TextView) __.get(centerView, R.id.tv_no_disk);
    diskListGv = (ScrollerContainListView) __.get(centerView, R.id.disk_list);
    refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
    return centerView;
  }

  @Override
  protected void _OnInit() {
    // The node list and operation grid are set up before the first bindList, so the pickers are
    // ready when data arrives.
    super._OnInit();
    initNodeData();
    initOper();
    // Position is not read, so any grid item collects the checked disks and opens the delete
    // confirmation.
    operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Analy select item

        List<Integer> diskIDs = new ArrayList<Integer>();

        if (null != data && null != data.getList() && data.getList().size() > 0) {
          for (int i = 0; i < data.getList().size(); i++) {
            CloudDiskEntity item = data.get(i);
            if (item.isIs_checked()) {
              diskIDs.add(item.getId());
            }
          }
        }

        // With nothing checked, the tap does nothing.
        if (!diskIDs.isEmpty()) {
          operTip(diskIDs);
        }
      }
    });
    bindList();
  }

  private void operTip(final List<Integer> diskIDs) {
    final CloudDialog.NormalDialog operDialog =
        (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
    operDialog.setTitle("提示");
    operDialog.setContent("确认将选中云硬盘删除？");
    operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
      @Override
      public void perform() {
        // Without a network the dialog stays open and no request is sent.
        if (Utils.isNetworkAvailable(CurrContext, true)) {
          showDialog("正在删除，请稍候");
          // The list reload is posted once every delete has answered.
          operPending = diskIDs.size();
          // Cleared for each batch so an earlier failure does not change this batch's result text.
          operFailed = false;
          // Requests start only after operPending holds the full count, so an early reply cannot
          // bring the count to zero while others are still being sent.
          for (Integer id : diskIDs) {
            doDiskDel(id);
          }
          operDialog.dismiss();
        }
      }
    });
    operDialog.show();
  }

  private void bindList() {
    // Each call builds a new adapter and pager listener and then fetches the current PageIndex
    // with the current nodeID and statusType.
    data = new V1Adapter<>(CurrContext, R.layout.item_instance_list);
    data.bindTo(diskListGv);
    data.bindListener(new V1Adapter.V1AdapterListener<CloudDiskEntity>() {
      @Override
      public void Item_View(final ViewHolder view, final CloudDiskEntity src, final int position) {
        data.viewBinding.set(view.convertView, src);

        // Check box visibility follows edit mode; onClick calls notifyDataSetChanged so that
        // visible rows redraw when the mode changes.
        if (allSelectFlag) {
          view.get(R.id.check_select).setVisibility(View.VISIBLE);
        } else {
          view.get(R.id.check_select).setVisibility(View.GONE);
        }
        ((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
        // The row's earlier listener was removed just above, so this setChecked does not write
        // into the entity the reused view showed before.
        if (src.isIs_checked()) {
          ((CheckBox) view.get(R.id.check_select)).setChecked(true);
        } else {
          ((CheckBox) view.get(R.id.check_select)).setChecked(false);
        }

        // Status 1 gets the open style; every other value gets the in-progress style.
        if (1 == src.getStatus()) {
          view.get(R.id.tv_instance_status).setBackgroundResource(
              R.drawable.console_instance_status_open);
        } else {
          view.get(R.id.tv_instance_status).setBackgroundResource(
              R.drawable.console_instance_status_ing);
        }
        // Indexing by status + 1 maps status 0 to entry 1 and status 1 to entry 2, the same order
        // as the status picker, whose entry 0 means all.
        view.setText(R.id.tv_status,
            getResources().getStringArray(R.array.console_disk_status_arr)[src.getStatus() + 1]);
        // With no name only the id is shown; id 12 with name "data" shows as 12(data).
        if (TextUtils.isEmpty(src.getDisk_name())) {
          view.setText(R.id.tv_instance_name, src.getDisk_id());
        } else {
          view.setText(R.id.tv_instance_name,
              new StringBuilder(String.valueOf(src.getDisk_id())).append("(")
                  .append(src.getDisk_name()).append(")").toString());
        }

        ((CheckBox) view.get(R.id.check_select))
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                src.setIs_checked(isChecked);
              }
            });

        ((RelativeLayout) view.get(R.id.rel_instance)).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // In edit mode the tap flips the selection and syncs the box; otherwise it opens the
            // editor for this disk with request code 1.
            if (allSelectFlag) {
              src.setIs_checked(!(src.isIs_checked()));
              ((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
              data.edit(position, src);
            } else {
              Intent intent = new Intent();
              intent.setClass(CurrContext, DiskAddOrEditActivity.class);
              intent.putExtra("disk", src);
              startActivityForResult(intent, 1);
            }
          }
        });
      }

      @Override
      public void Item_Click(ViewHolder view, CloudDiskEntity src, int position) {}
    });
    // Sent as limit with each list request.
    refresh.PageSize = 15;
    refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
      // 刷新事件
      @Override
      public void onRefresh(int pageindex) {
        // Refresh clears the rows before fetching, while load-more appends the next page to the
        // existing rows.
        data.clear();
        doGetDiskList();
      }

      // 加载跟多事件
      @Override
      public void onLoadMore(int pageindex) {
        doGetDiskList();
      }
    });
    // First fetch for the new adapter.
    doGetDiskList();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.rel_status:
      final CloudDialog.BottomAlertSelectDialog dialog =
          (CloudDialog.BottomAlertSelectDialog) DialogUtil.createDialog(CurrContext, DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
      dialog.setTitle(R.string.console_disk_status_cat);
      dialog.setListviewAdapter(getResources()
          .getStringArray(R.array.console_disk_status_arr));
      // The sheet spans the full width and 4/7 of the height; a 1400 px tall window gives an 800
      // px sheet.
      dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0,
          Utils.getWindowsWidth(this), Utils.getWindowsHeight(this) * 4 / 7, 1.0F);
      dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Row 0 clears the filter; rows 1 and 2 become status 0 and 1, matching how list rows
          // index the same array.
          switch (position) {
          case 0:
            statusType = -1;
            break;
          case 1:
          case 2:
            statusType = position - 1;
            break;
          default:
            break;
          }
          statusTv.setText(getResources().getStringArray(R.array.console_disk_status_arr)[position]);
          // Pending list requests are cancelled before the reset so that a reply for the old
          // filter is not added to the new adapter.
          HttpUtil.getClient().cancelRequestsByTAG("disk_list", false);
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
      // Enters edit mode: shows the select-all bar and operation grid, hides the status bar and
      // hides the pager's head and footer.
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
      cancelBtn.setVisibility(View.GONE);
      editBtn.setVisibility(View.VISIBLE);
      allRel.setVisibility(View.GONE);
      statusRel.setVisibility(View.VISIBLE);
      operRel.setVisibility(View.GONE);
      allSelectFlag = false;

      // Every loaded row is unchecked, so entering edit mode again starts with no selection.
      if (null != data && null != data.getList() && data.getList().size() > 0) {
        for (int i = 0; i < data.getList().size(); i++) {
          CloudDiskEntity item = data.get(i);
          item.setIs_checked(false);
          data.edit(i, item);
        }
      }
      data.notifyDataSetChanged();

      refresh.setRefreshHeadShow(true);
      refresh.setRefreshFooterShow(true);
      break;
    case R.id.rel_all:
      // Marks every row loaded so far; pages not yet fetched are not included.
      if (null != data && null != data.getList() && data.getList().size() > 0) {
        for (int i = 0; i < data.getList().size(); i++) {
          CloudDiskEntity item = data.get(i);
          item.setIs_checked(true);
          data.edit(i, item);
        }
      }
      data.notifyDataSetChanged();
      break;
    case R.id.title_left_btn:
      finish();
      break;
    case R.id.title_right_btn:
      // Opens the editor with no disk extra, using request code 1 as a row tap does.
      Intent intent = new Intent();
      intent.setClass(CurrContext, DiskAddOrEditActivity.class);
      startActivityForResult(intent, 1);
      break;
    case R.id.rel_title:
      final CloudDialog nodeDialog = DialogUtil.createDialog(CurrContext, DialogUtil.POP_AREA_SELECT_DIALOG);
      nodeDialog.setListviewAdapterComplex(nodeMapList);
      nodeDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          areaTv.setText(nodeMapList.get(position).get("name").toString());
          // The id is parsed from its string form, which works for both the Integer 0 of the
          // all-nodes row and node ids.
          nodeID = Integer.parseInt(nodeMapList.get(position).get("id").toString());
          HttpUtil.getClient().cancelRequestsByTAG("disk_list", false);
          data.clear();
          refresh.PageIndex = 1;
          refresh.setRecordCount(1);
          bindList();
          nodeDialog.dismiss();
        }
      });
      // The popup sits under the title bar and top view and fills the rest; with a 1920 px window,
      // a 150 px top view and a 60 px title bar it starts at y 210 and is 1710 px tall.
      nodeDialog.setLocationDialog(Gravity.TOP, 0,
          topView.getHeight() + Utils.getTitleBarHeight(this), Utils.getWindowsWidth(this),
          Utils.getWindowsHeight(this) - topView.getHeight() - Utils.getTitleBarHeight(this), 1.0F);
      nodeDialog.setDialogAnim(R.style.dialogWindowAnim2);
      nodeDialog.show();
      break;
    default:
      break;
    }
  }


  private void initNodeData() {
    // Rows are built from stored node data after a fixed all-nodes row, giving nodeMapList one
    // more entry than the stored list.
    List<ConsoleNodeModel.Node> localNodeList = DalUtil.getNodeList(CurrContext);

    Map<String, Object> nodeMap1 = new HashMap<String, Object>();
    nodeMap1.put("icon", R.drawable.node_icon);
    nodeMap1.put("name", "全部");
    nodeMap1.put("id", 0);
    nodeMapList.add(nodeMap1);

    for (ConsoleNodeModel.Node node : localNodeList) {
      Map<String, Object> nodeTmpMap = new HashMap<String, Object>();
      nodeTmpMap.put("icon", R.drawable.node_icon);
      nodeTmpMap.put("name", node.areaname);
      nodeTmpMap.put("id", node.id);
      nodeMapList.add(nodeTmpMap);
    }
  }

  private void initOper() {
    String[] operData = getResources().getStringArray(R.array.console_disk_oper_arr);
    List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
    // Empty strings are skipped, so the grid holds only non-empty labels.
    for (String str : operData) {
      Map<String, String> map = new HashMap<String, String>();
      if (!TextUtils.isEmpty(str)) {
        map.put("listview_item_name", str);
        listItems.add(map);
      }
    }
    SimpleAdapter simpleAdapter =
        new SimpleAdapter(CurrContext, listItems, R.layout.listview_item2,
            new String[] {"listview_item_name"}, new int[] {R.id.listview_item_name});
    operGv.setAdapter(simpleAdapter);
  }

  /**
   * 删除云硬盘
   */
  private void doDiskDel(final int id) {
    JSONObject param = new JSONObject();
    // A JSONException is only logged; the request is still sent with whatever fields were added.
    try {
      param.put("token", DalUtil.getToken(CurrContext));
      param.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HttpUtil.post(CurrContext, "https://api3.diskservice.example/API/instance/cloudDiskDelete",
        param, "application/json",
        new HttpResponseHandler(CurrContext, true) {
          @Override
          public void onSuccess(int statusCode, Header[] headers, String body) {
            super.onSuccess(statusCode, headers, body);
            // Any code other than 1 counts as a failure; the reply still reaches onFinish.
            if (1 != new Gson().fromJson(body, ResultEntity.class).getCode()) {
              operFailed = true;
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
            operFailed = true;
          }

          @Override
          public void onFinish() {
            finishOper();
          }
        });
  }

  private void finishOper() {
    // With three deletes, the first two replies bring the count to 2 and then 1 and return; the
    // third brings it to 0 and posts OPER_FINISH, whose text reports failure if any delete failed.
    if (--operPending > 0) {
      return;
    }
    Message msg = new Message();
    msg.what = OPER_FINISH;
    msg.obj = operFailed ? "网络异常，请稍候再试" : "删除成功";
    handler.sendMessage(msg);
  }

  /**
   * 获取云硬盘列表
   */
  private void doGetDiskList() {

    // Without a network the pager's spinner is stopped so that it does not keep spinning.
    if (false == Utils.isNetworkAvailable(CurrContext, true)) {
      refresh.setRefreshComplete();
      return;
    }

    JSONObject param = new JSONObject();
    try {
      param.put("token", DalUtil.getToken(CurrContext));
      param.put("nodeid", nodeID);
      // Page and limit come from the pager, so load-more asks for whatever page it has moved to.
      param.put("page", refresh.PageIndex);
      param.put("limit", refresh.PageSize);
      if (-1 != statusType) {
        param.put("status", statusType);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Tagged disk_list so the reset paths can cancel pending list requests before rebinding.
    postWithTag(CurrContext, "https://api3.diskservice.example/API/instance/cloudDiskList",
        param, "application/json",
        new HttpResponseHandler(CurrContext, true) {
          @SuppressWarnings({"unchecked", "rawtypes"})
          @Override
          public void onSuccess(int statusCode, Header[] headers, String body) {
            super.onSuccess(statusCode, headers, body);

            Gson gson = new Gson();
            Type type = new TypeToken<ResultPageEntity<List<CloudDiskEntity>>>() {}.getType();
            ResultPageEntity rs = gson.fromJson(body, type);

            List<CloudDiskEntity> diskEntityList;

            Message msg = new Message();
            // Code 0 shows the server message, -1 means no disks and sets the record count to 0,
            // and other codes add rows only on page one or while the pager is not on its last
            // page; otherwise the user is told there is no more data.
            if (rs.getCode() == 0) {
              msg.what = LOAD_FAIL;
              msg.obj = rs.getMessage();
            } else if (-1 == rs.getCode()) {
              refresh.setRecordCount(0);
              msg.what = LOAD_NO_DATA;
            } else if ((refresh.PageIndex == 1 || !refresh.isPageLast())) {
              // A missing total is treated as 0; a present one is parsed as an integer.
              if (null != rs.getTotal()) {
                refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
              } else {
                refresh.setRecordCount(0);
              }
              diskEntityList = (List<CloudDiskEntity>) rs.getData();
              data.add(diskEntityList);
              data.notifyDataSetChanged();
            } else {
              msg.what = LOAD_NO_MORE;
              msg.obj = "亲,没数据啦";
            }
            // In the branch that adds rows, msg.what stays 0, so the handler ignores this message.
            handler.sendMessage(msg);

            // The empty label follows the adapter after every successful reply, including failure
            // codes.
            if (data.isEmpty()) {
              noDiskTv.setVisibility(View.VISIBLE);
            } else {
              noDiskTv.setVisibility(View.GONE);
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
            Message msg = new Message();
            msg.what = LOAD_FAIL;
            msg.obj = "网络异常，请稍候再试";
            handler.sendMessage(msg);
          }

          @Override
          public void onFinish() {
            // closeDialog also ends the progress dialog opened by operTip, because a finished
            // delete batch posts OPER_FINISH, which reloads through this request.
            refresh.setRefreshComplete();
            closeDialog();
          }
        }, "disk_list");
  }

  @Override
  protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
    // The list is reloaded from page one with a new adapter only when the result code differs from
    // RESULT_OK and an intent came back; otherwise the current rows are kept.
    if (RESULT_OK != resultCode && null != data) {
      refresh.PageIndex = 1;
      bindList();
    }
  }
}
