/*
 * Two callback contracts. GiftManager.load calls GiftAdListener in a fixed order: the list first,
 * then the unclicked count, then onIconsLoaded once every icon download has been tried.
 */
package com.bratelio.android.core;

import java.util.List;

/**
 * Callbacks from BrateLio, each on the main thread.
 */
public interface BrateLioListener {

	/**
	 * Told when the server has an update message for this app.
	 */
	interface UpdateMessageListener {
		void onUpdateMessage(BrateLioClass.UpdatemessageItem item);
	}

	/**
	 * Told when the gift list, its unclicked count and its icons arrive.
	 */
	interface GiftAdListener {
		void onGiftAdLoaded(String tips, String title, List<BrateLioClass.GiftItem> gifts);

		/**
		 * Also called after each later change made through GiftManager.setUnclickedCount.
		 */
		void onUnclickedCountChanged(int count);

		void onIconsLoaded();
	}
}
