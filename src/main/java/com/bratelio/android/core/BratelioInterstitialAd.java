/*
 * Loads one interstitial ad from a server, prepares its cover image and turns the ad's status
 * changes into listener callbacks. load clears adItem and runs fetchAd on a new thread; fetchAd
 * posts device parameters, and parseAd builds adItem from the XML reply and attaches a
 * StatusListener. loadImage then stores the image and sets READY. Each status change is posted as
 * a handler message, so callbacks run on the handler's looper instead of the loader thread.
 * openAd, clickAd and closeAd change the status and report events, and they do nothing while
 * adItem is null.
 */
package com.bratelio.android.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * InterstitialAd gives you the ability to load, receive and open interstitial ads.
 */
public class BratelioInterstitialAd {
	
	/**
	 * These values are stored in InterstitialAdItem.status. Only READY, FAILED, OPENED, CLICKED
	 * and CLOSED trigger listener callbacks.
	 */
	public static final int INTERSTITIAL_LOADING = 1;
    public static final int INTERSTITIAL_READY = 2;
    public static final int INTERSTITIAL_MATCHING = 3;
    public static final int INTERSTITIAL_SHOWED = 4;
    public static final int INTERSTITIAL_INSTALLED = 5;
    public static final int INTERSTITIAL_FAILED = 6;
    public static final int INTERSTITIAL_OPENED = 7;
    public static final int INTERSTITIAL_CLICKED = 8;
    public static final int INTERSTITIAL_CLOSED = 9;
	
