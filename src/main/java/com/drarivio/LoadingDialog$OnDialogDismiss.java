/*
 * A callback with no arguments that DismissListener calls when a LoadingDialog closes.
 */
package com.drarivio;

/**
 * 对话框关闭监听
 */
public interface LoadingDialog$OnDialogDismiss {
	void onDismiss();
}
