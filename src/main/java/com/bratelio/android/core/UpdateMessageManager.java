/*
 * A process-wide holder for the update message's jump target and report url, which
 * SdkInitializer.load writes, plus the listener that load notifies on the main thread.
 */
package com.bratelio.android.core;

import android.content.Context;

/**
 * The update message that the BrateLio server sent: where its button leads and where it reports.
 */
public class UpdateMessageManager {
	private static UpdateMessageManager instance = null;

	public static synchronized UpdateMessageManager getInstance() {
		if (instance == null) {
			instance = new UpdateMessageManager();
		}
		return instance;
	}

	/**
	 * Must be set before init's answer is handled, or the update message is dropped.
	 */
	public BrateLioListener.UpdateMessageListener updateMessageListener = null;

	/**
	 * In the form "package1[,package2]|url".
	 */
	public String jumpInfo = "";
	public String statUrl = "";

	public void showUpdateMessage(Context context) {
		EventReporter reporter = new EventReporter();
		reporter.params.put("type", "showupdatemsg");
		// Sends nothing when no update element has set statUrl.
		reporter.reportTo(context, statUrl);
	}
}
