/*
 * Opens date or time picker dialogs bound to one text view. Each call parses the view's current
 * text to preset the shared calendar, then shows the dialog. On confirmation it writes the
 * formatted result back into the view and passes it to the listener. When the text is empty or
 * doesn't parse, the calendar keeps its last value, which is the current moment at first.
 * DatePickerDialog_Fmt also hides picker fields to match a short format.
 */
package Fast.Helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerHelper {
	@SuppressWarnings("unused")
	private static final String TAG = "DatePickerHelper";
	/**
	 * Shared by all three dialogs. The last successful parse, and in DatePickerDialog_Fmt also the
	 * last pick, carries over to the next opening.
	 */
	private Calendar calendar = null;// 日期的选择准备工作
	private Date textDate; // 获取到文本框内时间
	private String textStr; // 获取到文本框内内容
	private Context context;
	private View text = null;
	private String title;

	// 日期选择事件
	public interface OnDatePickerListener {
		public void onSelected(String value);
	}

	private OnDatePickerListener _OnDatePickerListener;

	public DatePickerHelper(Context context, View text) {
		calendar = Calendar.getInstance();
		this.context = context;
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A view that is not a TextView throws ClassCastException, which is swallowed and leaves
	 * textStr at its previous value.
	 */
	private void getTextValue() {
		try {
			textStr = ((TextView) this.text).getText().toString();
		} catch (Exception e) {
		}
		try {
			textStr = ((EditText) this.text).getText().toString();
		} catch (Exception e) {
		}
	}

	private void setTextValue(String value) {
		try {
			((TextView) this.text).setText(value);
		} catch (Exception e) {
		}
		try {
			((EditText) this.text).setText(value);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取日期选择框 显示Dialog
	 */
	public void DatePickerDialog(OnDatePickerListener DatePickerListener) {
		_OnDatePickerListener = DatePickerListener;
		// 文本当中的日期
		try {
			getTextValue();
			textDate = TimeHelper.StrFormatToDate(textStr, "yyyy-MM-dd");
			calendar.setTime(textDate);
		} catch (Exception e) {
		}

		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// The picker's month is zero-based, hence the +1. No zero padding is added, so
				// month index 2 and day 5 end in "-3-5".
				String valueString = year + "-" + (month + 1) + "-" + dayOfMonth;
				setTextValue(valueString);
				if (_OnDatePickerListener != null)
					_OnDatePickerListener.onSelected(valueString);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		if ((title == null) || title.isEmpty())
			dialog.setTitle("日期选择");
		else
			dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * 获取日期选择框 显示Dialog
	 */
	public void DatePickerDialog_Fmt(final String fmt, OnDatePickerListener DatePickerListener) {
		_OnDatePickerListener = DatePickerListener;
		// 文本当中的日期
		try {
			getTextValue();
			textDate = TimeHelper.StrFormatToDate(textStr, fmt);
			calendar.setTime(textDate);
		} catch (Exception e) {
		}
		Dialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// Formatting through the calendar makes the result follow fmt, and it also leaves
				// the pick in calendar for the next opening.
				calendar.set(year, month, dayOfMonth);
				String valueString = TimeHelper.DateFormatToStr(calendar.getTime(), fmt);
				setTextValue(valueString);
				if (_OnDatePickerListener != null)
					_OnDatePickerListener.onSelected(valueString);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		if ((title == null) || title.isEmpty())
			dialog.setTitle("日期选择");
		else
			dialog.setTitle(title);
		dialog.show();

		// Runs after show() so that the dialog's view tree exists. The child indexes follow the
		// platform picker's internal layout; if that layout differs, the exception is swallowed
		// and all fields stay visible.
		try {
		DatePicker picker = this.findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
		ViewGroup view_0 = ((ViewGroup) picker.getChildAt(0));
		ViewGroup view_1 = ((ViewGroup) view_0.getChildAt(0));

		// 按格式长度隐藏多余的选择项
		if (fmt.length() == 4) {
			view_0.getChildAt(1).setVisibility(View.GONE);
			view_1.getChildAt(1).setVisibility(View.GONE);
			view_1.getChildAt(2).setVisibility(View.GONE);
		} else if (fmt.length() > 4 && fmt.length() <= 7) {
			view_0.getChildAt(1).setVisibility(View.GONE);
			view_1.getChildAt(2).setVisibility(View.GONE);
		}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取时间选择框 显示Dialog
	 */
	public void TimePickerDialog(OnDatePickerListener DatePickerListener) {
		_OnDatePickerListener = DatePickerListener;
		// 文本当中的时间
		try {
			getTextValue();
			textDate = TimeHelper.StrFormatToDate(textStr, "HH:mm");
			calendar.setTime(textDate);
		} catch (Exception e) {
		}
		TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Minutes are padded but hours are not, so hour 9 and minute 5 give "9:05".
				String valueString = hourOfDay + ":" + (minute < 10 ? "0" + minute : minute);
				setTextValue(valueString);
				if (_OnDatePickerListener != null)
					_OnDatePickerListener.onSelected(valueString);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		if ((title == null) || title.isEmpty())
			dialog.setTitle("时间选择");
		else
			dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Depth-first search in child order that returns the first DatePicker found, or null if there
	 * is none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
}
