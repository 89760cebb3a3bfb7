/*
 * Bottom-anchored dialog with three NumberPicker wheels for province, city and district, fed from
 * built-in nested arrays. Changing a higher wheel reloads the wheels below it and resets them to
 * their first entry, so the three indices always address a valid path. Confirm reads the indices,
 * builds the names and a combined address, passes them to the listener if one is set, and
 * dismisses; cancel only dismisses.
 */
package Fast.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.beltadex.R;

/**
 * 省市区选择对话框(三个滚轮),内置一份常用省市区数据
 */
public class CityDialog extends Dialog {

	// 省 -> 市 -> 区
	private static final String[] PROVINCES = { "北京市", "上海市", "广东省", "浙江省", "四川省" };
	/**
	 * These are parallel arrays: CITYS[p] lists the cities of PROVINCES[p], and DISTRICTS[p][c]
	 * lists the districts of CITYS[p][c]. Adding a province or city means adding matching entries
	 * at the same indices on every level.
	 */
	private static final String[][] CITYS = {
			{ "北京市" },
			{ "上海市" },
			{ "广州市", "深圳市" },
			{ "杭州市", "宁波市" },
			{ "成都市" } };
	private static final String[][][] DISTRICTS = {
			{ { "东城区", "西城区", "朝阳区", "海淀区" } },
			{ { "黄浦区", "徐汇区", "浦东新区" } },
			{ { "越秀区", "天河区", "海珠区" }, { "福田区", "罗湖区", "南山区" } },
			{ { "上城区", "西湖区", "滨江区" }, { "海曙区", "江北区", "鄞州区" } },
			{ { "锦江区", "青羊区", "武侯区" } } };

	private NumberPicker provinceView;
	private NumberPicker cityView;
	private NumberPicker districtView;
	private OnCityListener onCityListener;

	public interface OnCityListener {
		/**
		 * Arguments arrive in the order province, city, district, then the combined address.
		 */
		void onSelected(String provice, String city, String area, String address);
	}

	public CityDialog(Context context) {
		super(context);
	}

	public void setOnCityListener(OnCityListener onCityListener) {
		this.onCityListener = onCityListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_dialog_citydialog);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		provinceView = (NumberPicker) findViewById(R.id.id_province);
		cityView = (NumberPicker) findViewById(R.id.id_city);
		districtView = (NumberPicker) findViewById(R.id.id_district);

		// The wheels start on the first province, its first city and that city's districts, which
		// matches the indices the change listeners assume.
		setValues(provinceView, PROVINCES);
		setValues(cityView, CITYS[0]);
		setValues(districtView, DISTRICTS[0][0]);

		// 省变化时更新市和区,市变化时更新区
		provinceView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The city wheel snaps back to index 0, so districts come from the first city.
				// Choosing 广东省 (index 2) shows 广州市 and 深圳市, with the districts of 广州市.
				setValues(cityView, CITYS[newVal]);
				setValues(districtView, DISTRICTS[newVal][0]);
			}
		});
		cityView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The province index is read live, because the city wheel only holds positions
				// within the current province's list.
				setValues(districtView, DISTRICTS[provinceView.getValue()][newVal]);
			}
		});

		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = provinceView.getValue();
				int c = cityView.getValue();
				int d = districtView.getValue();
				String province = PROVINCES[p];
				String city = CITYS[p][c];
				String district = DISTRICTS[p][c][d];
				// 直辖市的省和市同名,地址中只写一次
				String address = (province.equals(city) ? province : province + city) + district;
				if (onCityListener != null) {
					onCityListener.onSelected(province, city, district, address);
				}
				dismiss();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 换一组滚轮数据,选中第一项
	private void setValues(NumberPicker picker, String[] values) {
		// Old labels are cleared before the range changes, so the picker never pairs a new range
		// with a shorter old label array. The new labels are set only after the range fits them.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(0);
		// Wrapping is off, so the first and last entries stay at the ends. Blocking descendant
		// focus keeps the picker's inner text field from taking keyboard input.
		picker.setWrapSelectorWheel(false);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
}
