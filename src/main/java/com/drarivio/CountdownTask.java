/*
 * A timer step for LoadingDialog: each run subtracts interval from remainingTime and, once that
 * reaches zero or below, asks the dialog's handler to close the dialog.
 */
package com.drarivio;

import java.util.TimerTask;

/**
 * 每次运行从剩余时间中减去 interval，到 0 时发送消息 1
 */
final class CountdownTask extends TimerTask {
	private final LoadingDialog dialog;

	CountdownTask(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.remainingTime -= dialog.interval;
		// E.g. 3000 remaining with an interval of 1000 reaches 0 on the third run; any later run
		// goes negative and sends message 1 again.
		if (dialog.remainingTime <= 0) {
			dialog.handler.sendEmptyMessage(1);
		}
	}
}
