/*
 * Loads drawables from the app's assets by file name, and the nine-patch loader takes that same
 * path.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.drawable.Drawable;

// 从 assets 读取图片资源
public final class ResourceManager {

    // 读取 assets 中的图片，失败时返回 null
    public static Drawable getAssertDrawable(Context context, String name) {
        try {
            return Drawable.createFromStream(context.getAssets().open(name), name);
        } catch (Exception e) {
            // A missing or undecodable asset is printed and returned as null, so callers must
            // check.
            e.printStackTrace();
            return null;
        }
    }

    // 读取 assets 中已编译的 .9.png；带九宫格信息时得到 NinePatchDrawable
    public static Drawable getAssertNinePatch(Context context, String name) {
        return getAssertDrawable(context, name);
    }
}
