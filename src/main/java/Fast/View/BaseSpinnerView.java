/*
 * A Spinner whose entries are name and value pairs. Callers fill the options with addOption, may
 * preset a value with selectedValue, and then call Bind. Bind builds an ArrayAdapter of the names
 * and attaches a selection listener that records the index and forwards the choice to the custom
 * OnItemSelectedListener. Options added after Bind do not show until Bind runs again.
 * getSelectedValue and getSelectedText read the option at the last recorded index.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class BaseSpinnerView extends Spinner{
	
	public static class SpinnerOption
	{
		public String Name = "";
		public String Value = "";
		public SpinnerOption(String Name,String Value)
		{
			this.Name = Name;
			this.Value = Value;
		}
	}
	
	private static final String TAG = "BaseSpinner";
	
	private Context Context;
	/**
	 * Replaced by init in every constructor, so each view starts with an empty list.
	 */
	private List<SpinnerOption> options = new ArrayList<BaseSpinnerView.SpinnerOption>();
	private String SelectedVal = "";
	
	/**
	 * The last selected position, kept in step with options by the selection listener. It starts
	 * at 0.
	 */
	private int index = 0;
	
	/**
	 * When true, Bind reports the current option to the listener at once, without user action.
	 */
	private boolean Auto = false;
	
	public void setAuto(boolean Auto)
	{
		this.Auto = Auto;
	}
	
	public BaseSpinnerView(Context context, int mode) {
		super(context, mode);
		init(context);
	}

	public BaseSpinnerView(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
		init(context);
	}

	public BaseSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BaseSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseSpinnerView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		Context = context;
		options = new ArrayList<BaseSpinnerView.SpinnerOption>();
	}
	
	/**
	 * 绑定Spinner，没有OnItemSelectedListener监听
	 */
	public void Bind()
	{
		List<String> optionArr = new ArrayList<String>();
		for(SpinnerOption src : options)
		{
			optionArr.add(src.Name);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Context, android.R.layout.simple_spinner_item, optionArr.toArray(new String[0]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		this.setAdapter(adapter);
		
		addListener();
		if(Auto && options.size()>0)
		{
			// A stale index past the end resets to 0. For example, index 5 after rebinding three
			// options reports option 0.
			if(index >= options.size())
				index = 0;
			SpinnerOption o = options.get(index);
			if(Listener!=null)
			{
				Listener.onItemSelected(index, o);
			}
		}
		
		// The loop does not stop at the first match, so the last option with an equal value is the
		// one selected.
		if(SelectedVal != "")
		{
			for(int i = 0;i<options.size();i++)
			{
				if(options.get(i).Value.equals(SelectedVal)) 
					this.setSelection(i);
			}
		}
	}
	
	private void addListener() {
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes options directly, because the adapter was built from the
				// same list in the same order.
				SpinnerOption o = options.get(position);
				index = position;
				if(Listener!=null)
				{
					Listener.onItemSelected(index,o);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private OnItemSelectedListener Listener = null;
	
	/**
	 * 绑定Spinner有OnItemSelectedListener监听
	 * @param Listener
	 */
	public void Bind(OnItemSelectedListener Listener)
	{
		// Stored before Bind so that the Auto call inside Bind can already reach it.
		this.Listener = Listener;
		Bind();
	}
	
	public void selectedValue(String Value)
	{
		SelectedVal = Value;
	}
	
	/**
	 * 获取当前选中选项的值
	 * @return String
	 */
	public String getSelectedValue()
	{
		String s = null;
		try
		{
			// Returns null when the list is empty or the index is past its end.
			s = options.get(index).Value;
		} 
		catch(Exception ex) {}
		return s;
	}
	
	/**
	 * 获取当前选中选项的文本
	 * @return String 
	 */
	public String getSelectedText()
	{
		String s = null;
		try
		{
			s = options.get(index).Name;
		} 
		catch(Exception ex) {}
		return s;
	}
	
	/**
	 * 获取下拉项
	 * @param index 下拉框位置
	 * @return SpinnerOption
	 */
	public SpinnerOption getOption(int index)
	{
		return options.get(index);
	}
	
	/**
	 * 清空Spinner
	 */
	public void clearOption()
	{
		// Neither the adapter nor index is reset. Call Bind again to refresh what is shown.
		this.options.clear();
	}
	
	/**
	 * 添加下拉项
	 * @param Name 文本
	 * @param Value 值
	 */
	public void addOption(String Name, String Value) 
	{
		this.options.add(new SpinnerOption(Name, Value));
	}
	
	/**
	 * 添加下拉项
	 * @param Value 值
	 */
	public void addOption(String Value)
	{
		// The text also serves as the value.
		this.options.add(new SpinnerOption(Value, Value));
	}
	
	public interface OnItemSelectedListener
	{
		public void onItemSelected(int position,SpinnerOption option);
	}
}