	public Context context;
	// Message codes: 1 loaded, 2 opened, 3 clicked, 4 closed, 5 and 6 failed with code 0 and 1.
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// The listener is read when the message is delivered, so one set after load
					// still receives callbacks queued earlier.
					if (listener != null) {
						listener.onAdLoaded();
					}
				}
					break;
				case 2: {
					if (listener != null) {
						listener.onAdOpened();
					}
				}
					break;
				case 3: {
					if (listener != null) {
						listener.onAdClicked();
					}
				}
					break;
				case 4: {
					if (listener != null) {
						listener.onAdClosed();
					}
				}
					break;
				case 5: {
					if (listener != null) {
						listener.onAdFailedToLoad(0);
					}
				}
					break;
				case 6: {
					if (listener != null) {
						listener.onAdFailedToLoad(1);
					}
				}
					break;
			}
		}
	};
	
	public InterstitialAdItem adItem;
	
	/**
	 * Set listener for this ad. This replaces any listener set before.
	 */
	public void setListener(AdListener l) {
		listener = l;
	}
	public AdListener listener;
	
	/**<p>
	 * @see {@link #load()}
	 * </p>
	 */
	public BratelioInterstitialAd(Context context) {
		this.context = context;
	}
	
	/**
	 * Load the interstitial ad on a background thread.
	 */
	public void load() {
		// Clearing adItem first makes isLoaded return false and getScreenOrientation return
		// "portrait" until the new fetch sets adItem.
		adItem = null;
		Thread loadThread = new Thread() {
			public void run() {
				try {
					fetchAd(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadThread.start();
	}

	/**
	 * Returns if the ad loaded.
	 */
	public boolean isLoaded() {
		// READY is set only by loadImage, once the image is written to disk or put into
		// ImageCache.
		if (adItem != null && adItem.status == INTERSTITIAL_READY) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getScreenOrientation() {
		if (adItem == null) {
			return "portrait";
		} else {
			return adItem.screenOrientation;
		}
	}
	
	/**
	 * Show the ad.
	 */
	public void openAd() {
		if (adItem == null) {
			return;
		}
		// The status change posts onAdOpened through the handler; openTJ then reports
		// "showinterstitial".
		adItem.setStatus(INTERSTITIAL_OPENED);
		this.openTJ(this.context);
	}
	
	/**
	 * Click the ad
	 */
	public void clickAd() {
		if (adItem == null || adItem.clickUrl.equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(adItem.clickUrl));
		if (!adItem.packageName.equals("")) {
			intent.setPackage(adItem.packageName);
		}
		if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			context.startActivity(intent);
		}
		// The status becomes CLICKED and the click is reported even when no activity could take
		// the url.
		adItem.setStatus(INTERSTITIAL_CLICKED);
		this.clickTJ(context);
	}
	
	/**
	 * Close the ad
	 */
	public void closeAd() {
		if (adItem == null) {
			return;
		}
		// Closing only changes the status, which posts onAdClosed. adItem is kept, but isLoaded is
		// false afterwards because the status is no longer READY.
		adItem.setStatus(INTERSTITIAL_CLOSED);
	}
	
	/**
	 * Releases the loaded ad.
	 */
	public void onDestroy() {
		adItem = null;
	}
	
	/**
	 * Listener for interstitial ad events.
	 */
	public interface AdListener {
		void onAdLoaded();

		/**
		 * Called when the ad could not be loaded, with an error code.
		 */
		void onAdFailedToLoad(int errorCode);

		/**
		 * Called when an InterstitialAd is opened.
		 */
		void onAdOpened();

		/**
		 * Called when an InterstitialAd is closed.
		 */
		void onAdClosed();
		
		/**
		 * Called when an InterstitialAd is clicked.
		 */
		void onAdClicked();
	}
	
	/**
	 * Returns the cached cover image of the ad.
	 */
	public Bitmap getCoverBitmap() {
		if (adItem == null) {
			return null;
		}
		return ImageCache.getInstance().getBitmap(adItem.picName);
	}
	
	public final void fetchAd(Context context) {
		try {
			HttpRequester request = new HttpRequester();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ch", DeviceInfo.getChannel(context));
			params.put("p", DeviceInfo.getPackageName(context));
			params.put("v", DeviceInfo.getVersionName(context));
			params.put("hl", DeviceInfo.getLanguage(context));
			params.put("re", DeviceInfo.getResolution(context));
			params.put("sdk", DeviceInfo.SDK_VERSION);
			params.put("devid", DeviceTracker.getDeviceId());
			params.put("osapi", "" + Build.VERSION.SDK_INT);
			// The timezone is sent as its short, non-daylight display name.
			params.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

			int orientation = context.getResources().getConfiguration().orientation;
			// Any orientation other than landscape, including undefined, is sent as "portrait".
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.put("screen", "landscape");
			} else {
				params.put("screen", "portrait");
			}

			String result = "";
			request.reset();
			// The two timestamps bracket only the network fetch and feed the reported time below.
			request.startTime = System.currentTimeMillis();
			result = request.fetch("https://s.adserver.example/h5.php", params);
			request.endTime = System.currentTimeMillis();

			// When adItem exists, its StatusListener turns FAILED into message 5; otherwise
			// message 5 is sent directly. Either way the listener gets onAdFailedToLoad(0).
			if ((result.equals("")) || !parseAd(context, result)) {
				if (adItem != null)
					adItem.setStatus(INTERSTITIAL_FAILED);
				else
					handler.sendEmptyMessage(5);
			} else {
				if (adItem != null) {
					// An ad already marked INSTALLED after parsing counts as a failure. Otherwise
					// the image loads synchronously on this fetch thread.
					if (adItem.status == INTERSTITIAL_INSTALLED) {
						adItem.setStatus(INTERSTITIAL_FAILED);
					} else {
						ImageCache.getInstance().init(context, adItem);
						loadImage();
					}
				}
			}
			EventReporter reporter = new EventReporter();
			reporter.params.put("type", "initinterstitialad");
			reporter.params.put("code", request.responseCode+"");
			// The guard keeps the time non-negative: a start of 1000 and an end of 990 report 0
			// instead of -10.
			long time = request.endTime<request.startTime ? 0 : request.endTime-request.startTime;
			reporter.params.put("time", time+"");

			// The load event is reported after both success and parse failure, but not when an
			// exception jumps to the catch.
			reporter.report(context);
		} catch (Exception e) {
			e.printStackTrace();
			if (adItem != null) {
				adItem.setStatus(INTERSTITIAL_FAILED);
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	}
	
	public final boolean parseAd(Context context, String xmlString) {
		if (xmlString.equals("")) {
			return false;
		}
		StringReader stringReader = new StringReader(xmlString);
		InputSource inputSource = new InputSource(stringReader);
		try {
			// The XML handler builds adItem while parsing. If it ends up null, the listener
			// assignment below throws, and the catch returns false.
			InterstitialAdXmlHandler h = new InterstitialAdXmlHandler(context);

			SAXParser saxParser;
			saxParser = SAXParserFactory.newInstance().newSAXParser();
			saxParser.parse(inputSource, h);

			adItem = h.adItem;
			// The listener is attached only after parsing, so earlier status values produce no
			// callback. LOADING, MATCHING, SHOWED and INSTALLED never reach the app.
			adItem.statusListener = new InterstitialAdItem.StatusListener() {
				public void onChange(int status) {
					switch (status) {
						case INTERSTITIAL_READY: {
							handler.sendEmptyMessage(1);
						}
							break;
						case INTERSTITIAL_FAILED: {
							handler.sendEmptyMessage(5);
						}
							break;
						case INTERSTITIAL_OPENED: {
							handler.sendEmptyMessage(2);
						}
							break;
						case INTERSTITIAL_CLICKED: {
							handler.sendEmptyMessage(3);
						}
							break;
						case INTERSTITIAL_CLOSED: {
							handler.sendEmptyMessage(4);
						}
							break;
					}
				}
			};

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	public void loadImage() {
		// A non-empty imagePath stores the image as a file. An empty one keeps it in ImageCache
		// through contains and put.
		String picPath = ImageCache.getInstance().imagePath;
		if (!picPath.equals("")) {
			try {
				File dir = new File(picPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// picName is appended to picPath as plain text: "/data/img/" plus "a.png" gives
				// "/data/img/a.png". Without a trailing separator the result is "/data/imga.png",
				// which fails the folder check and marks the ad FAILED.
				File checkFile = new File(picPath + adItem.picName);
				if (!isInsideFolder(dir, checkFile)) {
					adItem.setStatus(INTERSTITIAL_FAILED);
					return;
				}
				// A non-empty file from an earlier download is reused without fetching, while a
				// zero-length file is downloaded again.
				if (checkFile.exists() && checkFile.length() > 0) {
					if (adItem == null) {
						return;
					}
					adItem.setStatus(INTERSTITIAL_READY);
				} else {
					Bitmap tempBitmap;
					try (InputStream in = new URL(adItem.imageUrl).openStream()) {
						tempBitmap = BitmapFactory.decodeStream(in);
					}
					// decodeStream returns null for data it cannot decode, which is treated as a
					// failure.
					if (tempBitmap == null) {
						if (adItem != null)
							adItem.setStatus(INTERSTITIAL_FAILED);
						return;
					}
					// The file is always written as PNG. A failed write deletes the partial file,
					// so the length check cannot later accept it, and the exception is rethrown to
					// the outer catch, which sets FAILED.
					try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(checkFile))) {
						tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
					} catch (IOException e) {
						checkFile.delete();
						throw e;
					}
					// This branch keeps only the file, so the bitmap is recycled once it is
					// written.
					tempBitmap.recycle();
					System.gc();
					if (adItem == null) {
						return;
					}
					adItem.setStatus(INTERSTITIAL_READY);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (adItem == null) {
					return;
				}
				adItem.setStatus(INTERSTITIAL_FAILED);
			}
		} else {
			try {
				// An image already in the memory cache under picName is reused without
				// downloading.
				if (!ImageCache.getInstance().contains(adItem.picName)) {
					Bitmap tempBitmap;
					try (InputStream in = new URL(adItem.imageUrl).openStream()) {
						tempBitmap = BitmapFactory.decodeStream(in);
					}
					if (tempBitmap == null) {
						if (adItem != null)
							adItem.setStatus(INTERSTITIAL_FAILED);
						return;
					}
					ImageCache.getInstance().put(adItem.picName, tempBitmap);

					if (adItem == null) {
						return;
					}
					adItem.setStatus(INTERSTITIAL_READY);
				} else {
					if (adItem == null) {
						return;
					}
					adItem.setStatus(INTERSTITIAL_READY);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (adItem == null) {
					return;
				}
				adItem.setStatus(INTERSTITIAL_FAILED);
			}
		}
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
		// such as "/data/img2/x" from matching the folder "/data/img".
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	public void printstatus() {
		// A null adItem logs "null". OPENED, CLICKED and CLOSED reach the final else and log
		// nothing.
		String status = "null";
		if (adItem != null) {
			if (adItem.status == INTERSTITIAL_READY) {
				status = "ready";
			} else if (adItem.status == INTERSTITIAL_LOADING) {
				status = "loading";
			} else if (adItem.status == INTERSTITIAL_MATCHING) {
				status = "matching";
			} else if (adItem.status == INTERSTITIAL_SHOWED) {
				status = "showed";
			} else if (adItem.status == INTERSTITIAL_INSTALLED) {
				status = "installed";
			} else if (adItem.status == INTERSTITIAL_FAILED) {
				status = "failed";
			} else {
				return;
			}
		}
		Log.i("interstitial", status);
	}
	
	public void openTJ(Context context) {
		if (adItem == null) {
			return;
		}
		// The event is sent to the ad's own statUrl along with its adId, not to the default report
		// target used by fetchAd.
		EventReporter reporter = new EventReporter();
		reporter.params.put("type", "showinterstitial");
		reporter.params.put("id", adItem.adId);
		reporter.reportTo(context, adItem.statUrl);
	}
	
	public void clickTJ(Context context) {
		if (adItem == null) {
			return;
		}
		EventReporter reporter = new EventReporter();
		reporter.params.put("type", "clickinterstitial");
		reporter.params.put("id", adItem.adId);
		reporter.reportTo(context, adItem.statUrl);
	}

}
