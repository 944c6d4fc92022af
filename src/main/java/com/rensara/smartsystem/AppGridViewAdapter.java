/*
 * An adapter for a grid of apps. Each cell is a vertical stack holding a 56 dp icon, decoded from
 * a file under MbappSS's PIC_PATH, and the app name in white. getView ignores convertView and
 * builds a fresh cell and decodes the icon file on every call.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

// 应用列表的格子：图标与名字
public final class AppGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<SSItem> list;

    public AppGridViewAdapter(Context context, List<SSItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and not items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SSItem item = list.get(position);

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // 8 dp of padding on every side; dp2px rounds, e.g. 8 dp at density 2.0 gives 16 px.
        int dp_8 = MbappComm.dp2px(context, 8);
        cell.setPadding(dp_8, dp_8, dp_8, dp_8);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // 图标：PIC_PATH 下的图片文件，没有时为灰色占位
        ImageView icon = new ImageView(context);
        int size = MbappComm.dp2px(context, 56);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        String picPath = MbappSS.getInstance().PIC_PATH;
        // An empty PIC_PATH skips decoding, and a missing or unreadable file makes decodeFile
        // return null; both cases fall through to the grey placeholder.
        Bitmap bitmap = picPath.equals("") ? null : BitmapFactory.decodeFile(new File(picPath, item.picName).getPath());
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setBackgroundColor(Color.LTGRAY);
        }
        cell.addView(icon);

        TextView name = new TextView(context);
        name.setText(item.name);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        // A long name wraps to two lines, and any text beyond that is cut off.
        name.setMaxLines(2);
        cell.addView(name);
        return cell;
    }
}
