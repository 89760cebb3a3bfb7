/*
 * Wraps an Android Dialog with a family of nested subclasses, each of which inflates its own
 * layout and binds only the views it needs into the shared protected fields. The base class holds
 * the shared setters, list adapters, window placement and an optional auto-dismiss countdown.
 * Setters such as setTitle or setPositiveButton assume the subclass has already bound the matching
 * field; on a subclass that leaves it unassigned the call dereferences null. Button clicks in
 * subclasses run the stored callback first and then dismiss. When isTimer is set, show starts a
 * once-per-second timer whose messages reach the handler, which fires the timeout callback and
 * dismisses once the count reaches showTime.
 */
package com.evrero.cdn.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evrero.app.R;
import com.evrero.cdn.widget.NumberPicker;
import com.evrero.cdn.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CloudDialog {
	protected TextView title;
	protected TextView content;
	
	protected TextView negative;
	protected TextView positive;
	
	protected TimePicker timePicker;
	protected DatePicker datePicker;
	protected EditText contentEd;
	protected ImageView close;
	protected Dialog dialog;
	protected TextView remainNumTv;
	
	//Time out flag
	protected boolean isTimer;
	
	/**
	 * Cancelled and cleared both by dismiss and by the dismiss listener, so a closed dialog leaves
	 * no ticking task behind.
	 */
	protected Timer timer;
	
	/**
	 * Timeout callback, run by the handler once the countdown reaches showTime.
	 */
	protected DialogCallback callback;
	protected DialogCallback positiveCallback;
	protected DialogCallback negativeCallback;
	
	protected ListView listview;
	
	protected TextView cancel;
	
	
	/**
	 * Kept for resource lookups in the int-resource setters and for building list adapters.
	 */
	private Context context;
	
	/**
	 * Counted in timer ticks of one second each, so the default 30 means about 30 seconds.
	 */
	protected int showTime  = 3 * 10;
	
	/**
	 * Incremented by the timer thread after each posted message and compared against showTime in
	 * the handler.
	 */
	protected int current = 0;
	
	
	public CloudDialog() {}
	
	/**
	 * The dismiss listener also covers dismissals that do not go through dismiss(), such as the
	 * back key, so the timer is stopped in every case.
	 */
	public CloudDialog(Context context) {
		if(dialog != null) {
			dialog.dismiss();
		}
		
		this.context = context;
		dialog = new Dialog(context, R.style.all_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if(timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
	}
	
	/**
	 * Set timeout callback
	 * @param showTime
	 * @param dialogCallback
	 */
	public void setTimeoutCallback(int showTime, DialogCallback dialogCallback) {
		// The new value is only read by the handler on later ticks, so it also applies to a
		// countdown already running.
		this.showTime = showTime;
		this.callback = dialogCallback;
	}
 
	public void setNegativeButton(String buttonName, DialogCallback dialogCallback) {
		// An empty name keeps the label from the layout; the callback is replaced in either case,
		// including with null.
		if(!TextUtils.isEmpty(buttonName)) {
			this.negative.setText(buttonName);
		}
		
		this.negativeCallback = dialogCallback;
	}
	
	public void setPositiveButton(String buttonName, DialogCallback dialogCallback) {
		if(!TextUtils.isEmpty(buttonName)) {
			this.positive.setText(buttonName);
		}
		
		this.positiveCallback = dialogCallback;
	}
	
	/**
	 * Changes only the label and keeps any callback set earlier.
	 */
	public void setPositiveButton(String buttonName) {
		if(!TextUtils.isEmpty(buttonName)) {
			this.positive.setText(buttonName);
		}
	}
	
	public void setNegativeButton(int resId, DialogCallback dialogCallback) {
		setNegativeButton(this.context.getResources().getString(resId), dialogCallback);
	}
	
	public void setPositiveButton(int resId, DialogCallback dialogCallback) {
		setPositiveButton(this.context.getResources().getString(resId), dialogCallback);
	}
	
	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the dialog; handleMessage therefore runs there, not on the timer thread. Each tick
	 * checks the count; at or past showTime it stops the timer, runs the timeout callback, then
	 * dismisses.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(current >= showTime) {
				if(timer != null) {
					timer.cancel();
				}
				if(callback != null) {
					callback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			}
		}
		
	};
	
	public boolean isShowing() {
		if(dialog!=null) {
			return dialog.isShowing();
		}else {
			return false;
		}
	}
	
	public Dialog getDialog() {
		return dialog;
	}
	
	/**
	 * The first tick fires at once (delay 0) and then every 1000 ms; with showTime 30 the handler
	 * sees current reach 30 after about 30 ticks and closes the dialog.
	 */
	public void show() {
		if(timer == null) {
			timer = new Timer();
		}
		
		if(isTimer) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					current++;
				}
			}, 0, 1000);
		}
		if(dialog != null) {
			dialog.show();
		}
	}
	
	/**
	 * Gravity picks the anchor edge, and x and y are offsets in pixels from that anchor, applied
	 * through the window's layout params.
	 */
	public void setLocationDialog(int gravity, int x, int y){  
	    Window dialogWindow = dialog.getWindow();  
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
	    dialogWindow.setGravity(gravity);
	    lp.x = x; // 設置x坐標  
	    lp.y = y; // 設置y坐標  
	    dialogWindow.setAttributes(lp);  
	}  
	  
	/**
	 * Same as the shorter overload, plus the window size and an alpha from 0 (fully transparent)
	 * to 1 (opaque).
	 */
	public void setLocationDialog(int gravity, int x, int y, int width, int height, float alpha){  
	    Window dialogWindow = dialog.getWindow();  
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
	    dialogWindow.setGravity(gravity);
	    lp.x = x; // 設置x坐標  
	    lp.y = y; // 設置y坐標  
	    //此處可以設置dialog高度、寬度  
	    lp.width = width;  
	    lp.height = height;  
	    lp.alpha = alpha; // 設置透明度  
	    dialogWindow.setAttributes(lp);  
	}  
	       
	public void setDialogAnim(int resId) {
	    Window dialogWindow = dialog.getWindow();  
	    dialogWindow.setWindowAnimations(resId);  
	}
	
	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}
	
	public void setDuration(long time) {
	}
	
	/**
	 * The dialog reference is cleared only when it was showing; afterwards isShowing returns false
	 * and show does nothing to the window.
	 */
	public void dismiss() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Null or empty text hides the view with GONE so it takes no space; any other text makes it
	 * visible again.
	 */
	public void setContent(String contents) {
		if(TextUtils.isEmpty(contents)) {
			content.setVisibility(View.GONE);
		}else {
			content.setVisibility(View.VISIBLE);
			content.setText(contents);
		}
	}
	
	public void setContent(Spanned contents) {
		if(TextUtils.isEmpty(contents)) {
			content.setVisibility(View.GONE);
		}else {
			content.setVisibility(View.VISIBLE);
			content.setText(contents);
		}
	}
	
	public void setTitle(String titles) {
		if(TextUtils.isEmpty(titles)) {
			title.setVisibility(View.GONE);
		}else {
			title.setVisibility(View.VISIBLE);
			title.setText(titles);
		}
	}
	
	public void setTitle(int resId) {
		setTitle(this.context.getResources().getString(resId));
	}
	
	/**
	 * Each non-empty string becomes one row map under the key that the adapter binds to the item's
	 * name view; empty or null entries are skipped, so {"A", "", "B"} yields two rows.
	 */
	public void setListviewAdapter(String[] array) {
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for(String str : array) {
			Map<String, String> map = new HashMap<String, String>();
			if(!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
	    
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, 
				R.layout.listview_item, 
				new String[] {"listview_item_name"},
				new int[] { R.id.listview_item_name });
		listview.setAdapter(simpleAdapter);
	}
	
	public void setListviewAdapterComplex(List<Map<String, Object>> data) {
		
		// Keys and view ids pair by position: "icon" to the icon view, "name" to the name view,
		// "id" to the id view.
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data, 
				R.layout.listview_item_complex, 
				new String[] {"icon", "name", "id"},
				new int[] { R.id.listview_item_icon,R.id.listview_item_name, R.id.listview_item_id });
		listview.setAdapter(simpleAdapter);
	}
	
	public void setListviewAdapterDel(List<Map<String, Object>> data) {
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data, 
				R.layout.listview_item_with_del, 
				new String[] {"name", "id", "icon"},
				new int[] { R.id.listview_item_name, R.id.listview_item_id, R.id.listview_item_icon });
		listview.setAdapter(simpleAdapter);
	}
	
	public void setListviewAdapterNoIcon(List<Map<String, Object>> data) {
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data, 
				R.layout.listview_item_no_icon, 
				new String[] {"name", "id"},
				new int[] { R.id.listview_item_name, R.id.listview_item_id });
		listview.setAdapter(simpleAdapter);
	}
	
	
	public ListView getListView() {
		return listview;
	}
	
	public EditText getContentEd() {
		return contentEd;
	}
	
	public TimePicker getTimePicker() {
		return timePicker;
	}
	
	public DatePicker getDatePicker() {
		return datePicker;
	}
	
	/**
	 * Single-method hook run by button clicks or by the timeout before the dialog is dismissed.
	 */
	public interface DialogCallback {
		public void perform();
	}
	
	/**
	 * Shows a fixed layout that neither a touch outside nor the back key can close; it binds no
	 * views, so the text setters are not usable on it.
	 */
	public static class NoAuthDialog extends CloudDialog {
		
		public NoAuthDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.auth_dialog);
			dialog.setCanceledOnTouchOutside(false);// Cannot cancle dialog when touch elsewhere
			dialog.setCancelable(false);// Cannot use physical 'return' button
		}
	}
	
	/**
	 * The only subclass with the countdown enabled, so show on it starts the timeout.
	 */
	public static class ProcessDialog extends CloudDialog {
		
		public ProcessDialog(Context context) {
			super(context);
			
			this.isTimer = true;
			timer = new Timer();
			
			dialog.setContentView(R.layout.dialogprocess);
			title = (TextView) dialog.findViewById(R.id.title); 
			content = (TextView) dialog.findViewById(R.id.content);
		}
		
		/**
		 * Swaps the content view without rebinding title or content.
		 */
		public void setlayout(int layoutId){
			dialog.setContentView(layoutId);
		}
		
		public void show(){
			super.show();
		}
		
		public void dismiss(){
			super.dismiss();
		}
		
	}
	
	/**
	 * Two-button confirm dialog; the divider between the buttons is hidden together with the
	 * negative button.
	 */
	public static class NormalDialog extends CloudDialog implements android.view.View.OnClickListener {

		protected View splitView;
		
		public NormalDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.dialog);
			title 	= (TextView) dialog.findViewById(R.id.title); 
			splitView = dialog.findViewById(R.id.split_view);
			content = (TextView) dialog.findViewById(R.id.content);
			negative = (TextView) dialog.findViewById(R.id.cancle);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			
			negative.setOnClickListener(this);
			positive.setOnClickListener(this);
		}

		/**
		 * Any click that is not the confirm view is treated as the negative button.
		 */
		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			} else {
				if(negativeCallback != null) {
					negativeCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			}
		}
		
		public void hideNegativeButton() {
			splitView.setVisibility(View.GONE);
			negative.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Single-button dialog; the listener is attached only to the confirm view.
	 */
	public static class TipDialog extends CloudDialog implements android.view.View.OnClickListener {
		
		public TipDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.tip_dialog);
			title = (TextView) dialog.findViewById(R.id.title); 
			content = (TextView) dialog.findViewById(R.id.content);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			
			positive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			}
		}
	}
	
	/**
	 * List dialog that closes on an outside touch; the caller fills it through the adapter setters
	 * or getListView.
	 */
	public static class ListviewDialog extends CloudDialog implements android.view.View.OnClickListener {

		
		public ListviewDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.listview_dialog);
			title 	= (TextView) dialog.findViewById(R.id.title); 
			listview = (ListView) dialog.findViewById(R.id.dialog_listview);

			dialog.setCanceledOnTouchOutside(true);
		}

		public void onClick(View v) {
		}

	}
	
	public static class NumberDialog extends CloudDialog implements android.view.View.OnClickListener {

		private NumberPicker number;

		public NumberDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.number_dialog);
			// The picker is limited to 0 through 10000 before the dialog is shown.
			number = (NumberPicker) dialog.findViewById(R.id.number); 
			
			number.setMaxValue(10000);
			number.setMinValue(0);
			
			positive = (TextView) dialog.findViewById(R.id.confirm);
			
			positive.setOnClickListener(this);

			dialog.setCanceledOnTouchOutside(true);
		}
		
		public NumberPicker getNumberPicker() {
			return number;
		}

		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			}
		}
	}
	
	public static class EnumListDialog extends CloudDialog implements android.view.View.OnClickListener {

		protected WheelView wheelView;

		public EnumListDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.enum_list_dialog);
			wheelView = (WheelView) dialog.findViewById(R.id.enum_wheel); 
			title = (TextView) dialog.findViewById(R.id.title);
			
			positive = (TextView) dialog.findViewById(R.id.confirm);
			positive.setOnClickListener(this);
			
			negative = (TextView) dialog.findViewById(R.id.cancel);
			negative.setOnClickListener(this);

			dialog.setCanceledOnTouchOutside(true);
		}
		
		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			}
			// Checked separately from confirm because the two views have different ids; dismiss
			// itself copes with a null dialog.
			if(v.getId() == R.id.cancel) {
				if(negativeCallback != null) {
					negativeCallback.perform();
				}
				dismiss();
			}
		}

		public WheelView getWheelView() {
			return wheelView;
		}
	}
	
	public static class PopListSelectDialog extends CloudDialog implements android.view.View.OnClickListener {

		public PopListSelectDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.popup_select_dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			close = (ImageView) dialog.findViewById(R.id.close);
			
			close.setOnClickListener(this);
			listview = (ListView) dialog.findViewById(R.id.dialog_listview);
			
			dialog.setCanceledOnTouchOutside(true);
			
		}
		
		public void onClick(View v) {
			if(v.getId() == R.id.close) {
				if(dialog != null) {
					dismiss();
				}
			}
		}
	}
	
	public static class PopSubmitDialog extends CloudDialog implements android.view.View.OnClickListener {

		public PopSubmitDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.pop_remark_dialog);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			positive.setOnClickListener(this);
			contentEd = (EditText) dialog.findViewById(R.id.ed_content);
			remainNumTv = (TextView) dialog.findViewById(R.id.tv_remain_num);
			// On each edit the counter shows the trimmed length and the room left out of
			// TOTAL_NUM; typing "  hi " shows 2 used and 253 remaining. Any failure while
			// formatting is swallowed, so the counter just keeps its previous text.
			contentEd.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						String format = context.getResources().getString(R.string.remark_length_pop);
						remainNumTv.setText(String.format(format, contentEd.getText().toString().trim().length(), (TOTAL_NUM - contentEd.getText().toString().trim().length())));
					} catch (Exception e) {
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			dialog.setCanceledOnTouchOutside(true);
			
		}
		
		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			}
		}
	}
	
	/**
	 * Character budget used by the PopSubmitDialog counter.
	 */
	static int TOTAL_NUM = 255;
	public static class PopAreaSelectDialog extends CloudDialog implements android.view.View.OnClickListener {

		public PopAreaSelectDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.pop_area_dialog);
			listview = (ListView) dialog.findViewById(R.id.dialog_listview);
			
			dialog.setCanceledOnTouchOutside(true);
			
		}

		public void onClick(View v) {
		}
	}
	
	public static class PopTimerPickerDialog extends CloudDialog implements android.view.View.OnClickListener {

		public PopTimerPickerDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.time_select_dialog);
			timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
			// Forces 24-hour display regardless of the device setting.
			timePicker.setIs24HourView(true); 
			
			positive = (TextView) dialog.findViewById(R.id.confirm);
			
			positive.setOnClickListener(this);
			dialog.setCanceledOnTouchOutside(true);
		}

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			} 
		}
	}

	public static class PopDatePickerDialog extends CloudDialog implements android.view.View.OnClickListener {

		public PopDatePickerDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.date_select_dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
			
			positive = (TextView) dialog.findViewById(R.id.confirm);
			positive.setOnClickListener(this);
			dialog.setCanceledOnTouchOutside(true);
		}

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
			} 
		}
	}
	
	public static class BottomAlertSelectDialog extends CloudDialog implements android.view.View.OnClickListener {

		public BottomAlertSelectDialog(Context context) {
			super(context);
			
			this.isTimer = false;
			
			dialog.setContentView(R.layout.bottom_alert_dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			negative = (TextView) dialog.findViewById(R.id.cancel);
			negative.setOnClickListener(this);
			listview = (ListView) dialog.findViewById(R.id.listview);
		
			
			dialog.setCanceledOnTouchOutside(true);
		}

		/**
		 * Only the cancel view is wired up; taps on the list go through listeners set on
		 * getListView.
		 */
		public void onClick(View v) {
			if(v.getId() == R.id.cancel) {
				if(negativeCallback != null) {
					negativeCallback.perform();
				}
				if(dialog != null) {
					dismiss();
				}
			}
		}
	}
}
