package com.drabetro.util;

import android.app.Activity;

import com.drabetro.android.DrabeTro;

/**
 * Keeps DrabeTro.activityStack: activities add themselves in onCreate and remove themselves in
 * onDestroy.
 */
public class ActivityTracker {

	public static void addActivity(Activity activity) {
		if (!DrabeTro.activityStack.contains(activity)) {
			DrabeTro.activityStack.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		DrabeTro.activityStack.remove(activity);
	}
}
