/*
 * Stores the server's key-value config in a private preferences file. SdkInitializer.load rewrites
 * the whole file after each successful answer, and callers read one key at a time.
 */
package com.bratelio.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The config that the BrateLio server sent last, kept across runs.
 */
public class ConfigReader {
	private static final String PREFERENCE_FILE_NAME = "BrateLioConfig";

	public static String getConfig(Context context, String key, String defaultValue) {
		return getSP(context).getString(key, defaultValue);
	}

	/**
	 * Replaces the stored config with the server's.
	 */
	static void setConfig(Context context, Map<String, String> config) {
		// clear() on the same editor drops every old key before the new ones are written, so a key
		// the server stops sending disappears; an empty map leaves the file empty.
		SharedPreferences.Editor editor = getSP(context).edit().clear();
		for (Map.Entry<String, String> entry : config.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// commit() writes synchronously and blocks, which is acceptable because load calls this
		// from its worker thread.
		editor.commit();
	}

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}
}
