/*
 * Lets the user pick a disk type and a disk size for one node, then hands both back to the calling
 * screen. A SeekBar and an EditText are kept in step: the bar's progress counts tens, so a
 * progress of 25 shows "250" in the field. The field is checked against the bar's maximum on every
 * edit. _OnInit reads the node id, type and size from the launching Intent, fills both controls,
 * and then builds the type grid from DalUtil.getDiskType. The title buttons end the screen: one
 * cancels and the other returns the chosen type and the typed size.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainGridView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "DefaultLocale" }) public class InstanceDiskSetActivity extends BaseActivity implements View.OnClickListener{

	// 磁盘类型
	private V1Adapter<CommonAddEntity> dataType = null;
	ScrollerContainGridView typeGv;

	// 磁盘容量
	SeekBar storageSb;
	EditText storageEd;

	// A value of 0 means no node was passed, and _OnInit closes the screen.
	private int nodeID = 0;
	// Code of the selected disk type. It starts as the Intent's "type" extra, changes on each grid
	// click, and is returned by the confirm button.
	private String type = "";
	// Initial size from the Intent, used only to seed the field and the bar.
	private int storage = 0;

	@Override
	protected View getTopView() {
		// 获取顶部Top 视图
		View topView = inflater.inflate(R.layout.view_title_instance_disk_set,null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
 	   	return topView;
	}

	@Override
	protected View getCenterView() {
    	// 获取中部视图Content
        View centerView = inflater.inflate(R.layout.activity_instance_disk_set,null);

        // 磁盘类型
        typeGv = (ScrollerContainGridView)  __.get(centerView, R.id.gv_type);

        // 磁盘容量
        storageSb = (SeekBar) __.get(centerView, R.id.sb_storage);
        storageEd = (EditText) __.get(centerView, R.id.ed_storage);

        storageSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekbar) {
			}
			public void onStartTrackingTouch(SeekBar seekbar) {
			}
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
				// Converts the bar's progress to the size shown in the field, for example progress
				// 12 becomes "120".
				storageEd.setText(String.valueOf(progress*10));
			}
		});

        storageEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This local shadows the storage field and holds only the trimmed text.
				String storage = storageEd.getText().toString().trim();
				// An empty field resets the bar to 0 instead of parsing an empty string.
				if(TextUtils.isEmpty(storage)){
					storageSb.setProgress(0);
				} else if (Integer.parseInt(storage) > storageSb.getMax() * 10) {
					storageEd.setText(String.valueOf(storageSb.getMax() * 10));
				} else {
					// Integer division drops the units digit when moving to the bar, so 255 places
					// the bar at 25.
					storageSb.setProgress(Integer.parseInt(storage)/10);
				}
				// Keeps the cursor at the end after the text has been rewritten programmatically.
				storageEd.setSelection(storageEd.getText().length());
			}
		});

        return centerView;
	}

    @Override
    protected void _OnInit() {
    	super._OnInit();

    	nodeID = getIntent().getIntExtra("node_id", 0);
    	type = getIntent().getStringExtra("type");
    	storage = getIntent().getIntExtra("storage", 0);

    	// Without a node id there is no disk type list to load, so the screen closes at once.
    	if(nodeID == 0){
    		this.finish();
    	} else {
        // 设置默认显示硬盘容量
			storageEd.setText(String.valueOf(storage));
			// Same tens scale as the listener, so a starting size of 40 puts the bar at 4.
			storageSb.setProgress(storage/10);
			// 初始化硬盘类型
			initType();
		}

    }

    private void initType() {
    	// Item_View draws each cell: the name is upper-cased, and the background and text color
    	// depend on is_checked.
    	dataType = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
  		dataType.bindTo(typeGv);
  		dataType.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

				@Override
				public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
					
					// Clears every other item and marks the clicked one, making the choice
					// single-select.
					for (int i = 0; i < dataType.getCount(); i++) {
						if (i != position) {
							dataType.get(i).setIs_checked(false);
						} else {
							dataType.get(i).setIs_checked(true);
						}
					}
					
					type = src.getCode();
					// Redraws every cell so the old selection loses its highlight.
					dataType.notifyDataSetChanged();
				}

				@Override
				public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
					
					view.setText(R.id.tv_name, src.getName().toUpperCase());
					
					if (src.isIs_checked()) {
						
						view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
						((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
					} else {
						
						view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
						((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
					}
				}
		    });
		
  		// The disk types available for this node.
  		List<ConsoleNodeModel.NodeDiskType> diskTypeList = DalUtil.getDiskType(CurrContext, nodeID);
  		List<CommonAddEntity> types = new ArrayList<CommonAddEntity>();
  		
  		for(ConsoleNodeModel.NodeDiskType mType : diskTypeList) {
  			// Pre-checks the entry that matches the incoming type. getStringExtra returns null
  			// when the extra is absent, and then no entry starts checked.
  			if(mType.disk_type.equals(type)) {
  	  			types.add(new CommonAddEntity(mType.disk_type, mType.disk_type, true));
  			} else {
  				types.add(new CommonAddEntity(mType.disk_type, mType.disk_type, false));
  			}
  		}

  		dataType.add(types);
		dataType.notifyDataSetChanged();
	}
    
	public void onClick(View v) {
    	switch(v.getId()){
    	  case R.id.title_left_btn:
    		  // Back button: returns -1 with no data.
    		  setResult(-1);
    		  finish();
    		  break;
    	  case R.id.title_right_btn :
    		  Intent data = new Intent();
    		  data.putExtra("type", type);
    		  // The size is sent as the trimmed String from the field, not as an int, so the
    		  // caller must read a String extra.
    		  data.putExtra("storage", storageEd.getText().toString().trim());
    		  // Result code 106 carries the "type" and "storage" extras.
    		  setResult(106, data);
    		  finish();
    		  break;
    	}
    }
}
