/*
 * Builds the common form fields that HttpRequester posts for GiftManager, SdkInitializer and
 * EventReporter. It starts from package lookups that may fail, then adds locale, screen and device
 * values that are always present.
 */
package com.bratelio.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

/**
 * The device and app parameters that go with each request to the BrateLio server.
 */
public class DeviceInfo {
	static final String SDK_VERSION = "1.0.7";

	public static HashMap<String, String> getParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both default to "" so that a failed package lookup still yields a full map; the catch
		// below covers both lookups.
		String channel = "";
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The channel comes from the manifest's meta-data; missing meta-data or a missing key
			// leaves it empty.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				channel = info.metaData.get("UMENG_CHANNEL").toString();
			}
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		params.put("ch", channel);
		params.put("p", context.getPackageName());
		params.put("v", versionName == null ? "" : versionName);
		params.put("hl", Locale.getDefault().getLanguage());
		// Width then height in pixels, e.g. a 1080 by 1920 screen gives "1080x1920".
		params.put("re", metrics.widthPixels + "x" + metrics.heightPixels);
		params.put("sdk", SDK_VERSION);
		// This is empty until DeviceTracker.init has run, so requests made before
		// SdkInitializer.init send an empty devid.
		params.put("devid", DeviceTracker.getDeviceId());
		params.put("osapi", "" + Build.VERSION.SDK_INT);
		return params;
	}
}
