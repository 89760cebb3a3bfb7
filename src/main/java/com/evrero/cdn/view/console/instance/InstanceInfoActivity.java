/*
 * Host detail screen: tabs plus a ViewPager with six fragments for info, disk, monitor, snapshot,
 * backup and consumption. _OnInit needs the serialized "instance" extra; without it the screen
 * closes. It loads the tab titles from a string array and then builds the pager. Each page change
 * rewrites the title and shows at most one of four public title buttons. When leaving by the title
 * back button or the hardware back key, the public isNeedRefresh flag chooses the result: 1 with
 * "oper_success", or -1.
 */
package com.evrero.cdn.view.console.instance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

@SuppressLint("InflateParams") public class InstanceInfoActivity extends BaseActivity implements View.OnClickListener {
	
    public View topView = null;
    View centerView = null;
    private Button titleLeftBtn;
    private TextView titleContent;
    /**
     * The four action buttons are public and get no listener in this class; only their visibility
     * is managed here.
     */
    public Button titleDiskBtn;
	public Button titleBackupBtn;
	public Button titleSnapBtn;
	public Button titleMonitorBtn;
	
	/**
	 * Public, so the hosted fragments can reach the current instance; it is set once in _OnInit.
	 */
	public InstanceEntity instance = null;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    FixedViewPagerAdapter pageAdapter = null;
    /**
     * Tab titles, passed to the pager adapter alongside fragments, so list position n names
     * fragment n.
     */
    ArrayList<String> catalogs = new ArrayList<String>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    
    /**
     * Nothing in this class sets it to true; it is public and only read when the screen closes.
     */
    public boolean isNeedRefresh = false;

    @Override
    protected View getTopView() {
        topView = inflater.inflate(R.layout.view_title_instance_info, null);
        titleContent = (TextView) __.get(topView, R.id.title_content);
        titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
	    titleLeftBtn.setOnClickListener(this);
	  	titleContent = (TextView) __.get(topView, R.id.title_content);
	  	titleDiskBtn = (Button) __.get(topView, R.id.title_disk_btn);
	  	titleBackupBtn = (Button) __.get(topView, R.id.title_backup_btn);
	  	titleSnapBtn = (Button) __.get(topView, R.id.title_snap_btn);
	  	titleMonitorBtn = (Button) __.get(topView, R.id.title_monitor_btn);
        return topView;
    }

    @Override
    protected View getCenterView() {
        centerView = inflater.inflate(R.layout.activity_instance_info, null);
        mSlidingTabLayout = (SlidingTabLayout) __.get(centerView, R.id.sliding_tabs);
        mViewPager = (ViewPager) __.get(centerView, R.id.viewpager);
        return centerView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();
        instance = (InstanceEntity) getIntent().getSerializableExtra("instance");
        
        if(instance == null) {
        	finish();
        } else {
            mSlidingTabLayout.setShouldExpand(true);
            // Initial title for page 0; the page-change listener is attached later, so it does not
            // produce this first title.
            titleContent.setText(instance.getInstance_id()+"主机");
        	// Titles must be loaded before initFragment, because that method hands catalogs to the
        	// adapter.
        	initColumnData();
        	initFragment();
        }
    }
    
    /**
     * 加载Fragement
     */
    private void initFragment() {
    	// Fragment order fixes the tab positions that onExtraPageSelected switches on, from 0
    	// (base info) to 5 (consumption).
    	fragments.clear();
		FraInstanceBaseInfo fraBase = new FraInstanceBaseInfo();
		fragments.add(fraBase);
		
		FraInstanceDisk fraDisk = new FraInstanceDisk();
		fragments.add(fraDisk);
		
		FraInstanceMonitor fraMonitor = new FraInstanceMonitor();
		fragments.add(fraMonitor);
		
		FraInstancesSnap fraSnap = new FraInstancesSnap();
		fragments.add(fraSnap);
		
		FraInstanceBackup fraBackup = new FraInstanceBackup();
		fragments.add(fraBackup);
		
		FraInstanceConsume fraConsume = new FraInstanceConsume();
		fragments.add(fraConsume);
		
		pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(), catalogs, fragments);
		mViewPager.setAdapter(pageAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		pageAdapter.setOnExtraPageChangeListener(new FixedViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				
				// All four buttons are hidden first, so each page shows only its own button; pages
				// 0 and 5 show none.
				titleDiskBtn.setVisibility(View.GONE);
				titleBackupBtn.setVisibility(View.GONE);
				titleSnapBtn.setVisibility(View.GONE);
				titleMonitorBtn.setVisibility(View.GONE);

				switch(position) {
					case 0:
						titleContent.setText(instance.getInstance_id()+"主机");
					    break;
					case 1:
						titleContent.setText(instance.getInstance_id()+"硬盘");
						titleDiskBtn.setVisibility(View.VISIBLE);
					    break;
					case 2:
						titleContent.setText(instance.getInstance_id()+"监控");
						titleMonitorBtn.setVisibility(View.VISIBLE);
					    break;
					case 3:
						titleSnapBtn.setVisibility(View.VISIBLE);
						titleContent.setText(instance.getInstance_id()+"快照");
					    break;
					case 4:
						titleBackupBtn.setVisibility(View.VISIBLE);
						titleContent.setText(instance.getInstance_id()+"备份");
					    break;
					case 5:
						titleContent.setText(instance.getInstance_id()+"消费");
					    break;
				}
			}
		});
	}
    
    private void initColumnData() {
		catalogs.clear();
		String[] cat = this.getResources().getStringArray(R.array.console_instance_cat_arr);
		// An empty array leaves catalogs empty, and the pager then gets no titles.
		if (cat == null || cat.length <= 0) return;
		for (int i = 0; i < cat.length; i++) {
			catalogs.add(cat[i]);
		}
    }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.title_left_btn:
	        	// Same result rule as onKeyDown: when the flag is set, result 1 with
	        	// "oper_success"; otherwise -1.
	        	if(isNeedRefresh){
	        		Intent data = new Intent();
	        		data.putExtra("oper_success", true);
	        		setResult(1, data);
	        	} else {
	        		setResult(-1);
	        	}
	        	finish();
	            break;
         }
    }
	
	@Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Acts only on the back key's press, then still passes the event on to super.
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    	   if(isNeedRefresh){
    		   Intent data = new Intent();
    		   data.putExtra("oper_success", true);
    		   setResult(1, data);
    	   } else {
    		   setResult(-1);
    	   }
    	   finish();
    	}
        return super.onKeyDown(keyCode, event);
    }
}
