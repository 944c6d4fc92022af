/*
 * Static helpers and server-set global fields shared by the smart-system screens. The helpers
 * cover hashing, dp conversion, package and locale lookups, a blocking form POST that also reports
 * its status code, opening a list item's link, recording clicks in MbappSS's preferences, and a
 * stat report made by loading a url in a WebView. Other classes assign the public static fields;
 * until then they keep the defaults shown here.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

// 智能系统公共方法与服务端下发的全局设置
public final class MbappComm {
    /**
     * Sent as sdk in reportTypeTj's url.
     */
    public static String sdkVersion = "1.0";
    /**
     * The base of reportTypeTj's url; while it is empty, that url starts with ?type=.
     */
    public static String tjUrl = "";               // 统计上报url
    public static String tjChannel = "";           // 当前渠道号
    public static String retMarketPackage = "";    // 市场包名
    public static String retMarketProtocol = "";   // 市场协议
    public static String spritePicUrl = "";        // 精灵图标地址
    public static String spritePicName = "";       // 精灵图标文件名
    public static String spriteType = "";          // 精灵样式类型（二进制位）
    public static String spriteTips = "";          // 为 y 时列表显示市场提示
    public static String spriteTitle = "Hot Apps"; // 列表标题

    // 字符串的MD5（32位小写十六进制）
    public static String getMD5(String str) {
        try {
            // The input is hashed as its UTF-8 bytes, so the same text gives the same digest
            // whatever the platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and padding to two digits keeps each byte at exactly two hex
                // digits, e.g. byte 0x0a gives 0a, so a successful result is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int dp2px(Context context, float dp) {
        // The same rounding as DensityUtil.dpToPx, e.g. 56 dp at density 3.0 gives 168 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getPackgeName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context) {
        try {
            // The versionCode as a string; a lookup error gives "".
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // Reads the locale from the resources' configuration rather than the JVM default, so it
        // follows the app's current configuration.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCounty(Context context) {
        // reportTypeTj sends this country code as re.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    // 渠道号：AndroidManifest.xml 中的 UMENG_CHANNEL
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data or a missing key returns "", the same as a lookup error.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return info.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 应用是否已安装
    public static boolean isSetup(Context context, String packageName) {
        // An empty name returns false without asking the package manager.
        if (packageName.equals("")) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false; this checks connected state,
        // not whether the internet can be reached.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 以表单提交 POST 请求，返回内容；失败时返回 ""
    public static String POST(String url, Map<String, String> params, HttpResult result) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The status is stored in result before the 200 check, so a caller can tell a non-200
            // answer (code set, body "") from a failure before any answer (code left unchanged).
            result.statusCode = conn.getResponseCode();
            if (result.statusCode != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 打开列表项：有市场包名时在该市场中打开其市场链接，否则打开其链接
    public static void onClick(Context context, SSItem item) {
        // An item with no url does nothing.
        if (item.url.equals("")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
        // With a market package, the view intent is limited to that app; otherwise any app that
        // handles the url may open it.
        if (!item.marketPackage.equals("")) {
            intent.setPackage(item.marketPackage);
        }
        // Starting is skipped when no activity matches, e.g. when the market app is not installed,
        // so the click does nothing instead of throwing ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    // 记录点击过的应用及其版本
    public static void clickGridApp(Context context, int id, String version) {
        // Stored under click_ plus the id, e.g. id 7 with version 2.1 writes click_7 = 2.1; a
        // later click replaces the version.
        MbappSS.getInstance().getSP(context).edit().putString("click_" + id, version).commit();
    }

    // 上报统计，与 MBSTPH.reportTj 同样经 WebView 加载统计url；返回该WebView，由调用的界面在销毁时释放
    public static WebView reportTypeTj(Context context, String type) {
        // Values are appended without URL encoding, e.g. type install gives
        // tjUrl?type=install&p=..., and an empty tjUrl leaves a url that begins with ?.
        String url = tjUrl + "?type=" + type;
        url += "&p=" + getPackgeName(context) + "&v=" + getVersionCode(context);
        url += "&hl=" + getLanguage(context) + "&re=" + getCounty(context);
        url += "&sdk=" + sdkVersion;

        WebView wv = new WebView(context);
        // JavaScript is on and caching is off, and clearCache(true) also removes the disk cache,
        // so each call fetches the url fresh.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.clearCache(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.loadUrl(url);
        return wv;
    }
}
