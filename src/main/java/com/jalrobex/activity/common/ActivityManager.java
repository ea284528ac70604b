package com.jalrobex.activity.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's activities in the order they were opened, as Mapplication.addActivity hands them
 * on.
 */
public class ActivityManager {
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

	/**
	 * Finishes every open activity but the first one opened.
	 */
	public void exitAllActivityExceptOne() {
		for (int i = 1; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
	}
}
