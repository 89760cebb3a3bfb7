/*
 * Lets the user pick service types for the accounts passed in by the launching intent, then
 * returns the picked ones to the caller. _OnInit reads the extras, bindList sets up the adapter
 * and pull-to-refresh, and doGetServiceType posts the request. Its callback appends the parsed
 * types to the adapter and sends a status Message to handler, which on success pre-checks rows
 * whose codes appear in the incoming type list. Checked state lives on each CommonAddEntity
 * through dataChange, and the right title button joins the flagged entries into comma-separated
 * extras for setResult.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.CdnUsersEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CdnSelectServiceTypeActivity extends BaseActivity implements View.OnClickListener
{
	private ScrollerContainListView typeListGv;
	private TextView noTypeTv;

	/**
	 * Message.what codes from the request callback; only LOAD_FAIL and LOAD_NO_MORE put text in
	 * obj.
	 */
	private final static int LOAD_SUCCESS = 1;
	private final static int LOAD_FAIL = -1;
	private final static int LOAD_NO_DATA = 2;
	private final static int LOAD_NO_MORE = 3;
	/**
	 * userIDs is sent with the request; typeCodes holds the codes to show as already checked once
	 * the list loads.
	 */
	private String userIDs = "";
	private String typeCodes = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case LOAD_SUCCESS:
				// Marks each loaded item whose code matches an incoming code. Example: typeCodes
				// "x,y" with items x and z checks only x. The item flag is set even when no row
				// view exists, because Item_View rebuilds the box from it.
				if(!"".equals(typeCodes)){
					String[] typeIDsArr = typeCodes.split(",");
					for(int i=0;i<data.getCount();i++){
						CommonAddEntity item = data.get(i);
						for(String typeCode:typeIDsArr){
							if(typeCode.equals(item.getCode())){
								View view = typeListGv.getChildAt(i);
								if(view!=null){
									CheckBox cb = (CheckBox) view.findViewById(R.id.check_select);
									cb.setChecked(true);
								}
								item.setIs_checked(true);
							}
						}
					}
				}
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

	PullToRefreshView refresh = null;
	V1Adapter<CommonAddEntity> data = null;

	@Override
	protected View getTopView()
	{
		View topView = inflater.inflate(R.layout.view_title_cdn_search_service_type, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView()
	{
		View centerView = inflater.inflate(R.layout.activity_cdn_search_service_type, null);
		noTypeTv = (TextView) __.get(centerView, R.id.tv_no_type);
		typeListGv = (ScrollerContainListView) __.get(centerView, R.id.type_list);
		refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
		// No footer, since the whole list comes back in one page.
		refresh.setRefreshFooterShow(false);
		return centerView;
	}

	@Override
	protected void _OnInit()
	{
		super._OnInit();
		userIDs = getIntent().getStringExtra("account_id_str");
		typeCodes = getIntent().getStringExtra("type_code_str");
		// An empty account list closes the screen before any request is made.
		if("".equals(userIDs)){
			finish();
		}else{
			bindList();	
		}
	}

	/**
	 * 描述：绑定加速类型列表
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void bindList()
	{
		data = new V1Adapter(CurrContext, R.layout.item_task_instance_list);
		data.bindTo(typeListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>()
		{
			public void Item_Click(ViewHolder holder, CommonAddEntity item, int position){
				
				
			}	

			@Override
			public void Item_View(final ViewHolder view, final CommonAddEntity src, final int position)
			{
				((CheckBox)view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				if(src.isIs_checked()){
					((CheckBox)view.get(R.id.check_select)).setChecked(true);
				}else{
					((CheckBox)view.get(R.id.check_select)).setChecked(false);
				}
				view.setText(R.id.tv_instance_name, src.getName());
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton arg0, boolean arg1){
						dataChange(position,arg1);
					}
				});
				// A tap on the row flips the box, which fires the listener above and updates the
				// item.
				view.get(R.id.rel_instance).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						((CheckBox) view.get(R.id.check_select)).setChecked(!src.isIs_checked());
					}
				});
			}
		});
		
		// One page of up to 1000 rows, so every type arrives in a single response; onLoadMore does
		// nothing.
		refresh.PageSize = 1000;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent()
		{
			@Override
			public void onRefresh(int PageIndex)
			{
				// This pull path does its own network check so the indicator can be stopped,
				// because doGetServiceType returns without stopping it.
				if (!Utils.isNetworkAvailable(CurrContext, true))
				{
					refresh.setRefreshComplete();
					return;
				}
				// Cleared before fetching because onSuccess appends to the adapter without
				// clearing it.
				data.clear();
				doGetServiceType();
			}

			@Override
			public void onLoadMore(int PageIndex)
			{

			}

		});
		doGetServiceType();
	}

	private void doGetServiceType()
	{
		if (!Utils.isNetworkAvailable(CurrContext, true))
		{
			return;
		}

		showDialog("正在获取加速类型列表，请稍候");
		JSONObject param = new JSONObject();
		try
		{
			param.put("token", DalUtil.getToken(CurrContext));
			// type selects the service-type list from the endpoint, narrowed by the chosen
			// accounts.
			param.put("type", "serviceType");
			param.put("users", userIDs);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		HttpUtil.postWithTag(CurrContext, "https://api3.cdnhost.example/API/cdn/cdnUsers", param, "application/json", new HttpResponseHandler(CurrContext, true)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				Gson gson = new Gson();
				Type type = new TypeToken<ResultEntity<CdnUsersEntity>>()
				{
				}.getType();
				ResultEntity<CdnUsersEntity> rs = gson.fromJson(content, type);
				Message msg = new Message();
				// Code 0 carries an error message, -1 means no types, and any other code carries
				// data.
				if (rs.getCode() == 0)
				{
					msg.what = LOAD_FAIL;
					msg.obj = rs.getMessage();
				}
				else if (-1 == rs.getCode())
				{
					// Only the record count is zeroed; rows already in the adapter are left as
					// they are.
					refresh.setRecordCount(0);
					msg.what = LOAD_NO_DATA;
				}
				else
				{
					if (refresh.PageIndex == 1 || !refresh.isPageLast())
					{
						CdnUsersEntity entity = rs.getData();
						// Gson reads an untyped JSON object as a LinkedTreeMap; each key/value
						// pair becomes one unchecked entry in map order, and any other shape adds
						// nothing.
						if(entity.getServiceTypes() instanceof LinkedTreeMap){
							LinkedTreeMap<String, String> serviceTypes = (LinkedTreeMap)entity.getServiceTypes();
							Iterator<String> iter = serviceTypes.keySet().iterator();
							List<CommonAddEntity> typeList = new ArrayList<CommonAddEntity>();
							String key;
							while(iter.hasNext()){
							    key = iter.next();
							    typeList.add(new CommonAddEntity(serviceTypes.get(key), key, false));
							}
							data.add(typeList);
						}
						data.notifyDataSetChanged();
						msg.what = LOAD_SUCCESS;
					}
					else
					{
						msg.what = LOAD_NO_MORE;
						msg.obj = "亲,没数据啦";
					}
				}
				// Sent after the adapter is filled, so the pre-check loop sees the new items.
				handler.sendMessage(msg);
				
				// Runs after each outcome, so the empty-state text matches whatever rows are
				// present.
				if(data.isEmpty()){
					noTypeTv.setVisibility(View.VISIBLE);
				}else{
					noTypeTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error)
			{
				Message msg = new Message();
				msg.what = LOAD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish()
			{
				// Called after both success and failure, closing the loading dialog.
				refresh.setRefreshComplete();
				closeDialog();
			}
		}, "service_type_list");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_btn:
			// Returns with no extras; only the right button sends a selection, under code 11.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:
			StringBuffer buf = new StringBuffer("");
			StringBuffer buf2 = new StringBuffer("");
			
			// Codes and names are collected in list order with a trailing comma each, which the
			// substring drops. Example: checked x and y give "x,y"; nothing checked gives empty
			// strings.
			for(CommonAddEntity item:data.getList()){
				if(item.isIs_checked()){
					buf.append(item.getCode()).append(",");
					buf2.append(item.getName()).append(",");
				}
			}

			Intent data = new Intent();
			if(!"".equals(buf.toString())){
				data.putExtra("type_code_str",  buf.toString().substring(0, buf.toString().length()-1));
				data.putExtra("type_name_str",  buf2.toString().substring(0, buf2.toString().length()-1));
			}else{
				data.putExtra("type_code_str",  "");
				data.putExtra("type_name_str",  "");
			}
			// Result code 11 marks a service-type selection; the channel screen uses 12.
			setResult(11, data);
			finish();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Called by each row's CheckBox listener with the adapter index captured when the row was
	 * bound.
	 */
	public void dataChange(int position, boolean flag){
		data.get(position).setIs_checked(flag);
	}

}
