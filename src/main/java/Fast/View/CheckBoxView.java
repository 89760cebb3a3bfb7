/*
 * An ImageView that acts as a two-state checkbox by switching between a default and a selected
 * drawable. setCheckBoxRes must be called before setCheckBoxState so that both resource ids are
 * set. The view does not toggle on touch, so callers set the state themselves.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CheckBoxView extends ImageView {

	private int defResId, selResId;
	private boolean selFlag = false;

	public CheckBoxView(Context context) {
		super(context);
	}

	public CheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the default image but leaves selFlag unchanged, so the image and the state can
	 * disagree until setCheckBoxState is called.
	 */
	public void setCheckBoxRes(int defResId, int selResId) {
		this.defResId = defResId;
		this.selResId = selResId;
		this.setImageResource(this.defResId);
	}

	public void setCheckBoxState(boolean selFlag) {
		this.selFlag = selFlag;
		if (selFlag) {
			this.setImageResource(selResId);
		} else {
			this.setImageResource(defResId);
		}
	}

	public boolean getCheckBoxState() {
		return this.selFlag;
	}
}
