/*
 * A Dialog that shows a given layout resource and sizes its window from a WindowType or an
 * explicit size. Layout, size and alpha are applied in onCreate, which runs on the first show.
 * Values set before that are stored, and setSize after it also updates the live window attributes.
 * After creation, the decor view is exposed as view and wrapped in a BaseView for access to its
 * children.
 */
package Fast.Helper;

import Fast.Activity.BaseView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@SuppressLint("InflateParams")
public class WindowDialog extends Dialog {
	@SuppressWarnings("unused")
	private Context context;
	private int popupwindowID = 0;
	// 位置
	private Window dialogWindow;
	private WindowManager.LayoutParams lp;
	private float alpha = 1f;
	/**
	 * When set, it overrides the size chosen by windowType.
	 */
	private int[] size; // 自定义宽高

	private MobileHelper.ScreenSize Mobile;

	public enum WindowType {
		FullScreen, // 全屏
		MaxWidth, // 最大宽
		MaxHeight, // 最大高
		None // 无设置
	}

	private WindowType windowType = WindowType.None; // 窗口大小类型

	public class Pos {
		public static final int Top = Gravity.TOP;
		public static final int Center = Gravity.CENTER;
		public static final int Bottom = Gravity.BOTTOM;
		public static final int Left = Gravity.LEFT;
		public static final int Right = Gravity.RIGHT;
	}

	public View view;

	public BaseView __;

	// ******************************************************************************

	public WindowDialog(Context context, int popupwindowID) {
		super(context);
		this.context = context;
		this.popupwindowID = popupwindowID;

		this.Mobile = MobileHelper.getScreenSize(context);
	}

	public WindowDialog(Context context, int popupwindowID, WindowType windowType) {
		super(context);
		this.context = context;
		this.popupwindowID = popupwindowID;
		this.windowType = windowType;

		this.Mobile = MobileHelper.getScreenSize(context);

	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both features must be requested before setContentView, which is why they come first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(popupwindowID);
		// 获取Dialog的Window
		dialogWindow = getWindow();

		lp = dialogWindow.getAttributes();

		// MaxWidth fills the width and wraps the height.
		int width = WindowManager.LayoutParams.WRAP_CONTENT;
		int height = WindowManager.LayoutParams.WRAP_CONTENT;

		// MaxHeight fills the height and wraps the width; None leaves both wrapped.
		switch (windowType) {
		case FullScreen:
			width = WindowManager.LayoutParams.MATCH_PARENT;
			height = WindowManager.LayoutParams.MATCH_PARENT;
			break;
		case MaxWidth:
			width = WindowManager.LayoutParams.MATCH_PARENT;
			break;
		case MaxHeight:
			height = WindowManager.LayoutParams.MATCH_PARENT;
			break;
		default:
			break;
		}
		if (size != null) {
			width = size[0];
			height = size[1];
		}

		lp.height = height;
		lp.width = width;

		// alpha is read only here, so setAlpha has to be called before the first show.
		lp.alpha = alpha; // 透明度

		view = dialogWindow.getDecorView();
		__ = new BaseView(this.context, view);
	}

	/**
	 * dialogWindow is only assigned in onCreate, so the dialog must have been shown before this is
	 * called.
	 */
	public void setPot(int pos) {
		dialogWindow.setGravity(pos);
	}

	/** optional to set height and width */
	public void setSize(int witdh, int height) {
		size = new int[] { witdh, height };
		// Before onCreate, lp is still null, and the size is only stored for onCreate to apply.
		if (lp != null) {
			lp.height = height;
			lp.width = witdh;
			dialogWindow.setAttributes(lp);
		}
	}

	public void setAlpha(float f) {
		alpha = f;
	}
}
