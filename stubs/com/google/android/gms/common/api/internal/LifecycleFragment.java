package com.google.android.gms.common.api.internal;

/**
 * Stand-in for play-services-basement's LifecycleFragment: the callbacks kept for one activity,
 * which the real play-services-tasks uses to drop activity-scoped listeners when it stops.
 */
public interface LifecycleFragment {
	<T extends LifecycleCallback> T getCallbackOrNull(String key, Class<T> type);

	void addCallback(String key, LifecycleCallback callback);
}
