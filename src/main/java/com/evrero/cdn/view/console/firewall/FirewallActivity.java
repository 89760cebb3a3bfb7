/*
 * Shows a paged, swipeable list of firewall entries loaded from a console API and filtered by a
 * selected node, with actions to add, edit and delete them. bindList builds a new adapter, hooks
 * pull-to-refresh to doGetFirewallList and loads the page held in refresh.PageIndex, sending
 * nodeID and refresh.PageSize with it. Network callbacks post Message codes to the handler, which
 * shows toasts and, after a delete succeeds, resets to page 1 and rebinds. Picking a node in the
 * title dialog cancels list requests tagged "firewall_list" before rebuilding the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.FirewallEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;
import com.evrero.cdn.widget.swaplist.SwipeListView;
import com.evrero.cdn.widget.swaplist.SwipeListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面名称 :  防火墙列表页面
 */

@SuppressLint("InflateParams") public class FirewallActivity extends BaseActivity implements View.OnClickListener {

	private Button titleLeftBtn;
	private Button titleRightBtn;
	private TextView noFirewallTv;
	private SwipeListView firewallListGv;
	private RelativeLayout titleRel;
	private TextView areaTv;
	/**
	 * Filled once by initNodeData: index 0 is the "全部" entry with id 0, then one entry per stored
	 * node, so a dialog row position indexes straight into this list.
	 */
	List<Map<String, Object>> nodeMapList = new ArrayList<Map<String, Object>>();
	/**
	 * 选择节点
	 */
	private int nodeID = 0;
	
	/**
	 * Holds the paging state (PageIndex, PageSize, record count) that every list request reads.
	 */
	PullToRefreshView refresh = null;
	/**
	 * Replaced on each bindList call, so the callbacks and the handler always work on whichever
	 * adapter is current.
	 */
	V1Adapter<FirewallEntity> data = null;
	
	//LOAD_NO_MORE：上拉加载没有更多数据
	//LOAD_NO_DATA：没有数据
	final private static int LOAD_NO_MORE = 3,LOAD_NO_DATA = 2,LOAD_FAIL = -1,OPER_SUCCESS = 10,OPER_FAIL=-10;
	
