package com.jalrobex.activity.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open activities in the order they were opened, as Mapplication.addActivity and
 * removeActivity hand them on.
 */
public class ActivityManager {
	/**
	 * One shared instance is created on the first getScreenManager call and lives as long as the
	 * process.
	 */
	private static ActivityManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityList.add(activity);
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every open activity but the first one opened.
	 */
	public void exitAllActivityExceptOne() {
		// Index 0, the first activity pushed, is kept. The list is not cleared here.
		for (int i = 1; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
	}
}
