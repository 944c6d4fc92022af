/*
 * Static entry points that keep no state of their own and forward each call straight to a manager
 * singleton or static helper. The doc comment asks apps to run init before anything else.
 */
package com.bratelio.android.core;

import android.content.Context;

public class BrateLio {
	
	/**
	 * You must call this method to init BrateLio.
	 */
	public static void init(Context context) {
		SdkInitializer.getInstance().init(context);
	}
	
	/**
	 * Returns the device id.
	 */
	public static String getUID(){
		return DeviceTracker.getDeviceId();
	}
	
	public static String getConfig(Context context, String key, String defaultValue) {
		return ConfigReader.getConfig(context, key, defaultValue);
	}
	
	/**
	 * Set the listener that you want to receive callbacks from BrateLio.
	 */
	public static void setUpdateMessageListener(BrateLioListener.UpdateMessageListener updateMessageListener) {
		// Assigns the manager's public field directly, so each call replaces the listener stored
		// before it.
		UpdateMessageManager.getInstance().updateMessageListener = updateMessageListener;
	}
	
	/**
	 * You must call this method to get gift information.
	 */
	public static void loadGiftAd(Context context, BrateLioListener.GiftAdListener giftAdListener) {
		// The listener goes to GiftManager together with the context.
		GiftManager.getInstance().loadMoreAd(context, giftAdListener);
	}
}
