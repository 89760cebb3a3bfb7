/*
 * Shows the details of one DNS domain, passed as the serialized "dns" extra, as four tabbed
 * fragments in a ViewPager: info, records, resolution policies and crash detection. _OnInit loads
 * the tab titles from a string array and then builds the fragments, and both lists are passed
 * together to the pager adapter. The selected tab index, kept in columnSelectIndex, decides the
 * title text, which title button is visible, which add screen the add button opens, and which
 * fragment reloads when that screen returns. Leaving through the back button or key reports
 * isNeedRefresh to the caller through the result code.
 */
package com.evrero.cdn.view.console.dns;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.DnsDomainEntity;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DnsDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleContent;
	/**
	 * Add and save buttons; on each tab the page listener makes only one of them visible.
	 */
	public Button titleRightAddBtn,titleRightSaveBtn;//添加/保存按钮
	
	public DnsDomainEntity dns=null;
	
	FixedViewPagerAdapter pageAdapter=null;
	ArrayList<String> catalogs = new ArrayList<String>();
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	
	 /**
	  * When true, leaving returns result 1 with "oper_success" set; otherwise the result is -1.
	  */
	 public boolean isNeedRefresh=false;
	
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	
	FraDnsRecord fraRecord=null;
	FraDnsSty fraSty=null;
	FraDnsCrash fraCrash=null;
	
	/**
	 * Index of the selected tab, starting at 0 for the info tab; read by onClick and
	 * _OnActivityResult.
	 */
	private int columnSelectIndex=0;
	
	@Override
	protected View getTopView() {
		View titleView= inflater.inflate(R.layout.view_title_dns_detail, null);
		titleContent = (TextView)__.get(titleView, R.id.title_content);
		titleRightAddBtn = (Button)__.get(titleView, R.id.title_right_btn_add);
		titleRightAddBtn.setOnClickListener(this);
		titleRightSaveBtn=(Button)__.get(titleView, R.id.title_right_btn_save);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);//返回按钮
		return titleView;
	}

	@Override
	protected View getCenterView() {
		View centerView=inflater.inflate(R.layout.activity_dns_detail, null);
		// 顶部切换bar及ViewPager
		mSlidingTabLayout = (SlidingTabLayout) __.get(centerView, R.id.sliding_tabs);
		mViewPager = (ViewPager) __.get(centerView, R.id.viewpager);	
		return centerView;
    }
	/**
	 * 方法入口
	 */
	@Override
	protected void _OnInit() {
		super._OnInit();
		dns=(DnsDomainEntity)getIntent().getSerializableExtra("dns");
		// Without a domain the activity finishes and no tabs are built.
		if(dns==null)
			finish();
		else
		{
			mSlidingTabLayout.setShouldExpand(true);
			titleContent.setText(dns.getName());
			// Titles are loaded before initFragment because the adapter is created from catalogs.
			initColumnData();
			initFragment();
		}
	}

	 
	 private void initFragment()
	    {
			// The order in which fragments are added fixes the tab indices the switches rely on: 0
			// info, 1 records, 2 policies, 3 crash detection.
			fragments.clear();
			FraDnsInfo fraInfo=new FraDnsInfo();
			fragments.add(fraInfo);
			fraRecord=new FraDnsRecord();
			fragments.add(fraRecord);
			fraSty=new FraDnsSty();
			fragments.add(fraSty);
			fraCrash=new FraDnsCrash();
			fragments.add(fraCrash);
			
			pageAdapter= new FixedViewPagerAdapter(getSupportFragmentManager(), catalogs,fragments);
			
			mViewPager.setAdapter(pageAdapter);
			mSlidingTabLayout.setViewPager(mViewPager);
			mViewPager.setCurrentItem(0);
			
			pageAdapter.setOnExtraPageChangeListener(new FixedViewPagerAdapter.OnExtraPageChangeListener() {
				
				@Override
				public void onExtraPageSelected(int i) {
					columnSelectIndex=i; 
					// Both title buttons are hidden first so each case only shows the one it
					// needs: save on the info tab, add on the other three.
					titleRightAddBtn.setVisibility(View.GONE);
					titleRightSaveBtn.setVisibility(View.GONE);
					switch (i) {
					case 0:
						titleContent.setText(dns.getName());
						titleRightSaveBtn.setVisibility(View.VISIBLE);
						break;
					case 1:
						titleContent.setText("记录管理");
						titleRightAddBtn.setVisibility(View.VISIBLE);
						break;
					case 2:
						titleContent.setText("解析策略管理");
						titleRightAddBtn.setVisibility(View.VISIBLE);
						break;
					case 3:
						titleContent.setText("宕机检测");
						titleRightAddBtn.setVisibility(View.VISIBLE);
					default:
						break;
					}
				}
			});
	    }
	    
	    private void initColumnData(){
	    	catalogs.clear();
			String[] cat=getResources().getStringArray(R.array.console_dns_detail_cat_arr);
			if (cat!=null&&cat.length>0) {
				for (int i = 0; i < cat.length; i++) {
					catalogs.add(cat[i]);
				}
			}
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			if(isNeedRefresh)
			{
				Intent data=new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			}else
				setResult(-1);
			finish();
			break;
	
		case R.id.title_right_btn_add:
			// Each tab opens its own add screen with the domain id as "did", and the crash screen
			// also gets "plan_id"; all three use request code 1, so the tab index, not the request
			// code, decides what reloads afterwards.
			switch (columnSelectIndex) {
			case 1:
				Intent addIntent=new Intent();
				addIntent.setClass(CurrContext, DnsRecordAddOrEditActivity.class);
				addIntent.putExtra("did", dns.getId());
				startActivityForResult(addIntent, 1);
				
				break;
			case 2:
				Intent styIntent=new Intent();
				styIntent.setClass(CurrContext, DnsStyAddOrEditActivity.class);
				styIntent.putExtra("did", dns.getId());
				startActivityForResult(styIntent, 1);
				break;
			case 3:
				Intent crashIntent=new Intent();
				crashIntent.setClass(CurrContext, DnsCrashAddOrEditActivity.class);
				crashIntent.putExtra("did", dns.getId());
				crashIntent.putExtra("plan_id", dns.getPlan_id());
				startActivityForResult(crashIntent, 1);
			default:
				break;
			}
		default:
			break;
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			 // Only the key-down of the back key is handled, setting the same result as the title
			 // back button before finishing.
			 if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
			 {
		    	 if(isNeedRefresh)
				{
					Intent data=new Intent();
					data.putExtra("oper_success", true);
					setResult(1, data);
				}else
					setResult(-1); 		 
					finish();
		    }		    		    		    
        return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result of -1 or no returned intent means nothing changed, so no list is reloaded.
    	if(resultCode==-1||null==data)
    		return;
    	switch (columnSelectIndex) {
    	case 1:
    		// The fragment is reloaded only if it exists and is attached; the progress dialog is
    		// shown here before its bindList runs.
    		if (fraRecord!=null&&fraRecord.isAdded()) {
    			 showDialog("正在获取记录列表，请稍候");
    			 fraRecord.bindList();
			}
             break;
    	case 2:
    		if (fraSty!=null&&fraSty.isAdded()) {
    			 showDialog("正在获取解析策略列表，请稍候");
    			fraSty.bindList();
			}
    		break;
    	case 3:
    		if (fraCrash!=null&&fraCrash.isAdded()) {
    			 showDialog("正在获取宕机检测列表，请稍候");
    		      fraCrash.bindList();
			}
    		break;
    	default:
			break;
		}


    }
	


}
