/*
 * Bridges the platform's dismiss callback to the LoadingDialog's own dismissListener. The field is
 * read at dismiss time, so a listener set after construction is still called, and nothing happens
 * when none is set.
 */
package com.drarivio;

import android.content.DialogInterface;

/**
 * 对话框关闭时通知其 dismissListener
 */
final class DismissListener implements DialogInterface.OnDismissListener {
	private final LoadingDialog dialog;

	DismissListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (dialog.dismissListener != null) {
			dialog.dismissListener.onDismiss();
		}
	}
}
