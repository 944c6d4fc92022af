/*
 * Keeps one shared instance that loads and shows interstitial ads from up to three units (a
 * high-priority AdMob unit, a Facebook unit and a regular AdMob unit) and fetches native ads for
 * an exit screen. init stores the ids and starts loading. showAd then checks each interstitial,
 * enforces a minimum gap in seconds since the last close, and shows the first loaded unit in that
 * priority order. Every close callback reloads its unit and calls adClosed, which records the
 * close time and reports CODE_AD_CLOSED; any path in showAd that shows nothing reports
 * CODE_AD_NOT_SHOWED instead. Native ad ids are handed out in order from caller-supplied lists,
 * and the exit native ad tries AdMob first and falls back to Facebook only when AdMob fails.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.bratelio.android.core.ConfigReader;

import java.util.List;

public class AdManager {
    /**
     * Ids handed out one at a time by getNewAdmobNativeId, with mNativeIndex as the position of
     * the next one; the Facebook list and index below work the same way through
     * getNewFacebookNativeId.
     */
    public  List<String> mNativeIdList = null;
    public  List<String> mFBNativeIdList = null;
    public  int mNativeIndex = 0;
    public  int mFBNativeIndex = 0;
    public String mFacebookid;
    public  String mAdmobid;
    public  String mAdmobHighid;
    /**
     * Created lazily by getInstance; every static method goes through it, so all callers share one
     * set of ad objects, flags and timing state.
     */
    public static AdManager adManager= null;

    /**
     * Exit native ads stored by the loadExitNativeAd callbacks; null means nothing is loaded, and
     * getExitNativeADType reads both to pick what to show.
     */
    public UnifiedNativeAd mAdmobUnifiedAd;
    public NativeAd mFacebookExitNativeAd;
    /**
     * Return values of getExitNativeADType.
     */
    public static final int EXIT_NATIVE_AD_NONE = 0;
    public static final int EXIT_NATIVE_AD_UNIFIED = 1;
    public static final int EXIT_NATIVE_AD_FACEBOOK = 2;

    /**
     * Synchronized so that concurrent first calls cannot each create their own instance.
     */
    public synchronized static AdManager getInstance()
    {
        if(adManager==null)
        {
            adManager=new AdManager();
        }
        return adManager;
    }



    /**
     * Codes passed to AdShowListener.showFinish: closed after being shown, or not shown at all.
     */
    public static final int CODE_AD_CLOSED = 10000;
    public static final int CODE_AD_NOT_SHOWED = 10001;

    /**
     * Activity used to build interstitials and to read config values; init and each showAd call
     * replace it.
     */
    public Activity mContext;
    public InterstitialAd interstitial=null;
    public InterstitialAd interstitialHigh = null;

    public com.facebook.ads.InterstitialAd interstitialFacebook = null;


    public AdShowListener adShowListener = null;
    /**
     * Epoch seconds of the last ad close, set by adClosed. init resets it to 0, so the first
     * showAd is never held back by the interval.
     */
    public long showTime = 0;
    /**
     * Kept as text because it is passed as the third argument to ConfigReader.getValue, and showAd
     * parses the result.
     */
    public String intervalTime="60"; //default 60 second
    /**
     * Short form that only sets the interval and the regular AdMob id; the high and Facebook ids
     * are null, so their loads are skipped. For example, an intervaltime of 30 becomes "30".
     */
    public static void  init(Activity activity,String admobid,int intervaltime)
    {
        getInstance().setIntervalTime(intervaltime);
        init(activity,admobid,null,null);
    }
    /**
     * Stores the ids and starts loads in the order high, Facebook, regular; each null id skips its
     * load. Later showAd calls reuse these ids.
     */
    public static void  init(Activity activity,String admobid,String admobHigh,String facebookid)
    {

        getInstance().mContext = activity;
        getInstance().mAdmobid = admobid;
        getInstance().mAdmobHighid = admobHigh;
        getInstance().mFacebookid = facebookid;
        getInstance().showTime = 0;

        if(getInstance().mAdmobHighid !=null)
        {
            getInstance().loadAdmobHigh();
        }
        if(getInstance().mFacebookid !=null)
        {
            getInstance().loadFacebookInterstitial();
        }
        // Checked here because loadAdmob, unlike the other two loaders, does not return early on a
        // null id.
        if(getInstance().mAdmobid!=null) {
            getInstance().loadAdmob();
        }

    }

    /**
     * Replacing the list restarts handing out ids from its first entry.
     */
    public static void setAdmobNativeAdIdList(List<String> nativeIdList)
    {
        getInstance().mNativeIndex = 0;
        getInstance().mNativeIdList = nativeIdList;
    }

    public static void setFacebookNativeAdIdList(List<String> nativeIdList)
    {
        getInstance().mFBNativeIndex = 0;
        getInstance().mFBNativeIdList = nativeIdList;
    }


    /**
     * Recomputed on every showAd call from the current interstitials; they are not kept up to date
     * by the load callbacks.
     */
    public boolean isAdmobLoaded = false;
    public boolean isAdmobHighLoaded = false;
    public boolean isFacebookLoaded = false;
    public static void showAd(Activity context){
        showAd(context,null);
    }
    /**
     * The first three blocks only inspect or start loads. A unit that is null gets a fresh load,
     * but that load cannot finish within this call, so only ads already loaded can be shown now.
     */
    public static void showAd(Activity context,AdShowListener showListener)
    {
        getInstance().mContext = context;
        getInstance().adShowListener = showListener;
        getInstance().isAdmobLoaded = false;
        getInstance().isAdmobHighLoaded = false;
        getInstance().isFacebookLoaded = false;


        // Null means the unit was never created or its last load failed, since the failure
        // callback nulls it.
        if(getInstance().interstitialHigh!=null)
        {
            if(getInstance().interstitialHigh.isLoaded()) {
                getInstance().isAdmobHighLoaded = true;
            }
        }else{
            getInstance().loadAdmobHigh();
        }

        // The Facebook load error callback does not null this field, so after a failed load this
        // branch only checks isAdLoaded and starts no new load.
        if(getInstance().interstitialFacebook!=null)
        {
            if(getInstance().interstitialFacebook.isAdLoaded()) {
                getInstance().isFacebookLoaded = true;
            }

        }else{
            getInstance().loadFacebookInterstitial();
        }



        if(getInstance().interstitial!=null)
        {
            if(getInstance().interstitial.isLoaded()) {
                getInstance().isAdmobLoaded = true;
            }
        }else{
            getInstance().loadAdmob();
        }

        // The load checks above run before this test, so units are refreshed even when the
        // interval blocks showing. Example: showTime 1000, now 1030, interval "60" gives 30 < 60,
        // so nothing is shown. A non-numeric config value makes Integer.parseInt throw
        // NumberFormatException.
        if (System.currentTimeMillis()/1000 - getInstance().showTime < Integer.parseInt(ConfigReader.getValue(getInstance().mContext, "adinterval", getInstance().intervalTime))) {

            getInstance().adNotShowed();
            return;
        }


        // Priority is high AdMob, then Facebook, then regular AdMob; each show returns at once,
        // and the listener is told later through adClosed.
        if(getInstance().isAdmobHighLoaded)
        {
            getInstance().interstitialHigh.show();
            return;
        }

        if(getInstance().isFacebookLoaded)
        {
            getInstance().interstitialFacebook.show();
            return;
        }

        if(getInstance().isAdmobLoaded)
        {
            getInstance().interstitial.show();
            return;
        }

        // Reached when none of the three units has a loaded ad.
        getInstance().adNotShowed();


    }

    /**
     * Returns the next id and advances the index, without wrapping. Example: list [a, b] gives a,
     * then b, then null on every later call until the list is set again. Also null when no list
     * was set.
     */
    public static String getNewAdmobNativeId()
    {
        if(getInstance().mNativeIdList==null||getInstance().mNativeIndex>=getInstance().mNativeIdList.size())
        {
            return null;
        }
        else{
            String nativeId  = getInstance().mNativeIdList.get(getInstance().mNativeIndex);
            getInstance().mNativeIndex++;
            return nativeId;
        }
    }

    public static String getNewFacebookNativeId()
    {
        if(getInstance().mFBNativeIdList==null||getInstance().mFBNativeIndex>=getInstance().mFBNativeIdList.size())
        {
            return null;
        }
        else{
            String nativeId  = getInstance().mFBNativeIdList.get(getInstance().mFBNativeIndex);
            getInstance().mFBNativeIndex++;
            return nativeId;
        }
    }


    public interface AdShowListener
    {
         void showFinish(int code);
    }

    /**
     * Called from every interstitial close callback. The time is taken at close, not at show, so
     * the next interval is measured from when the user dismissed the ad.
     */
    public final void adClosed()
    {
        showTime = System.currentTimeMillis()/1000;
        if(adShowListener!=null)
            adShowListener.showFinish(CODE_AD_CLOSED);
    }

    /**
     * Leaves showTime unchanged, so a skipped show does not restart the interval.
     */
    public final void adNotShowed()
    {

        if(adShowListener!=null)
            adShowListener.showFinish(CODE_AD_NOT_SHOWED);
    }


    /**
     * Builds a new interstitial on every call. The unit id comes from ConfigReader under
     * "admobid", with mAdmobid passed as the third argument.
     */
    public final void loadAdmob()
    {
        interstitial = null;
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(ConfigReader.getValue(mContext, "admobid",mAdmobid));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("wxm","admob failed to load: "+errorCode);
                // Nulling the unit makes the next showAd start a fresh load instead of waiting on
                // a failed object.
                interstitial = null;
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // The reload starts before the listener is told, so the next ad is already loading
                // when the caller resumes.
                loadAdmob();
                adClosed();
            }
        });

        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * With no high id it returns before touching interstitialHigh, which then stays null, so every
     * showAd call comes back here and returns again.
     */
    public final void loadAdmobHigh()
    {
        if(mAdmobHighid==null)
        {
            return;
        }
        interstitialHigh = null;
        interstitialHigh = new InterstitialAd(mContext);
        interstitialHigh.setAdUnitId(ConfigReader.getValue(mContext, "admobHighId",mAdmobHighid));
        interstitialHigh.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialHigh = null;
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobHigh();
                adClosed();
            }
        });

        interstitialHigh.loadAd(new AdRequest.Builder().build());
    }

    public final void loadFacebookInterstitial()
    {
        if(mFacebookid ==null)
        {
            return;
        }
        // Built with mFacebookid directly; unlike the AdMob units, its id is not looked up through
        // ConfigReader.
        interstitialFacebook = new com.facebook.ads.InterstitialAd(mContext, mFacebookid);
        // Set listeners for the Interstitial Ad
        interstitialFacebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads the same object after dismissal instead of creating a new one.
                interstitialFacebook.loadAd();
                adClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("wxm","facebook Interstitial ad failed: "+adError.getErrorCode()+" : "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("wxm","facebook Interstitial ad loaded!");

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialFacebook.loadAd();
    }

    public final void setIntervalTime(int time)
    {
       // Stored as decimal text, for example 45 becomes "45".
       intervalTime=""+time;
    }

    /**
     * With a null id it returns without loading and without calling the listener. Only
     * onUnifiedAdLoad and onAdFailedToLoad are forwarded to the listener here.
     */
    public static void getAdmobNativeAd(Context context,  final String tag,final String nativeAdId, final AdmobNativeAdLoaderListener listener)
    {
        if(nativeAdId!=null) {
            AdLoader adLoader = new AdLoader.Builder(context, nativeAdId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            Log.e("wxm",tag+" : Admob Native AD Loaded!");
                            listener.onUnifiedAdLoad(unifiedNativeAd);
                        }
                    }).withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.e("wxm",tag+" : Load Admob Native AD Failed!"+errorCode);
                            listener.onAdFailedToLoad(errorCode);
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * Loads one native ad and forwards load, error and click events to the listener; tag is used
     * only in log text.
     */
    public static void getFackbookNativeAd(Context context,  final String tag,final String nativeAdId, final FacebookNativeAdLoaderListener listener)
    {
        final NativeAd nativeAd = new NativeAd(context, nativeAdId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("wxm",tag+" : onError facebook"+" : "+adError.getErrorMessage()+" : "+adError.getErrorCode());
                listener.onError(ad,adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores load events for any ad other than the one created in this call.
                if (ad != nativeAd) {
                    return;
                }
                Log.e("wxm",tag+" : onLoaded facebook");
                listener.onLoad(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("wxm",tag+" : onClick facebook");
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();

    }

    /**
     * Clears the stored AdMob exit ad and requests a new one using instance.mContext, so init or
     * showAd must have set the context first. Only an AdMob failure with a non-null Facebook id
     * triggers the Facebook request. A null admobId returns without loading anything, so the
     * Facebook fallback never runs in that case.
     */
    public static void loadExitNativeAd(final String admobId, final String facebookAdID, final ExitNativeAdLoaderListener listener)
    {
        final AdManager instance = AdManager.getInstance();
        instance.mAdmobUnifiedAd = null;
        AdManager.getAdmobNativeAd(instance.mContext, "Exit Native",
                admobId, new AdManager.AdmobNativeAdLoaderListener() {
                    @Override
                    public void onUnifiedAdLoad(UnifiedNativeAd nativeAd) {
                        instance.mAdmobUnifiedAd = nativeAd;
                    }

                    @Override
                    public void onAdOpened() {
                        listener.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (facebookAdID != null) {
                            //load Facebook ad
                            instance.mFacebookExitNativeAd = null;
                            AdManager.getFackbookNativeAd(instance.mContext, "Exit Native",
                                    facebookAdID, new AdManager.FacebookNativeAdLoaderListener() {
                                        @Override
                                        public void onLoad(NativeAd facebookNativeAd) {
                                            instance.mFacebookExitNativeAd = facebookNativeAd;
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                            listener.onAdClicked();
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            instance.mFacebookExitNativeAd = null;
                                        }
                                    });
                        }
                    }
                }
        );
    }

    public static UnifiedNativeAd getAdmobUnifiedExitNativeAd()
    {
        return getInstance().mAdmobUnifiedAd;
    }
    public static NativeAd getFacebookExitNativeAd()
    {
        return getInstance().mFacebookExitNativeAd;
    }
    /**
     * When both exit ads are present, AdMob is reported because it is checked first.
     */
    public static int getExitNativeADType()
    {
        if (AdManager.getInstance().mAdmobUnifiedAd != null) {
            return EXIT_NATIVE_AD_UNIFIED;
        }
        if (AdManager.getInstance().mFacebookExitNativeAd != null) {
            return EXIT_NATIVE_AD_FACEBOOK;
        }
        return EXIT_NATIVE_AD_NONE;
    }

    /**
     * Callbacks used by getAdmobNativeAd and loadExitNativeAd for AdMob native loads.
     */
    public interface AdmobNativeAdLoaderListener
    {
        void onUnifiedAdLoad(UnifiedNativeAd nativeAd);
        void onAdOpened();
        void onAdFailedToLoad(int errorCode);

    }

    /**
     * Callbacks used by getFackbookNativeAd for one Facebook native load.
     */
    public interface FacebookNativeAdLoaderListener
    {
        void onLoad(NativeAd nativeAd);

        void onAdClicked(Ad ad);

        void onError(Ad ad, AdError adError);
    }


    /**
     * Told when the exit native ad is clicked; the Facebook path calls this from its click
     * callback.
     */
    public interface ExitNativeAdLoaderListener
    {

        void onAdClicked();

    }

}
