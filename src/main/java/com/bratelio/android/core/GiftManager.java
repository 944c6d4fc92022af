/*
 * A process-wide singleton that fetches and parses the gift list on a worker thread and hands the
 * results to the main thread. load restores clicked ids from preferences, posts the list, header
 * fields and unclicked count, downloads missing icons into an in-memory cache, and finally signals
 * onIconsLoaded. setClicked changes memory only: save must be called to persist clicks, and the
 * caller keeps the badge in step through setUnclickedCount.
 */
package com.bratelio.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads the gift list from the BrateLio server, keeps which gifts were clicked and holds their
 * icons.
 */
public class GiftManager {
	static final String GIFT_URL = "http://s.adserver.example/gift.php";
	private static final String PREFERENCE_FILE_NAME = "BrateLioGift";

	private static GiftManager instance = null;

	/**
	 * Created lazily under the class lock, so concurrent first calls still get one instance.
	 */
	public static synchronized GiftManager getInstance() {
		if (instance == null) {
			instance = new GiftManager();
		}
		return instance;
	}

	/**
	 * The report url from the answer's tj attribute, set on the main thread after each load;
	 * showGift reports to it.
	 */
	public String statUrl = "";
	public int unclickedCount = 0;
	/**
	 * Replaced by every loadMoreAd call; load's posted callbacks use whichever listener is set
	 * when they run.
	 */
	private BrateLioListener.GiftAdListener listener = null;
	/**
	 * Concurrent collections, because load rewrites them on a worker thread while the main thread
	 * reads them.
	 */
	private final Set<String> clickedIds = ConcurrentHashMap.newKeySet();
	/**
	 * Keyed by the file name taken from the pic url and kept for the life of the process, so later
	 * loads do not fetch an icon again.
	 */
	private final Map<String, Bitmap> icons = new ConcurrentHashMap<String, Bitmap>();

	public void loadMoreAd(Context context, BrateLioListener.GiftAdListener giftAdListener) {
		listener = giftAdListener;
		// The thread holds the application context instead of the passed one, so it does not keep
		// an activity alive.
		final Context appContext = context.getApplicationContext();
		new Thread() {
			public void run() {
				load(appContext);
			}
		}.start();
	}

	/**
	 * Reads the answer, in the form
	 * {@code <ret tips="" title="" tj=""><g id="" type="" pic="" jump="" name="" version="" package=""/></ret>};
	 * an answer that can't be read gives no gifts.
	 */
	final void load(final Context context) {
		// The in-memory ids are replaced by the saved ones, so clicks that were set but not yet
		// saved are lost on each reload.
		clickedIds.clear();
		String saved = getSP(context).getString("clicked", "");
		if (!saved.equals("")) {
			// save writes a comma-joined list; e.g. "12,40" restores ids 12 and 40.
			clickedIds.addAll(Arrays.asList(saved.split(",")));
		}
		// Blocking network call. An error gives "", which the parser rejects, so the catch below
		// runs.
		String result = new HttpRequester().fetch(GIFT_URL, DeviceInfo.getParams(context));
		final List<BrateLioClass.GiftItem> gifts = new ArrayList<BrateLioClass.GiftItem>();
		// Holds tips, title and tj from the ret element, in that order; it is an array so that the
		// anonymous handler can write to it.
		final String[] head = { "", "", "" };
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(result)), new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attr) {
					if (qName.equalsIgnoreCase("ret")) {
						head[0] = SdkInitializer.value(attr, "tips");
						head[1] = SdkInitializer.value(attr, "title");
						head[2] = SdkInitializer.value(attr, "tj");
					} else if (qName.equalsIgnoreCase("g")) {
						BrateLioClass.GiftItem item = new BrateLioClass().new GiftItem();
						item.setId(SdkInitializer.value(attr, "id"));
						item.setType(SdkInitializer.value(attr, "type"));
						item.setPicUrl(SdkInitializer.value(attr, "pic"));
						// The picture name is the url's text after its last slash, e.g. a url
						// ending in /icons/a.png gives a.png; with no slash the whole url is kept.
						item.setPicName(item.getPicUrl().substring(item.getPicUrl().lastIndexOf('/') + 1));
						item.setJumpInfo(context, SdkInitializer.value(attr, "jump"));
						item.setName(SdkInitializer.value(attr, "name"));
						item.setAppVersion(SdkInitializer.value(attr, "version"));
						item.setPackageName(SdkInitializer.value(attr, "package"));
						gifts.add(item);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error partway through drops the gifts read before it, so the listener never
			// sees a partial list.
			gifts.clear();
			Arrays.fill(head, "");
		}
		int count = 0;
		for (BrateLioClass.GiftItem gift : gifts) {
			// Counts gifts whose id is not in the restored clicked set; e.g. three gifts with one
			// saved click give 2.
			if (!isClick(gift.getId())) {
				count++;
			}
		}
		final int unclicked = count;
		// The listener calls and the statUrl write go through the main looper, matching the
		// listener contract, while the icon loop below stays on this thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				statUrl = head[2];
				listener.onGiftAdLoaded(head[0], head[1], gifts);
				setUnclickedCount(unclicked);
			}
		});
		// Icons are fetched one at a time after the list is posted, so the list can show before
		// its pictures; a failed download is skipped and leaves that icon missing.
		for (BrateLioClass.GiftItem gift : gifts) {
			try {
				if (!icons.containsKey(gift.getPicName())) {
					Bitmap icon = BitmapFactory.decodeStream(new URL(gift.getPicUrl()).openStream());
					if (icon != null) {
						icons.put(gift.getPicName(), icon);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Posted after every download has been tried, so by then getIconBitmap returns whatever
		// could be loaded.
		handler.post(new Runnable() {
			public void run() {
				listener.onIconsLoaded();
			}
		});
	}

	public boolean isClick(String id) {
		return clickedIds.contains(id);
	}

	/**
	 * Changes memory only; neither the count nor the saved list is updated here.
	 */
	public void setClicked(String id, boolean clicked) {
		if (clicked) {
			clickedIds.add(id);
		} else {
			clickedIds.remove(id);
		}
	}

	/**
	 * Sets the count and tells the listener, so the badge follows each first click.
	 */
	public void setUnclickedCount(int count) {
		// Written on the calling thread; load calls this from the main thread.
		unclickedCount = count;
		if (listener != null) {
			listener.onUnclickedCountChanged(count);
		}
	}

	/**
	 * Stores the clicked ids, so they stay clicked in later runs.
	 */
	public void save(Context context) {
		// Joins the ids with commas, the form that load splits on; an empty set stores "", which
		// load treats as no clicks.
		getSP(context).edit().putString("clicked", TextUtils.join(",", clickedIds)).commit();
	}

	public void showGift(Context context) {
		EventReporter reporter = new EventReporter();
		reporter.params.put("type", "showgift");
		// An empty statUrl, as before the first load, makes reportTo send nothing.
		reporter.reportTo(context, statUrl);
	}

	public Bitmap getIconBitmap(String picName) {
		return icons.get(picName);
	}

	private SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}
}
