/*
 * Three inner classes give apps handles on the update message, the rate prompt and gift entries,
 * and each keeps its state in a manager singleton. The update and rate click handlers parse the
 * manager's jumpInfo as "packages|url" and pick the first installed package. They report a click
 * event to the manager's statUrl and only then open the url, if some activity resolves it.
 * GiftItem records only its first click through GiftManager and saves it before reporting. These
 * are non-static inner classes, so creating one needs an enclosing BrateLioClass instance.
 */
package com.bratelio.android.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

public class BrateLioClass {
	
	public class UpdatemessageItem {
		public String title = "";
		public String desc = "";
		public String updateType = "no";

		public void clickUpdateButton(Context context) {
			UpdateMessageManager updateMessageManager = UpdateMessageManager.getInstance();
			// jumpInfo must split into exactly two parts on '|'. For "pkgA,pkgB|someUrl" the parts
			// are "pkgA,pkgB" and "someUrl". If pkgA has no launch intent but pkgB has one,
			// packageName becomes pkgB. Empty or malformed input returns without reporting or
			// opening anything.
			if (updateMessageManager.jumpInfo.equals(""))
				return;

			String result[] = updateMessageManager.jumpInfo.split("\\|");
			if (result.length != 2)
				return;
			String clickUrl = result[1];
			String packages[] = result[0].split(",");
			String packageName = "";
			for (int i = 0; i < packages.length; ++i) {
				if (context.getPackageManager().getLaunchIntentForPackage(packages[i]) != null) {
					packageName = packages[i];
					break;
				}
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(clickUrl));
			// When none of the listed packages is installed, the intent stays unbound, so any app
			// that handles ACTION_VIEW for the url may take it.
			if (!packageName.equals(""))
				intent.setPackage(packageName);
			
			// The report is sent before the resolve check below, so a click is counted even when
			// nothing can open the url.
			EventReporter reporter = new EventReporter();
			reporter.params.put("type", "clickupdatemsg");
			reporter.reportTo(context, updateMessageManager.statUrl);
			
			// Resolving first keeps startActivity from throwing ActivityNotFoundException when no
			// activity handles the url.
			if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				context.startActivity(intent);
			}
		}

		public void showUpdateMessage(Context context) {
			UpdateMessageManager.getInstance().showUpdateMessage(context);
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getUpdateType() {
			return updateType;
		}

		public void setUpdateType(String updateType) {
			// An empty type falls back to the default "no". A null argument throws
			// NullPointerException from equals.
			this.updateType = updateType.equals("") ? "no" : updateType;
		}
	}
	
	public class RateItem {
		public boolean hasClickRate(Context context) {
			return RateManager.getInstance().hasClickRate(context);
		}
		
		public boolean hasRate() {
			// Depends only on a non-empty jumpInfo and ignores isEnabled and any earlier click.
			return !TextUtils.isEmpty(RateManager.getInstance().jumpInfo);
		}
		
		/**
		 * Decides at most once whether the rate prompt should be shown,
		 * with the configured percentage as chance.
		 */
		public boolean isTimeToShow(Context context) {
			RateManager rateManager = RateManager.getInstance();
			boolean show;
			// Because of short-circuit order, the random draw runs only when rating is enabled,
			// not yet clicked and not yet shown. (int)(Math.random()*100) ranges over 0..99, so a
			// showPercent of "30" passes for draws 0..29, about 30 percent; "0" never passes and
			// "100" always does. A non-numeric showPercent makes parseInt throw
			// NumberFormatException.
			if (rateManager.isEnabled() && !rateManager.hasClickRate(context) && !rateManager.shown
					&& (int) (Math.random() * 100.0) < Integer.parseInt(rateManager.showPercent)) {
				// Latching shown makes every later call on this manager instance return false.
				rateManager.shown = true;
				show = true;
			} else {
				show = false;
			}
			if (show) {
				rateManager.recordShow(context);
				return true;
			}
			return false;
		}

