// Stand-in for the Google Mobile Ads SDK, which no registry here serves: fetches no ads.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * The device ID is ignored, unlike the SDK, which marks that device for test ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
