/*
 * Starts the ZbarActivity scanner and writes the scanned code into a given view. doZbar launches
 * the scanner for a result; the host Activity must forward its onActivityResult here, where the
 * "Code" extra is written into the view.
 */
package Fast.Helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.ZbarActivity;

public class ZbarHelper {
	private static final String TAG = "ZbarHelper";

	private Context context;

	public View view;

	public ZbarHelper(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public void doZbar() {
		try {
			Log.d(TAG, "doZbar");
			Intent intent = new Intent();
			intent.setClass(context, ZbarActivity.class);
			((Activity) context).startActivityForResult(intent, ZbarActivity.Zbar_Data);
		} catch (ActivityNotFoundException e) {
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The check is made on resultCode, which the scanner is expected to set to Zbar_Data;
		// requestCode is not checked.
		if (resultCode ==  ZbarActivity.Zbar_Data) {
			String code = data.getStringExtra("Code");
			// A failed cast is swallowed, so a view that is not a TextView is left unchanged.
			try {
				TextView lbl=(TextView) view;
				lbl.setText(code);
			} catch (Exception e) {
			}
			try {
				EditText txt=(EditText) view;
				txt.setText(code);
			} catch (Exception e) {
			}
			Log.d(TAG,code);
		}
	}
}
