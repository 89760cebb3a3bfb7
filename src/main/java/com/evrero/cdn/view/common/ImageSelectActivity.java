/*
 * Lists the images returned by DalUtil.getImageList and hands the chosen one back to the caller.
 * bindList runs once from _OnInit: it wires the adapter to the list view, copies each model record
 * into an InstanceImageEntity, and shows the empty-state label when nothing was added. Tapping a
 * row's tv_oper view returns that entity under the image extra with result code 108. The left
 * title button finishes with RESULT_OK and no data.
 */
package com.evrero.cdn.view.common;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceImageEntity;
import com.evrero.cdn.model.ConsoleInstanceModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ImageSelectActivity extends BaseActivity implements OnClickListener {
	private ListView imageLv;
	private V1Adapter<InstanceImageEntity> data = null;
	private TextView noImageTv;

	@Override
	protected View getTopView() {
		View titleView = inflater.inflate(R.layout.view_title_image_select,
				null);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);
		return titleView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater
				.inflate(R.layout.activity_image_select, null);
		imageLv = (ListView) __.get(contentView, R.id.image_list);
		noImageTv = (TextView) __.get(contentView, R.id.tv_no_image);
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();

		bindList();
	}

	private void bindList() {
		data = new V1Adapter<InstanceImageEntity>(CurrContext,
				R.layout.item_sty_record_select_list);
		data.bindTo(imageLv);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceImageEntity>() {

			// Row taps do nothing; selection happens only through the tv_oper view bound in
			// Item_View.
			@Override
			public void Item_Click(ViewHolder view, InstanceImageEntity src,
					int position) {
				
			}

			@Override
			public void Item_View(ViewHolder view,
					final InstanceImageEntity src, int position) {
				/**
				 * 系统名称
				 */
				view.setText(R.id.tv_record_name, src.getOsname());

				view.get(R.id.tv_oper).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// src is final, so each listener returns its own row's entity;
								// putExtra accepts it only as a Serializable or Parcelable.
								intent.putExtra("image", src);
								setResult(108, intent);
								finish();
							}
						});
			}
		});

		List<ConsoleInstanceModel.InstanceImage> imageList = DalUtil.getImageList(CurrContext);
		List<InstanceImageEntity> images = new ArrayList<InstanceImageEntity>();
		// Each model field is copied as is into the entity that the adapter shows and later
		// returns.
		for (ConsoleInstanceModel.InstanceImage image : imageList) {
			images.add(new InstanceImageEntity(image.id, image.image_id,
					image.osname, image.ostype, image.osdigit, image.status));
		}
		data.add(images);
		data.notifyDataSetChanged();
		// Checked after the add, so the label reflects the final item count.
		if (data.isEmpty()) {
			noImageTv.setVisibility(View.VISIBLE);
		} else {
			noImageTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
