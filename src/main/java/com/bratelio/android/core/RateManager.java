/*
 * A process-wide holder for the rate prompt settings that SdkInitializer.load fills from the
 * server's rate element. The fields are public and are written on that worker thread.
 */
package com.bratelio.android.core;

import android.content.Context;

/**
 * The rate prompt that the BrateLio server sent.
 */
public class RateManager {
	private static RateManager instance = null;

	public static synchronized RateManager getInstance() {
		if (instance == null) {
			instance = new RateManager();
		}
		return instance;
	}

	/**
	 * True only when the answer's on attribute is exactly y; stays false when no rate element
	 * arrives.
	 */
	public boolean enabled = false;

	/**
	 * The chance, 0 to 100, that RateItem.isTimeToShow answers yes.
	 */
	public String showPercent = "0";

	/**
	 * In the form "package1[,package2]|url".
	 */
	public String jumpInfo = "";
	public String statUrl = "";

	/**
	 * Set once the prompt has been shown in this run.
	 */
	public boolean shown = false;

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * True only when the stored rate_click value is exactly yes; nothing in this class writes it.
	 */
	public boolean hasClickRate(Context context) {
		return DeviceTracker.getValue(context, "rate_click", "").equals("yes");
	}

	public void recordShow(Context context) {
		EventReporter reporter = new EventReporter();
		reporter.params.put("type", "showrate");
		// Sends nothing while statUrl is empty.
		reporter.reportTo(context, statUrl);
	}
}