	/**
	 * Messages sent here carry a what code and usually a text obj; a successful list load sends
	 * what 0, which no case matches, so it is ignored.
	 */
	@SuppressLint("HandlerLeak")Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// LOAD_NO_DATA messages are sent without an obj, so this case must not read it.
			case LOAD_NO_DATA:
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// After a delete, the page and record count are reset the same way as on a node
			// switch, so the list reloads from its first page.
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		};
	};

	@Override
	protected View getTopView() {
		// topView's height is read again in onClick to place the node dialog below the title.
		View topView = inflater.inflate(R.layout.view_title_firewall, null);
		titleLeftBtn = __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn = __.get(topView, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		titleRel = __.get(topView, R.id.rel_title);
		titleRel.setOnClickListener(this);
		areaTv =__.get(topView, R.id.tv_area);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_console_firewall,
				null);
		noFirewallTv = (TextView) __.get(centerView, R.id.tv_no_firewall);
		firewallListGv = (SwipeListView) __.get(centerView, R.id.firewall_list);
		refresh = __.get(centerView, R.id.pullToRefreshView1);
		// Must run after firewallListGv is assigned, because every setting targets that view.
		swapProSet();
		return centerView;
	}

	@Override
	protected void _OnInit() {
		// Node entries are built before the first list load, so the node dialog has its rows
		// ready; the swipe listener is set after bindList, which only starts an asynchronous
		// request.
		super._OnInit();
		//初始化节点数据
		initNodeData();
		//初始化列表数据
		bindList();
		firewallListGv.setSwipeListViewListener(new SwipeListViewListener() {
			
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				
			}
			
			@Override
			public void onStartClose(int position, boolean right) {
				
			}
			
			@Override
			public void onOpened(int position, boolean toRight) {
				
			}
			
			@Override
			public void onMove(int position, float x) {
				
			}
			
			@Override
			public void onListChanged() {
				
			}
			
			@Override
			public void onLastListItem() {
				
			}
			
			@Override
			public void onFirstListItem() {
				
			}
			
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				
			}
			
			@Override
			public void onClosed(int position, boolean fromRight) {
				
			}
			
			@Override
			public void onClickFrontView(int position) {
				// position indexes the current adapter, so the tapped row's entity is passed to
				// the edit screen under "firewall" with request code 1.
				Intent intent = new Intent();
				intent.setClass(FirewallActivity.this,
						FirewallAddOrEditActivity.class);
				intent.putExtra("firewall", data.get(position));
				startActivityForResult(intent, 1);
			}
			
			@Override
			public void onClickBackView(int position) {
				
			}
			
			@Override
			public void onChoiceStarted() {
				
			}
			
			@Override
			public void onChoiceEnded() {
				
			}
			
			@Override
			public void onChoiceChanged(int position, boolean selected) {
				
			}
			
			@Override
			public int onChangeSwipeMode(int position) {
				return 0;
			}
			
		});
	}
	/**
	 * 列表滑动参数设置
	 */
	private void swapProSet() {
		firewallListGv.setSwipeMode(3);
		firewallListGv.setSwipeActionLeft(0);
		// The left offset is seven eighths of the window width minus 15 pixels, using integer
		// division: for a width of 1080 it is 1080 / 8 = 135, times 7 = 945, minus 15 = 930.
		firewallListGv
		.setOffsetLeft(Utils.getWindowsWidth(FirewallActivity.this) / 8 * 7-15);
		firewallListGv.setAnimationTime(200);
		firewallListGv.setSwipeOpenOnLongPress(true);
		firewallListGv.setSwipeCloseOnLongPress(true);
		firewallListGv.setSwipeCloseAllItemsWhenMoveList(true);
	}

	/**
	 * 初始化节点数据
	 */
	private void initNodeData() {
		List<ConsoleNodeModel.Node> localNodeList = DalUtil.getNodeList(CurrContext);
		Map<String, Object> defaultNode = new HashMap<String, Object>();
		defaultNode.put("icon", R.drawable.node_icon);
		defaultNode.put("name", "全部");
		defaultNode.put("id", 0);
		nodeMapList.add(defaultNode);
		// Every stored node gets the same icon, with its areaname as the label and its id as the
		// filter value.
		for (ConsoleNodeModel.Node node : localNodeList) {
			Map<String, Object> nodeMap = new HashMap<String, Object>();
			nodeMap.put("icon", R.drawable.node_icon);
			nodeMap.put("name", node.areaname);
			nodeMap.put("id", node.id);
			nodeMapList.add(nodeMap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// 返回按钮
			finish();
			break;
		case R.id.title_right_btn:
			// 跳到添加防火墙页面
			Intent intent = new Intent();
			intent.setClass(this, FirewallAddOrEditActivity.class);
			// The add screen uses the same request code 1 as the edit screen, so _OnActivityResult
			// handles both returns in the same way.
			startActivityForResult(intent, 1);
			break;
		case R.id.rel_title:
			//切换节点
			final CloudDialog nodeDialog = DialogUtil
					.createDialog(CurrContext, DialogUtil.POP_AREA_SELECT_DIALOG);
			nodeDialog.setListviewAdapterComplex(nodeMapList);
			nodeDialog.getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
							areaTv.setText(nodeMapList.get(position).get("name")
									.toString());
							// The id goes through toString and parseInt because the map stores
							// Object values; choosing row 0 sets nodeID back to 0.
							nodeID = Integer.parseInt(nodeMapList.get(position)
									.get("id").toString());
							//取消请求
							HttpUtil.getClient().cancelRequestsByTAG("firewall_list", false);
							//刷新列表
							data.clear();
							refresh.PageIndex = 1;
							refresh.setRecordCount(1);
							bindList();
							nodeDialog.dismiss();
						}
					});
			// The dialog starts just below the title: with a window height of 1920, a top view of
			// 144 and a title bar of 72, it sits at y = 216 and is 1920 − 216 = 1704 high.
			nodeDialog.setLocationDialog(Gravity.TOP,
					0,
					topView.getHeight() + Utils.getTitleBarHeight(this),
					Utils.getWindowsWidth(this),
					Utils.getWindowsHeight(this) - topView.getHeight()
							- Utils.getTitleBarHeight(this), 1.0F);
			nodeDialog.setDialogAnim(R.style.dialogWindowAnim2);
			nodeDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定列表
	 */
	private void bindList() {
		// Each call makes a new adapter, binds it to the list and registers the refresh event
		// again, then requests the page stored in refresh.PageIndex.
		data = new V1Adapter<FirewallEntity>(CurrContext,R.layout.item_firewall_list);
		
		data.bindTo(firewallListGv);

		data.bindListener(new V1Adapter.V1AdapterListener<FirewallEntity>() {

			@Override
			public void Item_Click(ViewHolder view, FirewallEntity src,
					int position) {

			}

			@Override
			public void Item_View(ViewHolder view, final FirewallEntity src, int position) {
				data.viewBinding.set(view.convertView, src);
				// Without a name the row shows only the firewall id, for example "FW1"; with a
				// name it shows "FW1(web)".
				if(TextUtils.isEmpty(src.getName())){
					view.setText(R.id.tv_name,src.getFirewall_id());
				} else {
					view.setText(R.id.tv_name,src.getFirewall_id()+"("+src.getName()+")");
				}
				
				view.setText(R.id.tv_num, "主机数" + src.getNum());
				view.get(R.id.rel_del).setOnClickListener( new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The delete action passes getId(), not the firewall id shown on
								// screen.
								operTip(src.getId());
							}
						});
			}
		});
		// Set before the first request, because doGetFirewallList sends PageSize as "limit".
		refresh.PageSize= 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			
			@Override
			public void onRefresh(int PageIndex) {
				// Refresh clears the rows before fetching, while load-more appends; both ignore
				// their PageIndex argument and read refresh.PageIndex when the request is built.
				data.clear();
				doGetFirewallList();
			}
			
			@Override
			public void onLoadMore(int PageIndex) {
				doGetFirewallList();
			}
		});
		doGetFirewallList();
	}


	/**
	 * 删除提示
	 */
	private void operTip(final int firewallID) {
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
				.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		operDialog.setContent("确认将选中防火墙删除？");
		// The delete runs only from the positive button; the dialog is dismissed right after the
		// request starts.
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			
			@Override
			public void perform() {
				doDelFirewall(firewallID);
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	/**
	 * 删除防火墙
	 * @param firewallID 防火墙id
	 */
	private void doDelFirewall(int firewallID) {
		// When no network is available nothing happens: no progress dialog and no request.
		if(Utils.isNetworkAvailable(CurrContext, true)){
			showDialog("正在删除，请稍候");
			JSONObject param = new JSONObject();
			// If building the JSON throws, the error is only printed and the request is still sent
			// with whatever fields were added.
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("id", firewallID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.cdn-console.example/API/instance/firewallDelete", param,"application/json" ,new HttpResponseHandler(CurrContext,true) {
				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(s, ResultEntity.class);
					Message msg = new Message();
					// The delete endpoint reports success as code 1, while the list handling below
					// treats 0 as failure and −1 as empty.
					if (1 == (rs.getCode())) {
						msg.what = OPER_SUCCESS;
						msg.obj = "删除成功";
					} else {
						msg.obj = rs.getMessage();
						msg.what = OPER_FAIL;
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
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
	/**
	 * 防火墙列表
	 */
	private void doGetFirewallList() {
		if(Utils.isNetworkAvailable(CurrContext, true)){
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("nodeid", nodeID);
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postWithTag(CurrContext, "https://api3.cdn-console.example/API/instance/firewallList", param,"application/json" ,new HttpResponseHandler(CurrContext,true) {

				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<FirewallEntity>>>() {
					}.getType();
					ResultPageEntity<List<FirewallEntity>> rs = gson.fromJson(s, type);
					Message msg = new Message();
					// Code 0 shows the server's message; code −1 clears the record count and shows
					// the empty label; beyond page 1 on the last page only a toast shows;
					// otherwise the total (0 when null) sets the record count and the rows are
					// appended.
					if (0==rs.getCode()) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					} else if (-1 == rs.getCode()){
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA;
					} else if(refresh.PageIndex != 1 && refresh.isPageLast()){
						msg.what = LOAD_NO_MORE;
						msg.obj = "亲,没数据啦";
					} else {
						if(rs.getTotal()!=null){
							refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
						}else{
							refresh.setRecordCount(0);
						}
						List<FirewallEntity> entityList = rs.getData();
						data.add(entityList);
						data.notifyDataSetChanged();
					}
					handler.sendMessage(msg);
					
					// Runs after every successful response, whatever its code, so the empty label
					// always matches the adapter's current contents.
					if (data.isEmpty()) {
						noFirewallTv.setVisibility(View.VISIBLE);
					} else {
						noFirewallTv.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				
				@Override
				public void onFinish() {
					// Ends the pull-to-refresh indicator on both success and failure; closeDialog
					// is also called here, although the list request never shows a progress
					// dialog.
					refresh.setRefreshComplete();
					closeDialog();
				}
			},"firewall_list");
		} else {
			// Without network the refresh indicator is still stopped, so a pull gesture does not
			// stay pending.
			refresh.setRefreshComplete();
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is rebuilt from page 1 only when the result is not RESULT_OK and an Intent came
		// back.
		if (RESULT_OK != resultCode) {
			// The Intent parameter hides the adapter field of the same name; unlike the other
			// resets, the record count is not reset here before bindList rebuilds the adapter.
			if (null != data) {
				refresh.PageIndex = 1;
				bindList();
			}
		}
	}

}
