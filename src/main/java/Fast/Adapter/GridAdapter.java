/*
 * Backs an Android grid or list with an in-memory list of items and hands each row's drawing and
 * clicks to a caller-supplied GridListener. Callers fill the list through add, edit and remove,
 * attach the adapter and its click handler to a view with bindTo, and must call bindListener
 * before the view draws, because getView passes every row to Item_View. Positions recorded with
 * addGroup are drawn from a second layout, and two view types keep recycled views from mixing the
 * layouts. None of the list methods notify the view, so callers call notifyDataSetChanged after
 * changing the data.
 */
package Fast.Adapter;

import Fast.Helper.ImageHelper;
import Fast.View.BaseGridView;
import Fast.View.BaseListView;
import Fast.View.ModelBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.beltadex.R;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter<T> extends BaseAdapter {

	// --------------------------------------------------
	//
	// Data
	//
	// --------------------------------------------------
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Serves both row binding and clicks; clicks are ignored while it is null, but it must be set
	 * before any row is drawn because getView calls it on every row.
	 */
	private GridListener<T> Listener;

	private int item_layout_id = 0;
	/**
	 * A group layout id of 0, the default from the two-argument constructor, makes addGroup record
	 * nothing.
	 */
	private int item_layout_group_id = 0;
	private List<T> TArray = new ArrayList<T>();
	/**
	 * Adapter positions, boxed as Integers, that use the group layout; contains(position)
	 * autoboxes the int so equals matches, e.g. addGroup(0) makes row 0 a group row.
	 */
	private List<Object> TGroup = new ArrayList<Object>();

	public ImageHelper imageHelper;
	public ModelBinding viewBinding;

	private AbsListView.LayoutParams param = null;

	private Animation push_left_in;
	private Animation push_right_in;
	private Animation slide_top_to_bottom;
	private Animation slide_bottom_to_top;
	private int duration = 1000;

	// --------------------------------------------------
	//
	// Initialization
	//
	// --------------------------------------------------
	public GridAdapter(Context context, int item_layout_id) {
		this.context = context;
		this.item_layout_id = item_layout_id;

		layoutInflater = LayoutInflater.from(context);
		imageHelper = new ImageHelper(context);
		viewBinding = new ModelBinding(context);

		initAnimation();
	}

	public GridAdapter(Context context, int item_layout_id, int item_layout_group_id) {
		this.context = context;
		this.item_layout_id = item_layout_id;
		this.item_layout_group_id = item_layout_group_id;

		layoutInflater = LayoutInflater.from(context);
		imageHelper = new ImageHelper(context);
		viewBinding = new ModelBinding(context);

		initAnimation();
	}

	public void LayoutParams(AbsListView.LayoutParams param) {
		this.param = param;
	}

	// --------------------------------------------------
	//
	// Animation
	//
	// --------------------------------------------------
	private void initAnimation() {
		push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		slide_top_to_bottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
		slide_bottom_to_top = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
	}

	// --------------------------------------------------
	//
	// List
	//
	// --------------------------------------------------
	/***
	 * Clear List
	 * 
	 */
	public void clear() {
		TArray.clear();
		// Group markers are cleared as well, since they are indexes into TArray and would
		// otherwise mark unrelated items after a refill.
		TGroup.clear();
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(T src) {
		TArray.add(src);
	}

	/***
	 * Add Item Group
	 * 
	 * @param group
	 */
	public void addGroup(int group) {
		// Markers are only kept when a group layout exists, so without one every row stays view
		// type 0 and uses item_layout_id.
		if (item_layout_group_id > 0) {
			TGroup.add(group);
		}
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(ArrayList<T> src) {
		TArray.addAll(src);
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(int index, T src) {
		TArray.add(index, src);
	}

	/***
	 * Get List
	 * 
	 * @return
	 */
	public List<T> getList() {
		// Returns the backing list itself, so changes made through it show once the view is
		// notified.
		return TArray;
	}

	/***
	 * Get Item
	 * 
	 * @param index
	 */
	public T get(int index) {
		return TArray.get(index);
	}

	/***
	 * Edit List
	 * 
	 * @param index
	 * @param src
	 */
	public void edit(int index, T src) {
		TArray.set(index, src);
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(List<T> src) {
		TArray.addAll(src);
	}

	/***
	 * Remove Item
	 * 
	 * @param index
	 */
	public void remove(int index) {
		// Group markers are not shifted, so after remove(2) a marker at 5 refers to the item that
		// moved there from 6.
		TArray.remove(index);
	}

	/***
	 * Bind Listener
	 * 
	 * @param Listener
	 */
	public void bindListener(GridListener<T> Listener) {
		this.Listener = Listener;
	}

	/***
	 * Bind to Grid
	 * 
	 * @param grid
	 */
	public void bindTo(GridView grid) {
		grid.setAdapter(this);
		// The click handler looks up the item by adapter position and passes it with the clicked
		// row view.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (Listener != null) {
					Listener.Item_Click(view, get(position), position);
				}
			}

		});
	}

	/***
	 * Bind to Grid
	 * 
	 * @param grid
	 */
	public void bindTo(ListView grid) {
		grid.setAdapter(this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (Listener != null) {
					Listener.Item_Click(view, get(position), position);
				}
			}

		});
	}

	/***
	 * Bind to Grid
	 * 
	 * @param grid
	 */
	public void bindTo(BaseGridView grid) {
		grid.setAdapter(this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (Listener != null) {
					Listener.Item_Click(view, get(position), position);
				}
			}

		});
	}

	/***
	 * Bind to Grid
	 * 
	 * @param grid
	 */
	public void bindTo(BaseListView grid) {
		grid.setAdapter(this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (Listener != null) {
					Listener.Item_Click(view, get(position), position);
				}
			}

		});
	}

	// --------------------------------------------------
	//
	// Adapter
	//
	// --------------------------------------------------
	@Override
	public int getCount() {
		return TArray.size();
	}

	@Override
	public Object getItem(int position) {
		return TArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id belongs to the slot, not the item, when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a plain row and type 1 a group row; the framework only recycles a view of the
		// same type, so a convertView always matches the layout chosen in getView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return TGroup.contains(position) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A view is inflated only when none can be recycled; otherwise the holder kept in its tag
		// is reused.
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflater
			if (TGroup.contains(position)) {
				// With a null root, the layout params on the layout's root element are not
				// applied.
				convertView = layoutInflater.inflate(item_layout_group_id, null);
			} else {
				convertView = layoutInflater.inflate(item_layout_id, null);
			}

			// Holder
			holder.convertView = convertView;

			// Tag
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs for new and recycled views alike, so Item_View has to set every part of the row.
		Listener.Item_View(holder.convertView, TArray.get(position), position);

		return convertView;
	}

	// --------------------------------------------------
	//
	// Interface
	//
	// --------------------------------------------------
	public static interface GridListener<T> {
		/**
		 * Called by the bindTo click handlers with the clicked row view and its item.
		 */
		public void Item_Click(View view, T grid, int position);

		/**
		 * Called by getView for every row drawn, with the row's root view.
		 */
		public void Item_View(View view, T grid, int position);
	}

	// --------------------------------------------------
	//
	// Holder
	//
	// --------------------------------------------------
	public static class ViewHolder {
		/**
		 * The inflated row root, stored as the view's tag so getView can reuse it.
		 */
		public View convertView;
	}

}
