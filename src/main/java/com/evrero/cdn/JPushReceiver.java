/*
 * Acts only on the notification-opened broadcast. It reads the push's extra JSON, takes its "type"
 * field and starts MainActivity with a notify flag and that type.
 */
package com.evrero.cdn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import com.evrero.cdn.view.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 点击推送通知：打开MainActivity，由它按推送附加字段里的type（DefaultConst.pushTypeMap的键）打开对应界面
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String type = "";
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			try {
				// A missing extra, invalid JSON or an absent key all leave type as the empty
				// string.
				type = extra == null ? "" : new JSONObject(extra).optString("type");
			} catch (JSONException e) {
			}
			Intent main = new Intent(context, MainActivity.class);
			main.putExtra("notify", true);
			main.putExtra("type", type);
			// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP reuses
			// an existing MainActivity and closes the screens above it.
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(main);
		}
	}
}
