/*
 * Runs the SDK's start-up fetch. init loads the device id synchronously, then a worker thread
 * posts the device fields and parses the XML answer. Parsing writes straight into the
 * UpdateMessageManager and RateManager singletons, collects config pairs for ConfigReader, and
 * builds one update message that is delivered to the registered listener on the main thread. The
 * value helper is shared with GiftManager's parser.
 */
package com.bratelio.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Asks the BrateLio server for the SDK's settings: the config, the update message and the rate
 * prompt.
 */
public class SdkInitializer {
	static final String INIT_URL = "http://s.adserver.example/init.php";

	private static SdkInitializer instance = null;

	public static synchronized SdkInitializer getInstance() {
		if (instance == null) {
			instance = new SdkInitializer();
		}
		return instance;
	}

	public void init(Context context) {
		// Runs before the thread starts, so DeviceInfo.getParams already has the device id for
		// this request and later ones.
		DeviceTracker.init(context);
		final Context appContext = context.getApplicationContext();
		new Thread() {
			public void run() {
				load(appContext);
			}
		}.start();
	}

	/**
	 * Reads the answer, in the form
	 * {@code <ret><c k="" v=""/><update title="" desc="" type="" jump="" tj=""/><rate on="y" percent="" jump="" tj=""/></ret>}.
	 */
	final void load(Context context) {
		String result = new HttpRequester().fetch(INIT_URL, DeviceInfo.getParams(context));
		// An empty answer, such as a failed request, returns before parsing and leaves the stored
		// config and both managers as they were.
		if (result.equals("")) {
			return;
		}
		final HashMap<String, String> config = new HashMap<String, String>();
		// A one-slot array lets the handler set the item; if several update elements arrive, the
		// last one wins.
		final BrateLioClass.UpdatemessageItem[] update = new BrateLioClass.UpdatemessageItem[1];
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(result)), new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attr) {
					if (qName.equalsIgnoreCase("c")) {
						// A repeated k overwrites the earlier value, and a missing k or v becomes
						// "".
						config.put(value(attr, "k"), value(attr, "v"));
					} else if (qName.equalsIgnoreCase("update")) {
						UpdateMessageManager manager = UpdateMessageManager.getInstance();
						// The managers are written during parsing, so a later parse error leaves
						// these new values in place even though the config is not saved.
						manager.jumpInfo = value(attr, "jump");
						manager.statUrl = value(attr, "tj");
						update[0] = new BrateLioClass().new UpdatemessageItem();
						update[0].setTitle(value(attr, "title"));
						update[0].setDesc(value(attr, "desc"));
						update[0].setUpdateType(value(attr, "type"));
					} else if (qName.equalsIgnoreCase("rate")) {
						RateManager manager = RateManager.getInstance();
						manager.enabled = value(attr, "on").equals("y");
						// A missing or empty percent becomes "0".
						manager.showPercent = value(attr, "percent").equals("") ? "0" : value(attr, "percent");
						manager.jumpInfo = value(attr, "jump");
						manager.statUrl = value(attr, "tj");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// After a parse error, neither the config save nor the update callback happens.
			return;
		}
		// Replaces the whole stored config, so an answer with no c elements empties it.
		ConfigReader.setConfig(context, config);
		if (update[0] != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// The listener is read when the runnable runs, not when the answer arrives. If
					// none is set, the message is dropped, though UpdateMessageManager keeps its
					// jump and tj values.
					BrateLioListener.UpdateMessageListener listener = UpdateMessageManager.getInstance().updateMessageListener;
					if (listener != null) {
						listener.onUpdateMessage(update[0]);
					}
				}
			});
		}
	}

	/**
	 * The attribute's value, "" when it is missing.
	 */
	static String value(Attributes attr, String name) {
		// Attributes.getValue returns null for an absent attribute; mapping that to "" lets
		// callers use equals without null checks.
		String value = attr.getValue(name);
		return value == null ? "" : value;
	}
}
