/*
 * A one-shot report: callers fill params, then reportTo merges them over the device fields and
 * posts them on a new thread, ignoring the answer.
 */
package com.bratelio.android.core;

import android.content.Context;

import java.util.HashMap;

/**
 * Sends a report, its params with the device's, to a stat url off the main thread.
 */
public class EventReporter {
	public HashMap<String, String> params = new HashMap<String, String>();

	public void reportTo(Context context, final String url) {
		if (url == null || url.equals("")) {
			return;
		}
		final HashMap<String, String> all = DeviceInfo.getParams(context);
		// Added after the device fields, so a caller's key with the same name overrides the device
		// value.
		all.putAll(params);
		new Thread() {
			public void run() {
				new HttpRequester().fetch(url, all);
			}
		}.start();
	}
}
