/*
 * Wraps a platform Dialog whose content comes from a layout resource id. onCreate inflates the
 * layout and sizes the window according to WindowType. It then wraps the decor view in a BaseView,
 * runs BaseFonts over the content area, and finally calls the subclass hook _OnCreate. The window
 * and its layout params exist only once onCreate has run, so setPot and setSize work only from
 * that point on.
 */
package Fast.Dialog;

import Fast.Activity.BaseFonts;
import Fast.Activity.BaseView;
import Fast.Helper.MobileHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("unused")
public abstract class BaseDialog extends Dialog {

	protected abstract void _OnCreate();

	@SuppressWarnings("unused")
	private Context context;
	private int popupwindowID = 0;
	private float alpha = 1.00f;
	private Window dialogWindow;
	private WindowManager.LayoutParams lp;
	private WindowType windowType = WindowType.None;
	private MobileHelper.ScreenSize Mobile;
	public BaseView __;
	public View view;

	/**
	 * Gravity constants meant to be passed to setPot.
	 */
	public class Pos {
		public static final int Left = Gravity.LEFT;
		public static final int Top = Gravity.TOP;
		public static final int Right = Gravity.RIGHT;
		public static final int Center = Gravity.CENTER;
		public static final int Bottom = Gravity.BOTTOM;
	}

	public enum WindowType {
		FullScreen, MaxWidth, MaxHeight, None
	}

	public BaseDialog(Context context, int popupwindowID) {
		super(context);
		this.context = context;
		this.popupwindowID = popupwindowID;
		this.Mobile = MobileHelper.getScreenSize(this.context);
	}

	public BaseDialog(Context context, int popupwindowID, WindowType windowType) {
		super(context);
		this.context = context;
		this.popupwindowID = popupwindowID;
		this.windowType = windowType;
		this.Mobile = MobileHelper.getScreenSize(this.context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android rejects feature
		// requests made after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(this.popupwindowID);
		dialogWindow = getWindow();
		lp = dialogWindow.getAttributes();
		int width = WindowManager.LayoutParams.WRAP_CONTENT;
		int height = WindowManager.LayoutParams.WRAP_CONTENT;
		// None keeps WRAP_CONTENT in both directions, while MaxWidth and MaxHeight fill only one
		// axis.
		switch (this.windowType) {
		case FullScreen:
			width = WindowManager.LayoutParams.FILL_PARENT;
			height = WindowManager.LayoutParams.FILL_PARENT;
			break;
		case MaxWidth:
			width = WindowManager.LayoutParams.FILL_PARENT;
			break;
		case MaxHeight:
			height = WindowManager.LayoutParams.FILL_PARENT;
			break;
		}
		lp.height = height;
		lp.width = width;
		// alpha is read only here, so setAlpha has to be called before the dialog is created to
		// take part.
		lp.alpha = this.alpha;
		this.view = dialogWindow.getDecorView();
		__ = new BaseView(context, this.view);
		ViewGroup contentview = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		new BaseFonts(context, contentview).initSystemFont();
		// Called last so the subclass sees view, __ and the applied fonts already in place.
		_OnCreate();
	}

	public void setPot(int pos) {
		dialogWindow.setGravity(pos);
	}

	/**
	 * Writes into the attribute object fetched in onCreate and pushes it back to the window with
	 * setAttributes.
	 */
	public void setSize(int witdh, int height) {
		lp.height = height;
		lp.width = witdh;
		dialogWindow.setAttributes(lp);
	}

	public void setAlpha(float f) {
		this.alpha = f;
	}
}
