/*
 * Thin wrapper that loads an animation resource through AnimationUtils for the given context.
 */
package Fast.Helper;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * @Description 动画效果辅助类
 * */
public class EffectsHelper {

	/**
	 * @Description 载入动画资源
	 * @param animRes 动画资源ID(R.anim.xxx)
	 * */
	public static Animation getAnimation(Context context, int animRes) {
		// An invalid resource ID makes AnimationUtils throw Resources.NotFoundException.
		return AnimationUtils.loadAnimation(context, animRes);
	}
}
