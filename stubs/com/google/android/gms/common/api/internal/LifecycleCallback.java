package com.google.android.gms.common.api.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for play-services-basement's LifecycleCallback: told when its activity stops, as the
 * real play-services-tasks needs for its activity-scoped listeners.
 */
public class LifecycleCallback {
	private static final Map<Activity, LifecycleFragment> fragments = new WeakHashMap<>();
	protected final LifecycleFragment mLifecycleFragment;

	protected LifecycleCallback(LifecycleFragment fragment) {
		mLifecycleFragment = fragment;
	}

	public void onStop() {
	}

	public static synchronized LifecycleFragment getFragment(final Activity activity) {
		LifecycleFragment fragment = fragments.get(activity);
		if (fragment != null)
			return fragment;
		final Map<String, LifecycleCallback> callbacks = new HashMap<>();
		fragment = new LifecycleFragment() {
			@Override
			public <T extends LifecycleCallback> T getCallbackOrNull(String key, Class<T> type) {
				return type.cast(callbacks.get(key));
			}

			@Override
			public void addCallback(String key, LifecycleCallback callback) {
				callbacks.put(key, callback);
			}
		};
		fragments.put(activity, fragment);
		// Only onStop is passed on to the callbacks here, while the real library's fragment also
		// passes on the activity's create, start, resume, save-state and destroy steps.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity a) {
				if (a == activity)
					for (LifecycleCallback callback : callbacks.values())
						callback.onStop();
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		return fragment;
	}
}
