/*
 * Runs a three-page wizard that creates a cloud host, with pages from FraInstanceAddStepOne,
 * FraInstanceAddStepTwo and FraInstanceAddStepDone in a ViewPager and the bottom buttons switched
 * per page. On init it builds the pages and requests the coupon balance. doCalculatePrice and
 * doInstanceAdd read their settings straight from the fraOne and fraTwo fields and post them as
 * JSON. Each HTTP callback turns its outcome into a Message for the handler, which runs on the
 * main thread. The handler updates the price text, stores couponBalance, shows errors, or ends the
 * activity with result 1.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.CouponBalanceEntity;
import com.evrero.cdn.entity.InstancePriceEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.adapter.FragmentViewPagerAdapter;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class InstanceAddActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes read by the handler; all three requests report every error as PRICE_FAIL, with
	 * the text to show in msg.obj.
	 */
	private final static int PRICE_SUCCESS=1,PRICE_FAIL=-1,COUPON_SUCCESS=2,ADD_SUCCESS=3;
	
	private ViewPager mViewPager;
	/**
	 * The bottom bar: price and unit labels plus the previous, next and done buttons.
	 */
	private TextView priceTv,priceUnitTv,prevTv,nextTv,doneTv;//底部标签
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	FragmentViewPagerAdapter pageAdapter=null;
	
	/**
	 * Read by doCalculatePrice and doInstanceAdd to build request bodies, so the step pages must
	 * have filled their selections first.
	 */
	public FraInstanceAddStepOne fraOne;
	FraInstanceAddStepTwo fraTwo;
	FraInstanceAddStepDone fraDone;
	
	//数据
	public RelativeLayout mainRel;
	/**
	 * Holds the balance as the text that came back; it stays "0" until the coupon reply arrives
	 * and is sent only when fraDone.useCoupon is set.
	 */
	public String couponBalance="0"; //优惠卷的余额
	
	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_instance_add, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		final View centerView = inflater.inflate(R.layout.activity_instance_add, null);		
		mViewPager=(ViewPager)__.get(centerView, R.id.mViewPager);
		// A limit of 3 with three pages keeps every page attached, so fraTwo's views still exist
		// when doInstanceAdd runs from the last page.
		mViewPager.setOffscreenPageLimit(3);
		priceTv=(TextView)__.get(centerView, R.id.tv_price);
		priceUnitTv=(TextView)__.get(centerView, R.id.tv_price_unit);
		prevTv=(TextView)__.get(centerView, R.id.tv_prev);
		prevTv.setOnClickListener(this);
		nextTv=(TextView)__.get(centerView, R.id.tv_next);
		nextTv.setOnClickListener(this);
		doneTv=(TextView)__.get(centerView, R.id.tv_done);
		doneTv.setOnClickListener(this);
		mainRel=(RelativeLayout)__.get(centerView, R.id.rel_main);
		return centerView;
	}
	@Override
	protected void _OnInit(){
		super._OnInit();
		
		// The pages are built before the coupon request, so the handler never sees a reply while
		// fraOne is still null.
		initFragment();
		
		doGetCouponPrice();
	}
	private void initFragment(){
		fraOne=new FraInstanceAddStepOne();
		fragments.add(fraOne);
		fraTwo=new FraInstanceAddStepTwo();
		fragments.add(fraTwo);
		fraDone=new FraInstanceAddStepDone();
		fragments.add(fraDone);
		pageAdapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),mViewPager,fragments);
		pageAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onExtraPageSelected(int i) {
				//要根据不同的功能 做出相应的效果
				prevTv.setVisibility(View.INVISIBLE);
				nextTv.setVisibility(View.INVISIBLE);
				doneTv.setVisibility(View.INVISIBLE);
				switch (i) {
				case 0:
					nextTv.setVisibility(View.VISIBLE);	
					break;
				case 1:
					prevTv.setVisibility(View.VISIBLE);
					nextTv.setVisibility(View.VISIBLE);
					break;
				case 2:
					prevTv.setVisibility(View.VISIBLE);
					doneTv.setVisibility(View.VISIBLE);	
					// Runs each time the last page is selected, so the summary is built after the
					// earlier pages have been edited.
					fraDone.initData();
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_prev:
			// Previous shows only on pages 1 and 2, so the target index stays at 0 or above; next
			// shows only on pages 0 and 1, so it stays at 2 or below.
			mViewPager.setCurrentItem(pageAdapter.getCurrentPageIndex()-1);
			break;
		case R.id.tv_done:
			doInstanceAdd();
			break;
		case R.id.tv_next:
			mViewPager.setCurrentItem(pageAdapter.getCurrentPageIndex()+1);
			break;
		case R.id.title_left_btn:
			// Result -1 marks a cancel; a successful create returns 1 with an extra.
			setResult(-1);
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 添加云主机
	 */
	public void doInstanceAdd(){
		if(!Utils.isNetworkAvailable(CurrContext, true)) return;
		// The password is the only field checked here; empty or blank input stops the request.
		if(TextUtils.isEmpty(fraTwo.pwdEd.getText().toString().trim())){
			UtilHelper.MessageShow("登录密码不能为空");
			return;
		}
		JSONObject obj=new JSONObject();
		try {
			obj.put("token", DalUtil.getToken(CurrContext));			
			// If any of cpu, mem, node, system or lineType is null, the remaining keys in this
			// block are left out, and the outer fields are still added.
			try {
				obj.put("name", fraTwo.nameTv.getText().toString().trim());
				obj.put("cpuid", fraOne.cpu.getId());
				obj.put("memid", fraOne.mem.getId());
				obj.put("nodeid", fraOne.node.getId());
				obj.put("imageid", fraOne.system.getId());
				obj.put("networkid", fraOne.lineType.getId());				
				// The whole stored balance is sent as the amount to apply.
				if(fraDone.useCoupon){
					obj.put("couponprice", couponBalance);//–使用的奖金账户余额
				}
			}catch (NullPointerException e) {
				e.printStackTrace();
			}		
			obj.put("disktype", fraOne.diskType);
			obj.put("diskvalue", fraOne.diskStorage);
			obj.put("networkvalue", fraOne.tape);
			obj.put("type", fraOne.billType);//–付费类型
			obj.put("num", fraTwo.num);
			obj.put("pass", fraTwo.pwdEd.getText().toString().trim());//–添加时候临时的登录密码
			obj.put("note", fraTwo.remarkTv.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog is closed in onFinish, which runs after either success or failure.
		showDialog("正在创建云主机，请稍候");
		
		HttpUtil.post(CurrContext, "https://api3.cloudhost.example/API/instance/create", obj,
				"application/json", new HttpResponseHandler(CurrContext,
						false) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						Message msg = new Message();
						ResultEntity<?> rs;
						Gson gson = new Gson();
						rs = gson.fromJson(response,
								ResultEntity.class);
						// Code 0 is a server-side failure whose message is shown; any other code
						// counts as created.
						if(rs.getCode()==0){
							msg.what = PRICE_FAIL;
							msg.obj = rs.getMessage();
						}
						else{
							msg.what=ADD_SUCCESS;
						}
						// The handler was created on the main thread, so the UI work it does runs
						// there and not on the HTTP callback thread.
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Message msg = new Message();
						msg.what = PRICE_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeDialog();
					}
					
				});
	}
	
	
	/**
	 * 计算价格 
	 */
	public void doCalculatePrice(){
		// Posts the current configuration under the price API's key names (linetype, disk,
		// paytype). The reply's totalprice then reaches the handler as PRICE_SUCCESS.
		if(!Utils.isNetworkAvailable(CurrContext, true)) return;
		JSONObject obj=new JSONObject();
		try {
			try {
				obj.put("cpuid", fraOne.cpu.getId());
				obj.put("memid", fraOne.mem.getId());
				obj.put("nodeid", fraOne.node.getId());
				obj.put("linetype", fraOne.lineType.getId());
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			obj.put("disktype", fraOne.diskType);
			obj.put("disk", fraOne.diskStorage);
			obj.put("networkvalue", fraOne.tape);//–带宽值
			
			obj.put("paytype", fraOne.billType);
			obj.put("num", fraTwo.num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api3.cloudhost.example/API/instance/calculatePrice", obj, "application/json", new HttpResponseHandler(
				CurrContext,false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = new Message();
				InstancePriceEntity rs;
				Gson gson = new Gson();
				rs = gson.fromJson(response, InstancePriceEntity.class);
				if(rs.getCode()==0){
					msg.what=PRICE_FAIL;
					msg.obj=rs.getMessage();
				}else{
					msg.what=PRICE_SUCCESS;
					// The total is passed on as an object, and the handler renders it with
					// String.valueOf.
					msg.obj=rs.getTotalprice();
				}
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				Message msg = new Message();
				msg.what = PRICE_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}
		});
	}
	
	//获取优惠劵余额
	private void doGetCouponPrice(){
		// Returns without a request when no network is available, so couponBalance keeps "0".
		if(!Utils.isNetworkAvailable(CurrContext, false)) return;
		JSONObject obj=new JSONObject();
		try {
			obj.put("token",DalUtil.getToken(CurrContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api3.cloudhost.example/API/profile/couponBalance", obj, "application/json", new HttpResponseHandler(
				CurrContext,false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = new Message();
				CouponBalanceEntity rs;
				Gson gson = new Gson();
				rs = gson.fromJson(response, CouponBalanceEntity.class);
				if(rs.getCode()==0){
					msg.what=PRICE_FAIL;
					msg.obj=rs.getMessage();
				}else{
					msg.what=COUPON_SUCCESS;
					// The total becomes couponBalance through the handler, not here, so the field
					// is written only on the main thread.
					msg.obj=rs.getTotal();
				}
				handler.sendMessage(msg);				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				Message msg=new Message();
				msg.what = PRICE_FAIL;
				msg.obj="网络异常，请稍候再试";
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Dispatches the messages built by all three request callbacks.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PRICE_SUCCESS:
				// A null total leaves the previous price and unit on screen.
				if(msg.obj!=null){
					priceTv.setText(String.valueOf(msg.obj));
					// Picks the unit from billType: 1 per hour, 2 per month, 3 per year. For
					// example, a total of 30 with billType 2 shows 30 and /月; other values keep
					// the old unit.
					switch (fraOne.billType) {
					case 1:
						priceUnitTv.setText("/小时");
						break;
					case 2:
						priceUnitTv.setText("/月");
						break;
					case 3:
						priceUnitTv.setText("/年");
						break;
					default:
						break;
					}
					
				}
				break;
			case PRICE_FAIL:
				// Shows the server message or the network-error text carried in msg.obj.
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case COUPON_SUCCESS:
				if(msg.obj!=null){
					couponBalance=msg.obj.toString();
				}
				break;	
			// Returns result 1 with oper_success true so the calling screen can tell a create
			// happened.
			case ADD_SUCCESS:
				UtilHelper.MessageShow("创建成功");
				Intent data=new Intent();
				data.putExtra("oper_success", true);
				setResult(1,data);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
