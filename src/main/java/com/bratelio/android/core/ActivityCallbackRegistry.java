/*
 * A process-wide flag and a set of lifecycle callbacks whose methods are all empty. The flag
 * starts false and nothing in this class sets it, so the registering caller flips it itself;
 * compareAndSet(false, true) succeeds for the first caller only.
 */
package com.bratelio.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity lifecycle callbacks that BratelioInitProvider registers once per process.
 * The SDK in these sources keeps no per-activity state, so the callbacks do nothing.
 */
public class ActivityCallbackRegistry {
	public static final AtomicBoolean registered = new AtomicBoolean(false);

	/**
	 * Registering this changes no activity's behaviour, because every method returns at once.
	 */
	public static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}
}
