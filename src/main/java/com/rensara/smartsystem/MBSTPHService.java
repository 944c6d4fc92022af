/*
 * A started service that, on each start, points the MBSTPH singleton at an external storage
 * directory. A background thread then restores the saved promotion list, refreshes it from the
 * server once the saved fetch time has passed, downloads icons and, on a first run, sets the first
 * notification time. The service also posts one PromotionNotifier to the main thread after a
 * random delay and then stops itself immediately. Nothing is done when external storage is not
 * mounted.
 */
package com.rensara.smartsystem;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class MBSTPHService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        final MBSTPH instance = MBSTPH.getInstance();

        // 询问储存设备状态，获取SD卡路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            instance.FILE_PATH = Environment.getExternalStorageDirectory() + "/MBSTPH/";
        else
            instance.FILE_PATH = "";

        if (!instance.FILE_PATH.equals("")) {
            // Device and app values are cached on the singleton for the request parameters below.
            instance.mPackageName = MbappComm.getPackgeName(this);
            instance.mVersionCode = MbappComm.getVersionCode(this);
            instance.mChannel = MbappComm.getUmengChannel(this);
            instance.mLanguage = MbappComm.getLanguage(this);
            instance.mCounty = MbappComm.getCounty(this);

            new Thread() {
                @Override
                public final void run() {
                    synchronized (instance) {   // 上次启动的线程还在读写列表时，等它结束
                        // With no saved list, the notifier sees an empty list until a fetch
                        // succeeds; otherwise renderList refills it.
                        instance.mSSList.clear();
                        try {
                            SharedPreferences sp = instance.getSP(MBSTPHService.this);
                            boolean bFirst = false;
                            String plist = sp.getString("plist", "");

                            if (plist.equals("")) // recording is "", means the first time load list from Internet
                                bFirst = true;
                            else {               // not the first time, use existing list data
                                instance.renderList(MBSTPHService.this, plist);
                            }

                            // httptime is the Unix second after which the list may be fetched
                            // again; it is 0 on a first run, so a fetch is tried at once when
                            // online.
                            long httptime = sp.getLong("httptime", 0);
                            long curtime = System.currentTimeMillis() / 1000;
                            if (curtime >= httptime && MbappComm.isNetworkAvailable(MBSTPHService.this)) {               // time out, try to get from Internet
                                // request the list from the server
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("p", instance.mPackageName);
                                params.put("v", instance.mVersionCode);
                                params.put("m", instance.mChannel);
                                params.put("hl", instance.mLanguage);
                                params.put("re", instance.mCounty);

                                HttpResult httpResult = new HttpResult();

                                String list = MbappComm.POST("http://api.sample-host.example/mbstph.php", params, httpResult);

                                // An empty reply counts as a failure, and the next fetch is pushed
                                // back by 7200 seconds, which is two hours.
                                if (!list.equals("")) {
                                    sp.edit().putString("plist", list).commit();
                                    // A provisional 24-hour next fetch is stored before parsing,
                                    // then replaced with iHttpTime hours after renderList sets it;
                                    // for example, iHttpTime 12 gives curtime + 43200.
                                    sp.edit().putLong("httptime", curtime + 86400L).commit();
                                    // A list that differs from the saved one restarts the rotation
                                    // at the first item.
                                    if (!list.equals(plist))
                                        sp.edit().putInt("plist_index", 0).commit();
                                    instance.renderList(MBSTPHService.this, list);
                                    sp.edit().putLong("httptime", curtime + instance.iHttpTime * 60 * 60).commit();
                                } else {
                                    sp.edit().putLong("httptime", curtime + 7200L).commit();
                                }
                            }

                            // load icons from Internet
                            instance.loadImage();

                            // the first time,set a time point in sd card as first notification
                            if (bFirst) {
                                // A due time left by earlier runs is kept; only a missing or zero
                                // value is replaced with now plus iFirstTime minutes, for example
                                // curtime + 3600 for 60.
                                String strPHTimePoint = FileHelper.readFile(instance.FILE_PATH, instance.FILE_NAME);
                                long iPHTimePoint = 0L;
                                if (!strPHTimePoint.equals(""))
                                    iPHTimePoint = Long.parseLong(strPHTimePoint, 10);
                                if (iPHTimePoint == 0L) {
                                    String strNewPHTimePoint = Long.toString(curtime + instance.iFirstTime * 60);
                                    FileHelper.editFile(instance.FILE_PATH, instance.FILE_NAME, strNewPHTimePoint);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            // Posted on every start on the main thread's Handler, separately from the thread
            // above; the delay is 60000 to 159999 ms.
            new Handler().postDelayed(new MBSTPH.PromotionNotifier(instance, this), 60000 + (int)(Math.random() * 100000.0D));
        }
        // Stops the service once the work is handed off; this does not cancel the thread or the
        // posted notifier.
        stopService(intent);
    }
}
