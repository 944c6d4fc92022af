/*
 * Keeps a random per-install device id in a static field, backed by a private preferences file.
 * The same file also serves as a general key-value store for the SDK; RateManager reads rate_click
 * from it.
 */
package com.bratelio.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the device id and the SDK's stored values.
 */
public class DeviceTracker {
	private static final String PREFERENCE_FILE_NAME = "BrateLio";
	/**
	 * Stays "" until init runs; getDeviceId does not load it lazily.
	 */
	private static String deviceId = "";

	/**
	 * Reads the stored device id, making one on the first run.
	 */
	public static void init(Context context) {
		deviceId = getValue(context, "devid", "");
		// An empty stored value counts as missing, so the first run creates a random UUID and
		// commits it, and later runs read the same one back.
		if (deviceId.equals("")) {
			deviceId = UUID.randomUUID().toString();
			putValue(context, "devid", deviceId);
		}
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void putValue(Context context, String key, String value) {
		getSP(context).edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key, String defaultValue) {
		return getSP(context).getString(key, defaultValue);
	}

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}
}
