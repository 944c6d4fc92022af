/*
 * Holds the process-wide state for notification promotions: the parsed promotion list, its timing
 * values and the storage directory, all on one lazily created instance. renderList fills the list
 * and intervals from XML, and loadImage downloads each item's icon into FILE_PATH.
 * PromotionNotifier later shows one item per run as a notification; it reads and advances a
 * next-due time kept in a file under FILE_PATH and a rotating index kept in SharedPreferences.
 * reportTj sends tracking requests through a detached WebView. An empty FILE_PATH makes loadImage
 * do nothing.
 */
package com.rensara.smartsystem;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RemoteViews;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class MBSTPH {
    /**
     * File names are appended to this path directly, so it must end with a separator; empty means
     * no storage directory is available.
     */
    String FILE_PATH = "";                        // 存储目录
    /**
     * The file that stores the next notification due time in Unix seconds.
     */
    String FILE_NAME = MbappComm.getMD5("config");  // 配置文件名，用于存储配置信息
    private String PREFERENCE_FILE_NAME = "MBSTPH";
    /**
     * A single fixed notification ID, so each new promotion replaces the previous one instead of
     * stacking.
     */
    int Notification_ID_BASE = 10001;
    String mPackageName = "", mVersionCode = "", mChannel = "", mLanguage = "", mCounty = "";
    List<SSItem> mSSList = new ArrayList<SSItem>();

    /**
     * iHttpTime and iPHTime are in hours and iFirstTime is in minutes, since callers multiply them
     * by 3600 and 60.
     */
    int iHttpTime = 0;                                 // 更新请求间隔
    int iPHTime = 0;                                   // 普通推广请求间隔
    int iFirstTime = 0;                                // 首次请求间隔

    private static MBSTPH mbstph;
    /**
     * Synchronised so that concurrent first calls still share one instance; the instance is never
     * reset.
     */
    public static synchronized MBSTPH getInstance() {
        if (mbstph == null) {
            mbstph = new MBSTPH();
        }
        return mbstph;
    }

    // 加载图片
    public final void loadImage() {
        if (!this.FILE_PATH.equals(""))
            try {
                File f = new File(this.FILE_PATH);
                if (!f.exists()) {
                    f.mkdirs();
                }
                File dir = f;
                for (int i = 0; i < this.mSSList.size(); i++) {
                    f = new File(this.FILE_PATH + mSSList.get(i).picName);
                    // Skips any picName that resolves outside FILE_PATH, for example one
                    // containing ../ segments, so icons are written only inside the directory.
                    if (!isInsideDir(dir, f)) {
                        continue;
                    }
                    // Only missing or empty icon files are fetched, so existing ones are reused,
                    // and an icon that failed is tried again on the next call.
                    if ((!f.exists()) || (f.length() <= 0L)) {
                        try (InputStream in = new URL(this.mSSList.get(i).picUrl).openStream()) {
                            Bitmap bm = BitmapFactory.decodeStream(in);
                            if (bm != null) {
                                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))) {
                                    // The decoded bitmap is re-encoded as PNG whatever the source
                                    // format was.
                                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                    bos.flush();
                                } catch (IOException e) {
                                    f.delete();  // 删除写了一半的图标
                                    throw e;
                                }
                                bm.recycle();
                                System.gc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    // 判断文件是否位于指定目录内
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Adding the separator stops a sibling such as /MBSTPH2/x from passing as inside /MBSTPH;
        // canonical paths resolve .. segments and symlinks first.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // 解析XML推广列表
    public final void renderList(Context context, String plistData) {
        // An empty string leaves the current list and intervals untouched.
        if (!plistData.equals("")) {
            StringReader in = new StringReader(plistData);
            InputSource ins = new InputSource(in);
            try {
                ParsePHListXML plx = new ParsePHListXML(context);

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser sp = factory.newSAXParser();

                sp.parse(ins, plx);
                // Replaces the list reference rather than refilling the old list, so anyone still
                // holding the previous list keeps its items.
                this.mSSList = plx.getList();

                // A missing or non-numeric interval throws into the catch below, which then
                // empties the list that just parsed.
                this.iHttpTime = Integer.parseInt(plx.getHttpTime(), 10);
                this.iPHTime = Integer.parseInt(plx.getPHTime(), 10);
                this.iFirstTime = Integer.parseInt(plx.getFirstTime(), 10);
            } catch (Exception e) {
                // On any failure, the current list is emptied and the intervals fall back to 24
                // hours between fetches, 24 hours between notifications and 60 minutes before the
                // first notification.
                this.mSSList.clear();
                this.iHttpTime = 24;
                this.iPHTime = 24;
                this.iFirstTime = 60;
                e.printStackTrace();
            }
        }
    }

    // 获得layout xml资源ID
    public static int getNotificationXML(Context context) {
        // Finds the layout mbappss_mbstph in the host app's generated R class by reflection,
        // because the resource belongs to that package; returns -1 when the class or field is
        // absent.
        int id = -1;

        try {
            Class<?> clz = Class.forName(context.getPackageName()+".R$layout");
            Field field = clz.getField("mbappss_mbstph");
            id = field.getInt(clz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    // 获得元件ID
    public static int getXMLId(Context context, String sid) {
        // The same reflective lookup in R$id for the named view, returning -1 when it is not
        // found.
        int id = -1;

        try {
            Class<?> clz = Class.forName(context.getPackageName()+".R$id");
            Field field = clz.getField(sid);
            id = field.getInt(clz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    // 获得SharedPreferences配置对象
    public final SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    // 上报统计
    public final void reportTj(Context context, SSItem item, String type)	{
        // Refreshes the cached package, version, language and country fields from context on every
        // call, then appends them; for example, type "showph" with id 7 starts the query as
        // ?type=showph&id=7.
        String url = item.tjUrl + "?type=" + type + "&id=" + item.id + "&jump=" + item.jumpType;
        if (item.type.equalsIgnoreCase("app") && Integer.parseInt(item.jumpType, 10) == 4)
            url += "&m=" + item.marketName;

	    this.mPackageName = MbappComm.getPackgeName(context);
	    this.mVersionCode = MbappComm.getVersionCode(context);
	    this.mLanguage = MbappComm.getLanguage(context);
	    this.mCounty = MbappComm.getCounty(context);

	    url += "&p=" + this.mPackageName + "&v=" + this.mVersionCode;
	    url += "&hl=" + this.mLanguage + "&re=" + this.mCounty;
	    url += "&sdk=" + MbappComm.sdkVersion;

	    // A detached WebView used only to request the URL, with JavaScript on and caching off.
	    WebView wv = new WebView(context);
	    wv.getSettings().setJavaScriptEnabled(true);
	    wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    wv.clearCache(true);
	    wv.setWebChromeClient(new WebChromeClient());
	    wv.loadUrl(url);
	}

    /**
     * A Runnable posted by MBSTPHService that shows at most one promotion per run; it never
     * reposts itself and only moves the due time forward.
     */
    public static final class PromotionNotifier implements Runnable {

        //构造函数
        public PromotionNotifier(MBSTPH mbstph, Context context) {
            this.mbstph = mbstph;
            this.context = context;
        }
        final MBSTPH mbstph;
        private final Context context;

        // 到了推广时间点且列表不为空时，以通知推广下一项，并把时间点后移 iPHTime 小时
        @Override
        public void run() {
            try {
                String strPHTimePoint = FileHelper.readFile(mbstph.FILE_PATH, mbstph.FILE_NAME);
                // The file holds Unix seconds; an empty file means no due time, so a promotion is
                // due at once.
                long iPHTimePoint = strPHTimePoint.equals("") ? 0L : Long.parseLong(strPHTimePoint, 10);
                long curtime = System.currentTimeMillis() / 1000;
                // Does nothing before the due time or while the list is empty.
                if (curtime < iPHTimePoint || mbstph.mSSList.size() == 0)
                    return;

                SharedPreferences sp = mbstph.getSP(context);
                int index = sp.getInt("plist_index", 0);
                // Wraps back to the first item when the saved index is past the end, for example
                // index 4 after the list shrank to 3 items.
                if (index >= mbstph.mSSList.size())
                    index = 0;
                SSItem item = mbstph.mSSList.get(index);

                RemoteViews views = new RemoteViews(context.getPackageName(), MBSTPH.getNotificationXML(context));
                views.setTextViewText(MBSTPH.getXMLId(context, "mbappss_title"), item.name);
                views.setTextViewText(MBSTPH.getXMLId(context, "mbappss_desc"), item.desc);
                // The icon comes from the file loadImage wrote; if that file is missing or
                // unreadable, the icon view stays as the layout defines it.
                Bitmap icon = BitmapFactory.decodeFile(mbstph.FILE_PATH + item.picName);
                if (icon != null)
                    views.setImageViewBitmap(MBSTPH.getXMLId(context, "mbappss_icon"), icon);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                // Using the index as the request code gives each list position its own
                // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its URL.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, index, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                // Android 8.0 and later need a channel; calling again with the same ID keeps the
                // existing channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(new NotificationChannel("mbstph", "Recommendations", NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, "mbstph");
                } else {
                    builder = new Notification.Builder(context);
                }
                Notification notification = builder.setSmallIcon(android.R.drawable.stat_notify_more)
                        .setContent(views)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
                nm.notify(mbstph.Notification_ID_BASE, notification);

                mbstph.reportTj(context, item, "showph");
                // The rotation advances only after the notification is posted and reported; commit
                // writes synchronously.
                sp.edit().putInt("plist_index", index + 1).commit();
                // The next due time is now plus iPHTime hours; for example, with iPHTime 24 and
                // now 1000, the file gets 87400.
                FileHelper.editFile(mbstph.FILE_PATH, mbstph.FILE_NAME, Long.toString(curtime + mbstph.iPHTime * 60 * 60));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
