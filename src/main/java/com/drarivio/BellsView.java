/*
 * Frame layout that only carries a package-visible handler for other classes in the package.
 */
package com.drarivio;

import android.os.Handler;
import android.widget.FrameLayout;

public final class BellsView extends FrameLayout {
	
	Handler handler;

	protected BellsView() {
		super(null);
	}
}
