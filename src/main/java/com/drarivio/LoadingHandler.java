/*
 * A main-thread handler for LoadingDialog: CountdownTask sends message 1 from the timer thread,
 * and this handler dismisses the dialog on the main looper. Other message codes are ignored.
 */
package com.drarivio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 倒计时结束（消息 1）时关闭对话框
 */
final class LoadingHandler extends Handler {
	private final LoadingDialog dialog;

	LoadingHandler(LoadingDialog dialog) {
		super(Looper.getMainLooper());
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			dialog.dismiss();
		}
	}
}
