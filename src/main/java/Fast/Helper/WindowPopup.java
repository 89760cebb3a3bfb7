/*
 * Inflates a layout into a PopupWindow that takes focus and closes on outside touches, sized by a
 * WindowType. It exposes the inflated view and a BaseView wrapper over it. The show methods attach
 * an optional Animation to the content before displaying, either at a gravity position in the
 * parent or as a drop-down under an anchor view. hide dismisses the window.
 */
package Fast.Helper;

import Fast.Activity.BaseView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.PopupWindow;

@SuppressLint("InflateParams")
public class WindowPopup {
	@SuppressWarnings("unused")
	private Context context;
	public android.widget.PopupWindow window = null;

	private MobileHelper.ScreenSize Mobile;

	public enum WindowType {
		FullScreen, // 全屏
		MaxWidth, // 最大宽
		MaxHeight, // 最大高
		None // 无设置
	}

	public class Pos {
		public static final int Top = Gravity.TOP;
		public static final int CENTER = Gravity.CENTER;
		public static final int Bottom = Gravity.BOTTOM;
		public static final int Left = Gravity.LEFT;
		public static final int Right = Gravity.RIGHT;
	}

	private WindowType windowType = WindowType.None; // 窗口大小类型

	private Animation animation = null;

	public View view;
	public BaseView __;

	// ****************************************************************************************************************************

	public WindowPopup(Context context, int popupID) {
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(popupID, null);
		this.__ = new BaseView(this.context, this.view);
		this.Mobile = MobileHelper.getScreenSize(context);
		// This constructor always wraps both dimensions.
		this.window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.window.setFocusable(true);
		this.window.setOutsideTouchable(true);
		this.window.update();
		// A background drawable is set so that outside touches can dismiss the popup.
		this.window.setBackgroundDrawable(new BitmapDrawable());
	}

	public WindowPopup(Context context, int popupID, WindowType windowType) {
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(popupID, null);
		this.__ = new BaseView(this.context, this.view);
		this.windowType = windowType;
		this.Mobile = MobileHelper.getScreenSize(context);

		// MaxHeight fills the height and wraps the width.
		int width = LayoutParams.WRAP_CONTENT;
		int height = LayoutParams.WRAP_CONTENT;

		// Same size mapping as WindowDialog: FullScreen fills both dimensions, MaxWidth only the
		// width, and None wraps both.
		switch (this.windowType) {
		case FullScreen:
			width = LayoutParams.MATCH_PARENT;
			height = LayoutParams.MATCH_PARENT;
			break;
		case MaxWidth:
			width = LayoutParams.MATCH_PARENT;
			break;
		case MaxHeight:
			height = LayoutParams.MATCH_PARENT;
			break;
		default:
			break;
		}

		this.window = new PopupWindow(view, width, height);
		this.window.setFocusable(true);
		this.window.setOutsideTouchable(true);
		this.window.update();
		this.window.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public View getContentView() {
		return window.getContentView();
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * Pos is a Gravity value such as those in the Pos class; the popup is placed relative to
	 * view's window with no offset.
	 */
	public void show(View view, int Pos) {
		if (animation != null) {
			// The animation is attached to the content view on every show, so it plays again each
			// time.
			this.view.setAnimation(animation);
		}
		window.showAtLocation(view, Pos, 0, 0);
	}

	public void showAsDropDown(View view) {
		if (animation != null) {
			this.view.setAnimation(animation);
		}
		window.showAsDropDown(view);
	}

	public void hide() {
		window.dismiss();
	}

	public void show(View view, int Pos, int x, int y) {
		if (animation != null) {
			this.view.setAnimation(animation);
		}
		window.showAtLocation(view, Pos, x, y);
	}

}
