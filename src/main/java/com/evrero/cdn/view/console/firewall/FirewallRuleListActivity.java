/*
 * Shows the paged list of firewall rules for the firewall id passed in the launching Intent, with
 * a status filter, a multi-select mode and batch deletion. _OnInit fills the operation grid, reads
 * fid and calls bindList, which builds a fresh adapter and fetches the first page through
 * doGetRuleList. Pull-to-refresh and load-more call the same fetch. Network callbacks post codes
 * to handler, which shows toasts or, after a successful delete, leaves select mode and rebuilds
 * the list. allSelectFlag is shared by the row renderer, row clicks and the edit, cancel and
 * delete paths, and list requests carry the "rule_list" tag so they can be cancelled before a
 * rebuild.
 */
package com.evrero.cdn.view.console.firewall;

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
import com.evrero.cdn.entity.FirewallRuleEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.bottomdialog.BottomAlertDialog;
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
 * 规则列表
 */
@SuppressLint("InflateParams")
public class FirewallRuleListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes posted to handler. Only the fail, no-more and operation-success codes have
     * cases there, so LOAD_NO_DATA and a normal page load (what left at 0) cause no action in the
     * handler.
     */
    private final static int LOAD_FAIL			= -1;
    private final static int LOAD_NO_DATA		= 2;
    private final static int LOAD_NO_MORE		= 3;
    private final static int OPER_SUCCESS		= 10;
    private final static int OPER_FAIL		    = -10;

	private RelativeLayout						mainRel;
	private RelativeLayout                      allRel;
	private RelativeLayout                      operRel;
	private GridView 							operGv;
	private RelativeLayout                      statusRel;
	private Button                              cancelBtn;
	private Button                              editBtn;
	private TextView                            statusTv;
	private TextView                            noRuleTv;
	private ScrollerContainListView				ruleListGv;
	
	/**
	 * Pull-to-refresh container whose PageIndex and PageSize are sent as the page and limit of
	 * each list request; its record count is set from each response's total.
	 */
	PullToRefreshView refresh = null;
	/**
	 * Adapter for the loaded rules; every bindList call replaces it with a new instance.
	 */
	V1Adapter<FirewallRuleEntity> data = null;
    /**
     * Status filter for list requests; -1 means no filter and leaves the status parameter out of
     * the request.
     */
    private int statusType = -1;
	/**
	 * True while in multi-select mode: rows show check boxes, and a row tap toggles selection
	 * instead of opening the rule editor.
	 */
	private boolean                 allSelectFlag = false;
    /**
     * Firewall id read from the Intent; 0 makes _OnInit close the screen.
     */
    private int                 fid = 0;

	@Override
	protected View getTopView() {
		View top = inflater.inflate(R.layout.view_title_firewall_rule, null);
		// Both title buttons are handled in onClick: the left one closes the screen, the right one
		// opens the add-rule screen.
		__.get(top, R.id.title_left_btn).setOnClickListener(this);
		__.get(top, R.id.title_right_btn).setOnClickListener(this);
		return top;
	}

	@Override
	protected View getCenterView() {
		View center = inflater.inflate(R.layout.activity_firewall_rule, null);
		mainRel = (RelativeLayout) __.get(center, R.id.rel_main);
		statusRel = (RelativeLayout) __.get(center, R.id.rel_status);
		allRel = (RelativeLayout) __.get(center, R.id.rel_all);
		editBtn = (Button) __.get(center, R.id.btn_edit);
		cancelBtn = (Button) __.get(center, R.id.btn_cancel);
		operRel = (RelativeLayout) __.get(center, R.id.rel_oper);
		operGv = (GridView)  __.get(center, R.id.gv_oper);
		// The status row, the select-all row and the edit and cancel buttons are all dispatched by
		// view id in onClick.
		statusRel.setOnClickListener(this);
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		statusTv = (TextView) __.get(center, R.id.tv_status);
		noRuleTv = (TextView) __.get(center, R.id.tv_no_rule);
		ruleListGv = (ScrollerContainListView)  __.get(center, R.id.rule_list);
		refresh = (PullToRefreshView) __.get(center, R.id.pullToRefreshView1);
		return center;
	}

    @Override
    protected void _OnInit() {
        super._OnInit();
        // The operation grid is filled before the fid check, so it is set up even when the
        // activity finishes at once.
        initOper();
        fid = getIntent().getIntExtra("fid",0);
        // Without a firewall id no list can be requested, so the screen closes.
        if(0 == fid){
            finish();
        }else{
            bindList();
            operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Positions follow the non-empty entries of the operation array kept by
                    // initOper; only position 0, delete, is handled.
                    switch (position){
                        //删除
                        case 0:
                            // Collects the ids of checked rules among the loaded items. For
                            // example, checked ids 5 and 9 give "5,9,", and the trailing comma is
                            // then cut to give "5,9".
                            String ruleIDs = "";
                            if(data != null && data.getList()!= null && data.getList().size()>0){
                                for(int i=0;i<data.getList().size();i++){
                                    FirewallRuleEntity item = data.get(i);
                                    if(item.isIs_checked()){
                                        ruleIDs = ruleIDs + item.getId() + ",";
                                    }
                                }
                            }
                            // When nothing is checked the string stays empty and no confirmation
                            // dialog opens.
                            if(!"".equals(ruleIDs)){
                                ruleIDs = ruleIDs.substring(0,ruleIDs.length() - 1);
                                operTip(ruleIDs);
                            }
                            break;
                    }

                }
            });
        }
    }

    private void operTip(final String ruleIDs) {
        // Asks for confirmation; only the positive callback sends the delete request and then
        // dismisses the dialog.
        final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
        operDialog.setTitle("提示");
        operDialog.setContent("确认将选中规则删除？");
        operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
            public void perform() {
                doDelRule(ruleIDs);
                operDialog.dismiss();
            }
        });
        operDialog.show();
    }

    private void initOper() {
        // Empty strings in the array are skipped, so grid positions count only the non-empty
        // operation names.
        String[] operData = getResources().getStringArray(R.array.firewall_rule_oper_arr);
        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>(); 
        for (int i = 0; i < operData.length; ++i) { 
        	String operName = operData[i];
            Map<String, String> map = new HashMap<String, String>(); 
    		if(!TextUtils.isEmpty(operName)){
    			map.put("listview_item_name", operName);
    			listItems.add(map);
    		}
        } 
		SimpleAdapter simpleAdapter = new SimpleAdapter(CurrContext, listItems,
			// 需要绑定的 Layout
			R.layout.listview_item2,
			// 动态数组中的数据源的键对应到定义布局的View中
			new String[] { "listview_item_name" },
			new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
    }


    private void bindList(){
		// Each call creates a new adapter, binds it to the list view, reinstalls all row and
		// refresh listeners and then fetches at once. Callers that rebuild the list set PageIndex
		// to 1 first.
		data = new V1Adapter<FirewallRuleEntity>(CurrContext, R.layout.item_firewall_rule_list);
		data.bindTo(ruleListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<FirewallRuleEntity>(){
			@Override
			public void Item_Click(ViewHolder view, FirewallRuleEntity src, int position) {
				
			}

			@Override
			public void Item_View(final ViewHolder view, final FirewallRuleEntity src, final int position) {
                // Check boxes are shown only in multi-select mode.
                if(allSelectFlag){
                    view.get(R.id.check_select).setVisibility(View.VISIBLE);
                }else{
                    view.get(R.id.check_select).setVisibility(View.GONE);
                }
                ((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
                if(src.isIs_checked()){
                    ((CheckBox) view.get(R.id.check_select)).setChecked(true);
                }else{
                    ((CheckBox) view.get(R.id.check_select)).setChecked(false);
                }
                // Inbound rules get the down arrow and every other direction the up arrow; an
                // ACCEPT action reads as accept and any other action as reject.
                if(src.getDirection().equals("in")){
                    view.setImageResource(R.id.iv_direction,R.drawable.down);
                }else{
                    view.setImageResource(R.id.iv_direction, R.drawable.up);
                }
                if(src.getAction().equals("ACCEPT")){
				    view.setText(R.id.tv_action, "接受");
                }else{
                    view.setText(R.id.tv_action, "拒绝");
                }
                view.setText(R.id.tv_protocol,"(" + src.getProtocol() + ")");
                view.setText(R.id.tv_source_port,String.valueOf(src.getSourceport()));
                view.setText(R.id.tv_source_ip,src.getSource());
                view.setText(R.id.tv_dest_port,String.valueOf(src.getDestport()));
                view.setText(R.id.tv_dest_ip,src.getDestination());
                // Status 1 shows as enabled, any other value as disabled.
                if(1 == src.getStatus()){
                    view.setText(R.id.tv_status,"开启");
                }else{
                    view.setText(R.id.tv_status,"关闭");
                }
                ((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        src.setIs_checked(isChecked);
                    }
                });
				((RelativeLayout) view.get(R.id.rel_instance)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // In multi-select mode a tap toggles the entity's flag and check box and
                        // writes the item back to the adapter. Otherwise it opens the editor with
                        // the rule and fid under request code 1, so the result returns to
                        // _OnActivityResult.
                        if(allSelectFlag) {
                            src.setIs_checked(!src.isIs_checked());
                            ((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
                            data.edit(position, src);
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(CurrContext, FirewallRuleAddOrEditActivity.class);
                            intent.putExtra("fid",fid);
                            intent.putExtra("rule",src);
                            startActivityForResult(intent, 1);
                        }
					}

				});
			}
		});
		// Fifteen rules per page, sent as the limit of each request.
		refresh.PageSize = 15; 
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A pull-down refresh drops the loaded rules before fetching; load-more keeps them
				// so the next page is appended.
				data.clear();
				doGetRuleList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetRuleList();
			}
		});
		doGetRuleList();
	}

    private void doDelRule(String ruleIDs) {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在删除，请稍候");
			// The token and the comma-separated ids go in a JSON body. Server code 1 counts as
			// success and any other code as failure; both carry the server message for the toast.
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
                param.put("id", ruleIDs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.cloudservice.example/API/instance/firewallRuleDelete", param, "application/json",
					new HttpResponseHandler(CurrContext, true) {
						public void onSuccess(int statusCode, Header[] headers, String body) {
							super.onSuccess(statusCode, headers, body);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(body,ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = rs.getMessage();
							}else{
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							handler.sendMessage(msg);
						}

						// A transport failure posts LOAD_FAIL, so only a network toast appears and
						// the list stays as it is.
						public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							closeDialog();
						}
					});
		}
	}

	private void doGetRuleList() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在获取规则列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
                param.put("fid",fid);
				// The page and limit come from the refresh view, so the requested page follows its
				// paging state.
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
                // For example, choosing position 0 of the status sheet sets statusType to -1 and
                // no status is sent, while position 2 sends status 1.
                if(-1 != statusType){
                    param.put("status",statusType);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Tagged "rule_list" so that a filter change or a successful delete can cancel this
			// request before the list is rebuilt.
			HttpUtil.postWithTag(CurrContext, "https://api3.cloudservice.example/API/instance/firewallRuleList", param, "application/json",
					new HttpResponseHandler(CurrContext, true) {
						public void onSuccess(int statusCode, Header[] headers, String body) {
							super.onSuccess(statusCode, headers, body);
							Gson gson = new Gson();
                            Type type=new TypeToken<ResultPageEntity<List<FirewallRuleEntity>>>(){}.getType();
                            ResultPageEntity rs = gson.fromJson(body, type);
                            Message msg = new Message();
							// Code 0 is a failure with a server message; code -1 means there are
							// no rules and sets the record count to 0.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							}else if(-1 == rs.getCode()){
                                refresh.setRecordCount(0);
                                msg.what = LOAD_NO_DATA;
							}else if(refresh.PageIndex != 1 && refresh.isPageLast()) {
                                msg.what = LOAD_NO_MORE;
                                msg.obj = "亲,没数据啦";
                            }else{
								// Otherwise the total, which arrives as a string, becomes the
								// record count (0 when it is missing), and the rows are appended
								// to the adapter.
								if(rs.getTotal()!=null){
									refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
								}else{
									refresh.setRecordCount(0);
								}
                                List<FirewallRuleEntity> entityList = (List<FirewallRuleEntity>)(rs.getData());
                                data.add(entityList);
	                            data.notifyDataSetChanged();
                            }
							handler.sendMessage(msg);
							// After every response that reaches onSuccess, including failure
							// codes, the empty-list label follows what the adapter now holds.
							if(data.isEmpty()){
								noRuleTv.setVisibility(View.VISIBLE);
							}else{
								noRuleTv.setVisibility(View.GONE);
							}

						}
						public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                            Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Runs after success or failure and ends both the refresh animation
							// and the progress dialog.
							refresh.setRefreshComplete();
							closeDialog();
						}
					},"rule_list");
		}else{
			// Offline, no request is made, but the refresh animation is still stopped.
			refresh.setRefreshComplete();
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
                case LOAD_NO_MORE:
                    UtilHelper.MessageShow(msg.obj.toString());
				break;
                case OPER_SUCCESS:
                    // After a delete, leaves multi-select mode as the cancel button does, cancels
                    // any list request in flight and reloads from page 1 with a fresh adapter.
                    // Items are not unchecked one by one because the old list is discarded.
                    cancelBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.VISIBLE);
                    allRel.setVisibility(View.GONE);
                    statusRel.setVisibility(View.VISIBLE);
                    operRel.setVisibility(View.GONE);
                    allSelectFlag = false;
                    refresh.setRefreshHeadShow(true);
                    refresh.setRefreshFooterShow(true);
                    UtilHelper.MessageShow(msg.obj.toString());
                    HttpUtil.getClient().cancelRequestsByTAG("rule_list", false);
                    data.clear();
                    refresh.PageIndex = 1;
                    refresh.setRecordCount(1);
                    bindList();
                    break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Checks only the rules loaded so far; pages loaded later arrive unchecked.
			case R.id.rel_all:
                if(data != null && data.getList()!= null && data.getList().size()>0){
                    for(int i=0;i<data.getList().size();i++){
                        FirewallRuleEntity item = data.get(i);
                        item.setIs_checked(true);
                        data.edit(i,item);
                    }
                }
                data.notifyDataSetChanged();
                break;
			case R.id.rel_status:
				final BottomAlertDialog dialog = new BottomAlertDialog(CurrContext);
				dialog.setTitle(R.string.console_firewall_rule_cat);
				dialog.setListviewAdapter(getResources().getStringArray(R.array.firewall_rule_status_arr));
				dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 of the status array means all statuses and maps to -1; every
						// later position maps to its index minus one.
						statusType = position - 1;
						statusTv.setText(getResources().getStringArray(R.array.firewall_rule_status_arr)[position]);
                        // The pending list request is cancelled and the list cleared before the
                        // rebuild, so a late page for the old filter is not added.
                        HttpUtil.getClient().cancelRequestsByTAG("rule_list", false);
                        data.clear();
                        refresh.PageIndex = 1;
                        refresh.setRecordCount(1);
                        bindList();
						dialog.dismiss();
					}
				});
				dialog.showAtLocation(mainRel, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_edit:
                // Entering multi-select mode hides pull-down and load-more, so paging cannot
                // change the list while rules are being picked.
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
				// Leaving multi-select mode clears the check flag of every loaded rule and
				// restores the refresh header and footer.
				cancelBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.VISIBLE);
                allRel.setVisibility(View.GONE);
                statusRel.setVisibility(View.VISIBLE);
                operRel.setVisibility(View.GONE);
                allSelectFlag = false;
                if(data != null && data.getList()!= null && data.getList().size()>0){
                    for(int i=0;i<data.getList().size();i++){
                        FirewallRuleEntity item = data.get(i);
                        item.setIs_checked(false);
                        data.edit(i,item);
                    }
                }
                data.notifyDataSetChanged();
                refresh.setRefreshHeadShow(true);
                refresh.setRefreshFooterShow(true);
				break;
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.title_right_btn:
				// Opens the editor for a new rule. Only fid is passed, with no rule extra, under
				// the same request code 1 used for editing.
				Intent intent = new Intent();
				intent.setClass(CurrContext, FirewallRuleAddOrEditActivity.class);
                intent.putExtra("fid",fid);
				startActivityForResult(intent, 1);
				break;
		}
	}


    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt from page 1 only when the result code is not -1 and an Intent came
        // back.
        if(-1 != resultCode){
            if(data != null){
                // Setting PageIndex to 1 before bindList makes the new adapter start from the
                // first page.
                refresh.PageIndex = 1;
                bindList();
            }
        }
    }
}
