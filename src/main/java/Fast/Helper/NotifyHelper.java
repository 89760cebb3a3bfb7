/*
 * Builds and posts a status-bar notification from a custom layout filled with the icon, the app
 * label and a fixed message. Callers set the icon, target activity and time through setters, then
 * call show(). show() creates the channel on API 26 and later, builds the notification and posts
 * it under a fresh ID. Tapping the notification clears it and, when a target is set, opens the
 * configured activity.
 */
package Fast.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.beltadex.R;

/**
 * 状态栏通知:显示图标、应用名称和提示文字,点击打开指定页面
 */
public class NotifyHelper {

	private static final String CHANNEL_ID = "fast_notify";
	// 每条通知一个编号,后一条不覆盖前一条
	private static int notifyId = 0;

	private Context context;
	private int icon = android.R.drawable.ic_dialog_info;
	private Class<?> classActivity = null;
	private long when = 0;
	private String title;
	private String content = "您有一条新消息";

	public NotifyHelper(Context context) {
		this.context = context;
		// The default title is the application label read through the package manager.
		this.title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 通知图标
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * 点击通知打开的页面
	 */
	public void setClassActivity(Class<?> classActivity) {
		this.classActivity = classActivity;
	}

	/**
	 * 通知时间(毫秒)
	 */
	public void setWhen(long when) {
		this.when = when;
	}

	public void show() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// API 26 and later require a channel. Creating one again with an existing ID leaves
			// that channel in place, so calling this on every show is allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.default_notification);
		view.setImageViewResource(R.id.icon, icon);
		view.setTextViewText(R.id.title, title);
		view.setTextViewText(R.id.content, content);

		builder.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(content)
				.setContent(view)
				.setWhen(when > 0 ? when : System.currentTimeMillis())
				.setShowWhen(true)
				.setAutoCancel(true);

		if (classActivity != null) {
			Intent intent = new Intent(context, classActivity);
			// NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP closes any
			// activities above an existing instance of the target in its task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT makes notifications for the same activity
			// share one PendingIntent; FLAG_IMMUTABLE is added from API 23.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= 23) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
		}

		// The static counter is shared by all instances and incremented first, so IDs start at 1
		// and each show() posts a separate notification.
		manager.notify(++notifyId, builder.build());
	}
}
