/*
 * Loads a drawable from the app's assets by file name, passing the name as the source name. A
 * missing or unreadable asset prints the error and returns null, so callers must check the result.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 从 assets 读取图片；已编译的 .9.png 得到 NinePatchDrawable
 */
final class ResourceUtil {
	static Drawable loadDrawable(Context context, String name) {
		try {
			return Drawable.createFromStream(context.getAssets().open(name), name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
