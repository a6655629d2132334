package com.fennonor.app.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities: each base activity pushes itself when created and removes itself
 * when it finishes; the top is the current screen.
 */
public class ScreenManager {
	private static ScreenManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * Created on first use. Synchronized so that two threads cannot each make an instance.
	 */
	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** The last pushed activity, or null when none is open. */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
	}

	public boolean hasActivity() {
		return !activityStack.isEmpty();
	}

	/** Finishes every activity that is not of class cls. */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Iterates a copy because entries are removed inside the loop. Removing from the live list
		// while iterating it would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// The class must match exactly, so a subclass of cls is finished too.
			if (activity.getClass() != cls) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/** Empties the stack first, so an activity whose finish() calls this does not loop. */
	public void removeAllActivity() {
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
