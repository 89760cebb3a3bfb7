/*
 * Static helpers shared across the app: toast messages, a single blocking loading dialog, activity
 * navigation with extras, and lenient string conversions. It also holds an e-mail pattern check, a
 * view-id generator for old platform versions and decimal rounding. The loading dialog is kept in
 * one static field, so MessageShowPro and MessageShowProHide must be used as a pair. The overloads
 * without a context use the current activity from AppHelper.
 */
package Fast.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

public class UtilHelper extends Activity {

	/**
	 * One shared toast is reused, so a new message replaces the text on screen instead of queuing.
	 * It is created with the application context of the first context passed in.
	 */
	private static Toast toast = null;

	public static void MessageShow(String Message) {
		Activity activity = AppHelper.getInstance().getCurrActivity();
		MessageShow(activity, Message);
	}

	public static void MessageShow(Context context, String Message) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), Message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(Message);
		}
		// Each message is shown near the bottom, raised 180 px.
		toast.setGravity(Gravity.BOTTOM, 0, 180);
		toast.show();
	}

	/**
	 * Holds the single loading dialog while it is visible; null means none is showing.
	 */
	private static Dialog m_Dialog = null;

	public static void MessageShowPro(String Message) {
		Activity activity = AppHelper.getInstance().getCurrActivity();
		MessageShowPro(activity, Message);
	}

	public static void MessageShowPro(Context context, String Message) {
		// A call made while a dialog is already showing is ignored, including its new message; the
		// text only changes after MessageShowProHide.
		if (m_Dialog == null) {
			m_Dialog = setCustomLoading(context, Message);
			m_Dialog.show();
		}
	}

	/**
	 * Builds the loading dialog without showing it: it inflates the layout, starts the spin
	 * animation on the image, appends "..." to the message and makes the dialog non-cancelable.
	 */
	public static Dialog setCustomLoading(Context context, String msg) {
		new ResourceHelper(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.default_loading_dialog, null);// 得到加载view
		LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.default_loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg + "...");// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用"返回键"取消
		loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;

	}

	public static void MessageShowProHide() {
		if (m_Dialog != null) {
			m_Dialog.dismiss();
			// Clearing the field lets the next MessageShowPro build a fresh dialog.
			m_Dialog = null;
		}
	}

	/* 跳转界面 */
	public static void setNavigate(Context context, Class<?> cls) {
		Intent it = new Intent();
		it.setClass(context, cls);
		context.startActivity(it);
	}

	/* 跳转界面 */
	public static void setNavigate(Context context, Class<?> cls, Bundle map) {
		Intent it = new Intent();
		it.putExtras(map);
		it.setClass(context, cls);
		context.startActivity(it);
	}

	/**
	 * @功能：跳转界面传递对象
	 * @param context
	 * @param cls
	 * @param name
	 * @param value
	 */
	public static void setNavigateSerializable(Context context, Class<?> cls, String name, Serializable value) {
		Intent it = new Intent();
		it.putExtra(name, value);
		it.setClass(context, cls);
		context.startActivity(it);
	}

	/**
	 * @功能：获得界面间传递过的对象
	 * @param context
	 * @param name
	 * @return
	 */
	public static Object getNavigateSerializable(Context context, String name) {
		// Reads the extra from the Intent that started this Activity, as set by
		// setNavigateSerializable with the same name.
		Intent it = ((Activity) context).getIntent();
		return it.getSerializableExtra(name);
	}

	/**
	 * @功能：字符串转为整型
	 * @param value
	 * @param Default
	 * @return
	 */
	public static int StrToInt(String value, int Default) {
		// Any parse failure, including a null string, returns Default; for example "12a" gives
		// Default and "12" gives 12.
		int r = Default;
		try {
			r = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return r;
	}

	public static float StrToFloat(String value, int Default) {
		// Default is an int, widened to float.
		float r = Default;
		try {
			r = Float.parseFloat(value);
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * @功能：整型转为字符串
	 * @param value
	 * @return
	 */
	public static String IntToStr(String value) {
		return String.valueOf(value);
	}

	/**
	 * @功能：日期转为字符串
	 * @param value
	 * @return
	 */
	public static String DateToStr(String value) {
		return String.valueOf(value);
	}

	/**
	 * @功能：转为布尔型整
	 * @param value
	 * @return
	 */
	public static Boolean StrToBool(String value) {
		return Boolean.parseBoolean(value);
	}

	/**
	 * @功能：布尔型转为字符串
	 * @param value
	 * @return
	 */
	public static String BoolToStr(Boolean value) {
		return String.valueOf(value);
	}

	/**
	 * @功能：判断字符串是否合格的邮箱地址
	 * @param s
	 * @return
	 */
	public static boolean IsMail(String s) {
		String p = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
		boolean b = false;
		b = s.matches(p);
		return b;
	}

	// ***********************************************************************************************************************

	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static int generateViewId() {
		// From API 17 the platform method is used; below that a compare-and-set loop gives the
		// same behaviour.
		if (Build.VERSION.SDK_INT < 17) {
			for (;;) {
				final int result = sNextGeneratedId.get();
				int newValue = result + 1;
				// Ids wrap from 0x00FFFFFF back to 1; if another thread changed the counter
				// meanwhile, compareAndSet fails and the loop retries. The value returned is the
				// one before the increment.
				if (newValue > 0x00FFFFFF)
					newValue = 1;
				if (sNextGeneratedId.compareAndSet(result, newValue))
					return result;
			}
		} else {
			return View.generateViewId();
		}
	}

	/**
	 * 提供精确的小数位四舍五入处理。
	 * 
	 * @param v
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 四舍五入后的结果
	 */
	public static double Round(Double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}

		BigDecimal b = null;
		if (v == null) {
			// A null v is treated as 0.
			b = new BigDecimal("0.0");
		} else {
			// Double.toString keeps the short decimal form, so 2.675 rounds to 2.68 at scale 2,
			// whereas new BigDecimal(2.675) would hold 2.67499… and round down.
			b = new BigDecimal(Double.toString(v));
		}
		BigDecimal one = new BigDecimal("1");
		// Dividing by one at the given scale with HALF_UP performs the rounding.
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}


	// ***********************************************************************************************************************
	// ***********************************************************************************************************************
}
