/*
 * Frame layout that keeps one static instance and a native view. Setting the view always asks the
 * handler to refresh the icons.
 */
package com.drarivio;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

public final class BellsGridView extends FrameLayout {
	
	private View nativeView;
	
	public static BellsGridView bellsGridView = null;

	public final void setNativieView(View view) {
		this.nativeView = view;
		
		updateIcons();
	}

	Handler handler;

	public final void updateIcons() {
		// The handler must be assigned before this runs. What message 1 does is up to that
		// handler.
		this.handler.sendEmptyMessage(1);
	}

	protected BellsGridView() {
		super(null);
	}
}
