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
import android.widget.RemoteViews;

public final class MBSTPH$2 implements Runnable {

	//构造函数
	public MBSTPH$2(MBSTPH mbstph, Context context) {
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
			long iPHTimePoint = strPHTimePoint.equals("") ? 0L : Long.parseLong(strPHTimePoint, 10);
			long curtime = System.currentTimeMillis() / 1000;
			if (curtime < iPHTimePoint || mbstph.mSSList.size() == 0)
				return;

			SharedPreferences sp = mbstph.getSP(context);
			int index = sp.getInt("plist_index", 0);
			if (index >= mbstph.mSSList.size())
				index = 0;
			SSItem item = mbstph.mSSList.get(index);

			RemoteViews views = new RemoteViews(context.getPackageName(), MBSTPH.getNotificationXML(context));
			views.setTextViewText(MBSTPH.getXMLId(context, "mbappss_title"), item.name);
			views.setTextViewText(MBSTPH.getXMLId(context, "mbappss_desc"), item.desc);
			Bitmap icon = BitmapFactory.decodeFile(mbstph.FILE_PATH + item.picName);
			if (icon != null)
				views.setImageViewBitmap(MBSTPH.getXMLId(context, "mbappss_icon"), icon);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, index, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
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
			sp.edit().putInt("plist_index", index + 1).commit();
			FileHelper.editFile(mbstph.FILE_PATH, mbstph.FILE_NAME, Long.toString(curtime + mbstph.iPHTime * 60 * 60));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
