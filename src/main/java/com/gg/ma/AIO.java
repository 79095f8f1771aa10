/*
 * Loads a full-screen interstitial ad for one activity and keeps reloading it on a timer. loadAd
 * must run first: it reads the app's manifest meta-data, builds the shared request and
 * interstitial, starts one load, and schedules the handler loop. Every completed load shows the ad
 * at once through the listener. After that the handler reloads it every adTime milliseconds, but
 * only while the activity window has focus. hideAd and showAd only toggle adView, which loadAd
 * never assigns.
 */
package com.gg.ma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AIO {

	private static ApplicationInfo mApplicationInfo;
	public static String bigAdID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Default of 60000 ms, replaced by loadAd with the manifest value in seconds times 1000.
	 */
	public static int adTime = 60 * 1000;
	/**
	 * Shared with the handler, which reads its window focus on every tick.
	 */
	public static Activity mActivity;
	public static RelativeLayout rlMain;
	public static AdView adView;
	static InterstitialAd interstitial;
	static AdRequest adRequest;
	static SharedPreferences.Editor edit;
	static SharedPreferences pref;
	// Reloads the interstitial periodically while the activity has focus
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message is re-sent whether or not a load happened, so the loop keeps running
			// until message 0 is removed.
			if (mActivity.hasWindowFocus())
				interstitial.loadAd(adRequest);
			mHandler.sendEmptyMessageDelayed(0, adTime);
		}
	};

	@SuppressLint("NewApi")
	public static void loadAd(Activity activity) {

		try {
			// If the lookup fails on a first call, mApplicationInfo stays null and the getters
			// fall back to 60 seconds and empty IDs.
			mApplicationInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mActivity = activity;
		pref = mActivity.getSharedPreferences("aso", Context.MODE_PRIVATE);

		adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID").build();

		// For example, a meta-data value of 30 gives 30000 ms between reloads.
		adTime = getAdTime() * 1000;
		Log.v("ads", adTime + "");

		interstitial = new InterstitialAd(mActivity);
		interstitial.setAdUnitId(bigAdID);
		interstitial.setAdListener(new AdListener() {
			// Showing from onAdLoaded means each periodic reload also pops up the ad as soon as it
			// arrives.
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.v("ads", "add loaded");
				displayInterstitial();
			};
		});
		interstitial.loadAd(adRequest);

		// Removing pending message 0 first keeps repeated loadAd calls from starting parallel
		// reload loops.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, adTime);

	}

	public static void hideAd() {
		adView.setVisibility(View.INVISIBLE);
	}

	public static void showAd() {
		adView.setVisibility(View.VISIBLE);
	}

	public static String getSmallAdID() {

		if (mApplicationInfo == null)
			return "";
		else {
			return mApplicationInfo.metaData
					.getString("com.ad.adID.small");
		}
	}

	// Ad refresh interval in seconds, read from the manifest meta-data
	public static int getAdTime() {

		if (mApplicationInfo == null)
			return 60;
		else {
			return mApplicationInfo.metaData
					.getInt("google.ad.gms");
		}
	}

	public static String getFullAdID() {

		if (mApplicationInfo == null)
			return "";
		else {
			return mApplicationInfo.metaData
					.getString("com.ad.adID.full");
		}
	}

	public static void displayInterstitial() {

		// Without a loaded ad, nothing is shown and the call does nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
