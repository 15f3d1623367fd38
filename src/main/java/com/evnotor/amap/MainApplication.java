/*
 * Holds the running Application in a static field set in onCreate, so getInstance returns null
 * before that. addActivity keeps weak references to the activities it is given.
 */
package com.evnotor.amap;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The application: keeps the screens that register themselves. */
public class MainApplication extends Application {
	private static MainApplication instance;
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}
}
