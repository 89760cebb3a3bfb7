/*
 * Feeds a Gallery of home banners: each position gets a new ImageView showing a placeholder, sized
 * to full width and 0.618 of the given width, and the ImageHelper is then asked to load that
 * banner's image URL into it.
 */
package com.evrero.cdn.widget;

import Fast.Helper.ImageHelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evrero.app.R;
import com.evrero.cdn.entity.HomeBannerEntity;

import java.util.List;

public class HomeImageListAdapter extends BaseAdapter{
	private Context context;
	ImageHelper imgHelper = null;
	private List<HomeBannerEntity> data;
	private int w = 0;
	
	
	public HomeImageListAdapter(Context context, List<HomeBannerEntity> data, int w){
		super();
		this.context = context;
		this.data = data;
		this.w = w;
		imgHelper = new ImageHelper(context);
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the banner entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			HomeBannerEntity item = data.get(position);
			String url = item.getImage();
			ImageView imageView = new ImageView(this.context);
			// Height follows the width passed to the constructor; for w = 1000 the item is 618 px
			// tall, while its width matches the parent.
			Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,(int)(w*0.618));
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_banner));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(params);
			imgHelper.setImageViewTask(imageView, url);
			convertView = imageView;
		} catch (Exception e) {
		}
		return convertView;
	}

}
