/*
 * Static calls that follow the host activity's lifecycle. onPause pauses the cells content view,
 * then clears the shared singletons, the config and the context. The other calls rebuild the
 * loading dialog layout, or record the focused view and notify the app grid.
 */
package com.drarivio;

import android.content.Context;
import android.view.View;

/**
 * SDK 同步act 生命周期方法，资源释放等 
 */
public final class DrariVio  {

	public static Context context;

	
	/** 释放资源 */
	public static void onPause() {
		
		
		SdkState.getInstance();
		
		CellsManager cm = CellsManager.getInstance();
		
		if(null != cm.cellsView) cm.cellsView.contentView.onPause();
		
		cm.cellsView = null;
		ConfigHolder.config = null;
		
		BellsGridView.bellsGridView = null;
		
		context = null;
	}


	/**
	 * 重新定义loading窗口布局大小
	 */
	public static void loadingOnConfigurationChanged() {
		// This reads the static context, so it must run before onPause clears that field.
		LoadingDialog.getInstance(context).buildLayout();
	}


	/**
	 * 设置当前第三方app焦点View
	 */
	public static void setNativeFocusView(View nativeView) {
		SdkState.getInstance().focusView = nativeView;
		
		// The grid is told only when it exists; the focus view is stored either way.
		if (null != AppGridView.appGridView) {
			AppGridView.appGridView.handler.sendEmptyMessage(2);
		}
	}
}
