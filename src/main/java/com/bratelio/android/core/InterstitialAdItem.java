/*
 * Data holder for one parsed ad, which pushes every status change to one optional StatusListener.
 * String fields default to "" and orientation to "portrait", so callers can compare values without
 * null checks. BratelioInterstitialAd attaches the listener after parsing and moves the status
 * through setStatus.
 */
package com.bratelio.android.core;

import android.content.Context;

public class InterstitialAdItem {
	public String adId = "";
	
	/**
	 * The image url of ad.
	 */
	public String imageUrl = "";
	
	/**
	 * The url of clicking the ad.
	 */
	public String clickUrl = "";
	
	public String note = "";
	public String packageName = "";
	public String picName = "";
	public String screenOrientation = "portrait";
	public String statUrl = "";
	
	public long showDelay = 0;
	public long expireTime = 0;
	
	/**
	 * The status of the ad, one of the
	 * BratelioInterstitialAd.INTERSTITIAL_* values.
	 */
	public int status = 1;
	
	/**
	 * When you set the status, StatusListener is called.
	 */
	public StatusListener statusListener = null;

	
	/**
	 * Classes implementing this interface can register themselves to receive a
	 * callback when the status of ad is changed.
	 */
	public interface StatusListener {
		void onChange(int status);
	}
	
	/**
	 * Set the status of the ad and notify the StatusListener, if any.
	 */
	public void setStatus(int s){
		// The status is assigned before notifying, and the listener runs on the caller's thread.
		// Setting an unchanged value still notifies.
		status = s;
		if (statusListener!=null) {
			statusListener.onChange(status);
		}
	}
	
	public void setExtra(String str){
		
	}
	
	public void setShowDelay(String str){
		// Base-10 parsing turns "1500" into 1500 and throws NumberFormatException for "" or "5s".
		showDelay = Long.parseLong(str, 10);
	}
	
	public void setExpireTime(String str){
		expireTime = Long.parseLong(str, 10);
	}
	
	/**
	 * Set the jump information, in the form "package1[,package2]|url".
	 * The first installed package becomes the package the click is sent to.
	 */
	public void setJumpInfo(Context context,String jumpInfo){
		// Malformed input keeps the previous clickUrl and packageName. Valid input always
		// overwrites packageName, setting it to "" when no listed package is installed, so clickAd
		// then leaves the intent unbound.
		if(jumpInfo.equals(""))
			return;
		String jumpParts[]=jumpInfo.split("\\|");
		if(jumpParts.length!=2)
			return;
		clickUrl=jumpParts[1];
		String packages[]=jumpParts[0].split(",");
		String packageName="";
		for(int i=0;i<packages.length;i++)
		{
			if(context.getPackageManager().getLaunchIntentForPackage(packages[i])!=null)
			{
				packageName=packages[i];
				break;
			}
		}
		this.packageName=packageName;
	}
	
}