		public void clickRateButton(Context context, String promptsNumber) {
			RateManager rateManager = RateManager.getInstance();
			if (TextUtils.isEmpty(rateManager.jumpInfo)) {
				return;
			}

			String result[] = rateManager.jumpInfo.split("\\|");
			if (result.length != 2) {
				return;
			}
			String clickUrl = result[1];
			String packages[] = result[0].split(",");
			String packageName = "";
			for (int i = 0; i < packages.length; ++i) {
				if (context.getPackageManager().getLaunchIntentForPackage(packages[i]) != null) {
					packageName = packages[i];
					break;
				}
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(clickUrl));
			if (!packageName.equals("")) {
				intent.setPackage(packageName);
			}
			EventReporter reporter = new EventReporter();
			reporter.params.put("type", "clickrate");
			// promptsNumber is sent unchanged as the "stars" parameter.
			reporter.params.put("stars", promptsNumber);
			reporter.reportTo(context, rateManager.statUrl);
			
			if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				context.startActivity(intent);
			}
			
			// The flag is written even when no activity opened the url.
			DeviceTracker.putValue(context, "rate_click", "yes");
		}
	}
	
	public class GiftItem {
		/**
		 * Every field defaults to "", so the equals checks in this class never meet null.
		 */
		public String id = "";
		public String type = "";
		public String picUrl = "";
		public String url = "";
		public String packageName = "";
		public String marketPackage = "";
		public String picName = "";
		public String version = "";
		public String name = "";

		public void click(Context context) {
			if (this.url.equals("")) {
				return;
			}

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(this.url));

			// marketPackage comes from setJumpInfo. When it is empty, any matching app may handle
			// the url.
			if (!this.marketPackage.equals("")) {
				intent.setPackage(this.marketPackage);
			}
			
			GiftManager giftManager = GiftManager.getInstance();
			// Only the first click on a gift is recorded and reported.
			if (!giftManager.isClick(id)) {
				giftManager.setClicked(id, true);
				// The counter is decremented with no lower bound, and save persists the clicked
				// flag before the event goes out.
				giftManager.setUnclickedCount(giftManager.unclickedCount - 1);
				giftManager.save(context);
				EventReporter reporter = new EventReporter();
				reporter.params.put("type", "clickgift");
				reporter.params.put("id", id);
				reporter.reportTo(context, giftManager.statUrl);
			}
			
			if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				context.startActivity(intent);
			}
		}
		
		public void showGift(Context context) {
			GiftManager.getInstance().showGift(context);
		}
		
		public Bitmap getIconBitmap() {
			return GiftManager.getInstance().getIconBitmap(this.picName);
		}
		
		public boolean isClick() {
			return GiftManager.getInstance().isClick(this.id);
		}

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPicUrl() {
			return this.picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getUrl() {
			return this.url;
		}

		/**
		 * Set the jump information, in the form "package1[,package2]|url".
		 * The first installed package becomes the market package.
		 */
		public void setJumpInfo(Context context, String jumpInfo) {
			// Empty or malformed input leaves url and marketPackage unchanged. Valid input always
			// overwrites marketPackage, setting it to "" when none of the packages is installed.
			if (jumpInfo.equals(""))
				return;
			String jumpParts[] = jumpInfo.split("\\|");
			if (jumpParts.length != 2)
				return;
			this.url = jumpParts[1];
			String packages[] = jumpParts[0].split(",");
			String packageName = "";
			for (int i = 0; i < packages.length; i++) {
				if (context.getPackageManager().getLaunchIntentForPackage(packages[i]) != null) {
					packageName = packages[i];
					break;
				}
			}
			this.marketPackage = packageName;
		}

		public String getPicName() {
			return this.picName;
		}

		public void setPicName(String picName) {
			this.picName = picName;
		}

		public String getVersion() {
			return this.version;
		}

		public void setAppVersion(String version) {
			this.version = version;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPackageName() {
			return this.packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getMarketPackage() {
			return this.marketPackage;
		}
	}
}
