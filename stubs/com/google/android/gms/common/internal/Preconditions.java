package com.google.android.gms.common.internal;

import android.os.Looper;

/**
 * Stand-in for play-services-basement's Preconditions: the checks the real play-services-tasks
 * makes.
 */
public final class Preconditions {
	public static <T> T checkNotNull(T value) {
		return checkNotNull(value, "null reference");
	}

	public static <T> T checkNotNull(T value, Object message) {
		if (value == null)
			throw new NullPointerException(String.valueOf(message));
		return value;
	}

	public static void checkArgument(boolean ok, Object message) {
		if (!ok)
			throw new IllegalArgumentException(String.valueOf(message));
	}

	public static void checkState(boolean ok, Object message) {
		if (!ok)
			throw new IllegalStateException(String.valueOf(message));
	}

	public static void checkNotMainThread() {
		checkState(Looper.myLooper() != Looper.getMainLooper(), "Must not be called on the main application thread");
	}

	/**
	 * This stub checks nothing, while the real library throws IllegalStateException on its
	 * GoogleApiHandler thread.
	 */
	public static void checkNotGoogleApiHandlerThread() {
	}
}
