// Stand-in for the Google Mobile Ads SDK, which no registry here serves: fetches no ads.
// loadAd loads at once and tells the listener; show() uses the loaded ad up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/**
	 * The unit ID is dropped, unlike the SDK, which needs it to load.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
		if (adListener != null)
			adListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
