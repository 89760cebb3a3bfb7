/*
 * Backs an Android grid or list with an in-memory list and delegates row binding and clicks to a
 * V2AdapterListener, handing it a BaseView built from the context and the row view. Callers add
 * items, call bindListener, then bindTo a view; getView inflates item_layout_id once per
 * recyclable view, applies the system font through BaseFonts, stores the BaseView in the view's
 * tag and calls Item_View on every row. Most list changes lock on data, but only clear notifies
 * the view, so after other changes callers call notifyDataSetChanged.
 */
package Fast.Adapter;

import Fast.Activity.BaseFonts;
import Fast.Activity.BaseView;
import Fast.Helper.ImageHelper;
import Fast.View.BaseGridView;
import Fast.View.BaseListView;
import Fast.View.ModelBinding;
import Fast.View.XGridView;
import Fast.View.XListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class V2Adapter<T> extends BaseAdapter {

	// --------------------------------------------------
	//
	// Data
	//
	// --------------------------------------------------
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Must be set before the view draws, because getView calls it for every row; clicks are
	 * ignored while it is null.
	 */
	private V2AdapterListener<T> Listener;

	private int item_layout_id = 0;
	private List<T> data = new ArrayList<T>();

	public ImageHelper imageHelper;
	public ModelBinding viewBinding;

	// --------------------------------------------------
	//
	// Initialization
	//
	// --------------------------------------------------
	public V2Adapter(Context context, int item_layout_id) {
		this.context = context;
		this.item_layout_id = item_layout_id;

		layoutInflater = LayoutInflater.from(context);
		imageHelper = new ImageHelper(context);
		viewBinding = new ModelBinding(context);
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
		synchronized (data) {
			data.clear();

			// Notifying inside the lock makes the view redraw empty right after clearing; the
			// other list methods leave notification to the caller.
			notifyDataSetChanged();
		}
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(T src) {
		synchronized (data) {
			data.add(src);
		}
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(ArrayList<T> src) {
		synchronized (data) {
			data.addAll(src);
		}
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(int index, T src) {
		synchronized (data) {
			data.add(index, src);
		}
	}

	/***
	 * Get List
	 * 
	 * @return
	 */
	public List<T> getList() {
		// Returns the live list, not a copy; changes made through it do not take the lock on data.
		return data;
	}

	/***
	 * Get Item
	 * 
	 * @param index
	 */
	public T get(int index) {
		synchronized (data) {
			// Indexes at or past the end give null instead of throwing: with 2 items, get(2) tests
			// 3 <= 2 and returns null, while a negative index still reaches data.get and throws.
			return index + 1 <= data.size() ? data.get(index) : null;
		}
	}

	/***
	 * Edit List
	 * 
	 * @param index
	 * @param src
	 */
	public void edit(int index, T src) {
		// Replaces in place without the lock and without notifying the view.
		data.set(index, src);
	}

	/***
	 * Add Item
	 * 
	 * @param src
	 */
	public void add(List<T> src) {
		synchronized (data) {
			data.addAll(src);
		}
	}

	/***
	 * Remove Item
	 * 
	 * @param index
	 */
	public void remove(int index) {
		synchronized (data) {
			data.remove(index);
		}
	}

	/***
	 * Bind Listener
	 * 
	 * @param Listener
	 */
	public void bindListener(V2AdapterListener<T> Listener) {
		this.Listener = Listener;
	}

	/***
	 * Bind to Grid
	 * 
	 * @param grid
	 */
	public void bindTo(GridView grid) {
		grid.setAdapter(this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (Listener != null) {
					// A new BaseView is built around the clicked view rather than taking the one
					// in its tag, and the item comes from get, so a position past the end gives
					// null.
					Listener.Item_Click(new BaseView(context, view), get(position), position);
				}
			}

		});
	}

	public void bindTo(XGridView grid) {
		grid.setAdapter(this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (Listener != null) {
					Listener.Item_Click(new BaseView(context, view), get(position), position);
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
					Listener.Item_Click(new BaseView(context, view), get(position), position);
				}
			}

		});
	}

	public void bindTo(XListView grid) {
		grid.setAdapter(this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (Listener != null) {
					Listener.Item_Click(new BaseView(context, view), get(position), position);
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
					Listener.Item_Click(new BaseView(context, view), get(position), position);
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
					Listener.Item_Click(new BaseView(context, view), get(position), position);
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
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id belongs to the slot, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseView holder;

		if (convertView == null) {
			// Inflated with a null root, so the layout params on the layout's root element are not
			// applied.
			convertView = layoutInflater.inflate(item_layout_id, null);// 初始化布局xml
			holder = new BaseView(context, convertView);
			// The BaseView is kept in the tag for reuse, and the font is applied only on
			// inflation, so a recycled view keeps the font it got then.
			convertView.setTag(holder);

			// Font
			new BaseFonts(context, convertView).initSystemFont();

		} else {
			holder = (BaseView) convertView.getTag();
		}

		// Runs for new and recycled views alike, so Item_View has to set every part of the row.
		Listener.Item_View(holder, data.get(position), position);

		return convertView;
	};

	private float ux, x;

	// --------------------------------------------------
	//
	// Interface
	//
	// --------------------------------------------------
	public static interface V2AdapterListener<T> {

		/**
		 * Called by getView for every row drawn, with the BaseView kept in the row's tag.
		 */
		public void Item_View(BaseView view, T item, int position);

		/**
		 * Called by the bindTo click handlers with a BaseView built around the clicked row view.
		 */
		public void Item_Click(BaseView view, T item, int position);

	}

}
