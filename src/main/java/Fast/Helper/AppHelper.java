/*
 * Keeps a process-wide list of activities, newest last, so callers can find the foreground page or
 * finish them all. addActivity records an activity and, on first use per Application, hooks
 * lifecycle callbacks that move resumed activities to the end and drop destroyed ones. All list
 * access synchronizes on the list itself, and getCurrActivity also prunes finishing or destroyed
 * entries it finds at the tail.
 */
package Fast.Helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 应用页面管理类:记录所有打开的页面,取得当前页面,退出程序
 * 页面销毁后自动移出记录(通过ActivityLifecycleCallbacks),所以getCurrActivity()不会返回已关闭的页面
 * */
public class AppHelper {

	/**
	 * Created lazily in getInstance, which is synchronized so concurrent first calls share one
	 * instance.
	 */
	private static AppHelper instance = null;
	// 打开的页面,最后一个为当前页面
	private final List<Activity> activityList = new ArrayList<Activity>();
	// 已经注册了生命周期回调的应用
	private Application watchApplication = null;

	private AppHelper() {
	}

	/**
	 * @Description 单例
	 * */
	public static synchronized AppHelper getInstance() {
		if (instance == null) {
			instance = new AppHelper();
		}
		return instance;
	}

	/**
	 * @Description 添加页面
	 * */
	public void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (activityList) {
			// Removing first keeps each activity in the list only once, and moves a re-added one
			// to the end, making it current.
			activityList.remove(activity);
			activityList.add(activity);
		}
		watch(activity.getApplication());
	}

	/**
	 * @Description 获得当前页面(最近打开或恢复的、没有关闭的页面),没有返回null
	 * */
	public Activity getCurrActivity() {
		synchronized (activityList) {
			// Walks from newest to oldest. Closed entries at the tail are removed so later calls
			// skip them, and the first open entry is returned.
			for (int i = activityList.size() - 1; i >= 0; i--) {
				Activity activity = activityList.get(i);
				if (isClosed(activity)) {
					activityList.remove(i);
				} else {
					return activity;
				}
			}
		}
		return null;
	}

	/**
	 * @Description 退出程序:关闭所有页面(不结束进程)
	 * */
	public void ExitApp() {
		List<Activity> list;
		synchronized (activityList) {
			// Finishing runs on a snapshot taken after the list is cleared, so lifecycle removals
			// during finish cannot disturb the loop. Pages are finished newest first, and ones
			// already finishing are skipped.
			list = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			Activity activity = list.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * @Description 获得当前应用的版本名称(versionName),取不到返回""
	 * */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The manifest may set no versionName, giving null, which is also mapped to an empty
			// string.
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static boolean isClosed(Activity activity) {
		// isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
		return activity.isFinishing()
				|| (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
	}

	// 监听页面的销毁与恢复
	private void watch(Application application) {
		// Only one Application is watched. A repeat call with the same one returns early, so
		// callbacks are not registered twice.
		if (application == null || application == watchApplication) {
			return;
		}
		watchApplication = application;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				// 恢复的页面成为当前页面
				synchronized (activityList) {
					// Only activities already in the list are moved; resuming does not add one
					// that never went through addActivity.
					if (activityList.remove(activity)) {
						activityList.add(activity);
					}
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (activityList) {
					activityList.remove(activity);
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}
}
