/*
 * Shows the paged list of monitor records for the monitor id passed as the "mid" extra, and lets
 * the user pause or start each record. _OnInit reads the id and calls bindList, which builds the
 * adapter, wires pull-to-refresh and fetches the first page through doGetRecordList. Tapping a
 * row's action area opens a confirmation dialog in operTip, whose positive button calls
 * doRecordStatus. Both request callbacks report their outcome by sending a Message to handler,
 * which shows the text and, after a successful status change, reloads the list from page one.
 */
package com.evrero.cdn.view.console.dns;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsMonitorRecordEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;
import com.evrero.cdn.widget.swaplist.SwipeListView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DnsCrashRecordActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes read by handler; LOAD_NO_DATA is sent without text and matches no case there,
	 * so it produces no notice.
	 */
	private static final int LOAD_FAIL=-1;
	private static final int LOAD_NO_DATA=2;
	private static final int LOAD_NO_MORE=3;
	private static final int OPER_SUCCESS=10;
	private static final int OPER_FAIL=-10;
	
	private static final String API_READ_RECORD_STATUS = "https://api.cdn-provider.example/API/dns/monitorRecordStatus";
	
	private static final String API_READ_RECORD_LIST="https://api.cdn-provider.example/API/dns/monitorRecordList";
	
	private TextView noRecordTv;
	private SwipeListView recordListGv;
	PullToRefreshView refresh = null;
	V1Adapter<DnsMonitorRecordEntity> data = null;

	/**
	 * Monitor id from the launching intent, sent as "mid" with both the list request and the
	 * status request; 0 means none was given.
	 */
	private int mid=0;
	 /**
	  * Created with the no-argument constructor, so it is bound to the looper of the thread that
	  * builds the activity, and messages are handled there.
	  */
	 @SuppressLint("HandlerLeak")
	 Handler handler=new Handler()
	    {			
			@Override
			public void handleMessage(Message msg) {
				// The first switch shows the text of each message that carries one; msg.obj is
				// only read for these four codes.
				switch (msg.what) {
				case OPER_SUCCESS:
				case LOAD_NO_MORE:
				case LOAD_FAIL:
				case OPER_FAIL:
					UtilHelper.MessageShow(msg.obj.toString());
					break;
				}
				
				switch (msg.what) {
				case OPER_SUCCESS:	
					// A successful status change restarts paging: the adapter is emptied, the page
					// index and record count are reset, and bindList fetches page one again.
					data.clear();
					refresh.PageIndex = 1;
					refresh.setRecordCount(1);
					bindList();
					break;
				}
			}
	     
	    };

	@Override
	protected View getTopView() {
		View titleView= inflater.inflate(R.layout.view_title_dns_monitor_record, null);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);
		return titleView;
	}
	
	@Override
	protected View getCenterView() {
		View centerView=inflater.inflate(R.layout.activity_dns_monitor_record, null);
		
		noRecordTv=(TextView)__.get(centerView, R.id.tv_no_record);
		recordListGv=(SwipeListView)__.get(centerView, R.id.monitor_record_list);
		refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1); 
		// The swipe settings need recordListGv, so this runs only after the view has been looked
		// up above.
		swapProSet();;
		return centerView;
	}
	
	@Override
	protected void _OnInit() {
		super._OnInit();
		// A missing extra yields 0, which ends the activity before any request is made.
		mid=getIntent().getIntExtra("mid", 0);
		if(mid==0)
			finish();
		else
			bindList();
	}
	
    private void swapProSet()
	{      
    	recordListGv.setSwipeMode(3);
    	recordListGv.setSwipeActionLeft(0);
    	// Integer arithmetic: on a 1080-pixel-wide window this is 1080/8=135, times 7 is 945,
    	// minus 15 gives 930.
    	recordListGv.setOffsetLeft(Utils.getWindowsWidth(this)/8*7-15);  	
    	recordListGv.setAnimationTime(200);  	
    	recordListGv.setSwipeOpenOnLongPress(true);
    	recordListGv.setSwipeCloseOnLongPress(true);
    	recordListGv.setSwipeCloseAllItemsWhenMoveList(true);
	}
	
    private void bindList(){
    	
    	// A new adapter is created and bound on every call, so rows held by the previous adapter
    	// are dropped rather than merged.
    	data= new V1Adapter<DnsMonitorRecordEntity>(CurrContext, R.layout.item_monitor_record_list);  
		data.bindTo(recordListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<DnsMonitorRecordEntity>() {
			@Override
			public void Item_Click(ViewHolder view,final DnsMonitorRecordEntity src,int position) {
			}
			@Override
			public void Item_View(ViewHolder view,final DnsMonitorRecordEntity src,int position) {
				// Status 1 renders the record as running and offers pause; any other value renders
				// it paused and offers start.
				if (src.getStatus()==1) {
					view.get(R.id.iv_label).setBackgroundResource(R.drawable.console_instance_status_open);
					view.setText(R.id.tv_status, "开启");
					view.setText(R.id.tv_oper, "暂停");
					view.get(R.id.rel_oper).setBackgroundResource(R.color.status_0);
				}else {
					view.get(R.id.iv_label).setBackgroundResource(R.drawable.console_instance_status_close);
					view.setText(R.id.tv_status, "暂停");
					view.setText(R.id.tv_oper, "开启");
					view.get(R.id.rel_oper).setBackgroundResource(R.color.status_1);
				}
				view.setText(R.id.tv_ip,"IP:"+ src.getIp());
				// The click handler reads the row's status when clicked and requests the opposite
				// value: 1 sends 0, anything else sends 1.
				view.get(R.id.rel_oper).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if (src.getStatus()==1) {
							operTip(src.getId(),0);//暂停
						}else {
							operTip(src.getId(), 1);//开启
						}
					}
				});
			}
		});
		// Page size 15 is sent as "limit" and the refresh view's PageIndex as "page".
		refresh.PageSize=15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			
			@Override
			public void onRefresh(int PageIndex) {
				// A pull-down refresh empties the adapter first, while load-more keeps the
				// existing rows and appends the next page.
				data.clear();
				doGetRecordList();
				
			}
			
			@Override
			public void onLoadMore(int PageIndex) {
				doGetRecordList();			
			}
		});
		
		doGetRecordList();
    }
    
    //开启运行/暂停记录状态
    	 private void operTip(final int recordID,final int status){
    		 
    		// The dialog text only reflects the target status; the request itself is made only
    		// when the positive button's callback runs, which also dismisses the dialog.
    		final CloudDialog.NormalDialog operDialog= (CloudDialog.NormalDialog)DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
    			
    		 operDialog.setTitle("提示");
    		 if (1==status) {
    			 operDialog.setContent("确认将选中记录开启？");	
			   }else {
				operDialog.setContent("确认将选中记录暂停？");
			   }
    	
    		 operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {			
				@Override
				public void perform() {
					doRecordStatus(recordID,status);
					operDialog.dismiss();
				}
			});
    		 
    		 operDialog.show();
    	}
    
    
    private void doGetRecordList()
    {
    	// Without a network, no dialog is shown and onFinish never runs, so the refresh indicator
    	// is closed here.
    	if(!Utils.isNetworkAvailable(CurrContext, true)) {
    		refresh.setRefreshComplete();
    		return;
    	}
    	showDialog("正在获取记录列表，请稍候");
    	
    	JSONObject param=new JSONObject();
    	try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("mid", mid);
			param.put("page", refresh.PageIndex);
			param.put("limit", refresh.PageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	HttpUtil.postWithTag(CurrContext,API_READ_RECORD_LIST,param, "application/json", new HttpResponseHandler(CurrContext, true)
    	{
    		@Override
    	    public void onSuccess(int statusCode, Header[] headers, String responseString){ 
    			super.onSuccess(statusCode, headers, responseString);
    			Gson gson = new Gson();
    			Type type = new TypeToken<ResultPageEntity<List<DnsMonitorRecordEntity>>>() {
  					  }.getType();
  					ResultPageEntity<List<DnsMonitorRecordEntity>> rs =gson.fromJson(responseString, type);
    			Message msg=new Message();
    			// The response code selects the outcome: 0 is a failure whose server message is
    			// shown, -1 means no records and zeroes the count, a page past the first that the
    			// refresh view reports as last gives the no-more notice, and anything else appends
    			// the page's rows.
    			if(rs.getCode()==0)
    			{
    				msg.what=LOAD_FAIL;
    				msg.obj=rs.getMessage();
    			}else if(-1==rs.getCode()){
    				
    				refresh.setRecordCount(0);
    				msg.what=LOAD_NO_DATA;
    			}else if(refresh.PageIndex!=1&&refresh.isPageLast()){
    				
    				msg.what=LOAD_NO_MORE;
    				msg.obj="亲,没数据啦";
    			    }else {
    			    	if(rs.getTotal()!=null){
							// The total arrives as a string; "37" becomes a record count of 37,
							// and a null total is treated as 0.
							int total=Integer.parseInt(rs.getTotal());
							refresh.setRecordCount(total);
						}else {
							refresh.setRecordCount(0);
						}
						
					List<DnsMonitorRecordEntity> entityList = rs.getData();
					data.add(entityList);
					data.notifyDataSetChanged();
    			}
    			handler.sendMessage(msg);
    			// The empty-state label follows whatever the adapter holds after every successful
    			// response, so it also updates on the failure and no-data branches.
    			if(data.isEmpty()){
 					noRecordTv.setVisibility(View.VISIBLE);
 				}else {
					noRecordTv.setVisibility(View.GONE);
				}
    		}
    		@Override
    	    public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable){ 
    			// Transport failures reuse LOAD_FAIL with a fixed network-error text.
    			Message msg=new Message();
    			msg.what=LOAD_FAIL;
    			msg.obj="网络异常，请稍候再试";
    			handler.sendMessage(msg);
    		}
    		@Override
    		public void onFinish() {
    			refresh.setRefreshComplete();
    			closeDialog();
    		}
    	},"firewall_list");
    }
    
  //实现开启及暂停操作
  	private void doRecordStatus(int recordID,int status)
  	{
  		// Without a network the method returns before showing the dialog, so there is nothing to
  		// close.
  		if(!Utils.isNetworkAvailable(CurrContext, true))
      		return;
  		showDialog("正在执行，请稍候");
  		JSONObject param=new JSONObject();
  		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("id", recordID);
			param.put("status", status);
			param.put("mid", mid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
  		HttpUtil.post(CurrContext, API_READ_RECORD_STATUS, param, "application/json",new HttpResponseHandler(CurrContext, true)
  		{
  			@Override
  	    	public void onSuccess(int statusCode, Header[] headers, String responseString){ 
  	    		super.onSuccess(statusCode, headers, responseString);
  	    		
  	    		Gson gson = new Gson();
					ResultEntity<?> rs =gson.fromJson(responseString, ResultEntity.class);
					Message msg=new Message();
					// Here code 1 means success, unlike the list request where 0 is the failure
					// code; only success makes the handler reload the list.
					if (1==rs.getCode()) {
						msg.what=OPER_SUCCESS;
						msg.obj="执行成功";
					}else {
						msg.obj=rs.getMessage();
						msg.what=OPER_FAIL;
					}
					handler.sendMessage(msg);
  	    	}
  	    	@Override
  			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
  				Message msg=new Message();
  				// A transport failure is reported with LOAD_FAIL, which only shows the text and
  				// does not reload.
  				msg.what=LOAD_FAIL;
    			msg.obj="网络异常，请稍候再试";
    			handler.sendMessage(msg);
  			}
  	    	@Override
  	    	public void onFinish() {
  	    		closeDialog();
  	    	}
  		});
	}
  	
	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled; it closes the activity without setting a
		// result.
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
		
	}


}
