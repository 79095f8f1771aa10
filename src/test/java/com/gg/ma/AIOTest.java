/*
 * Builds the rootbooter activity under Robolectric and checks the AIO ad flow. At startup one
 * interstitial is loaded and shown, and the ad unit IDs come from the configured settings. After
 * the 30-second ad time, focus decides whether a reload happens. Hiding and showing the banner
 * toggles its visibility. Loads are counted from "ads" log messages, so the counts add up across
 * the whole test.
 */
package com.gg.ma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.jalnetec.quickmanager.rebootrecovery.rootbooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AIOTest {

	@Test
	public void loadsShowsAndReloadsInterstitialWithManifestSettings() {
		ActivityController<rootbooter> controller = Robolectric.buildActivity(rootbooter.class).setup();

		assertEquals(30 * 1000, AIO.adTime);
		assertEquals(1, loadedCount());
		assertFalse(AIO.interstitial.isLoaded()); // shown, so used up
		assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", AIO.getFullAdID());
		assertEquals("YOUR_BANNER_AD_UNIT_ID", AIO.getSmallAdID());

		controller.windowFocusChanged(true);
		// With focus, one 30-second wait matches adTime, so exactly one reload is expected and the
		// count goes from 1 to 2.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(2, loadedCount());
		controller.windowFocusChanged(false);
		// Without focus, another 30 seconds must bring no further load.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(2, loadedCount());

		// The stub AdView is a bare view, so a fresh one is enough to test visibility.
		AIO.adView = new AdView(controller.get());
		AIO.hideAd();
		assertEquals(View.INVISIBLE, AIO.adView.getVisibility());
		AIO.showAd();
		assertEquals(View.VISIBLE, AIO.adView.getVisibility());
	}

	private static long loadedCount() {
		// Only messages exactly equal to "add loaded" count, and ShadowLog keeps earlier entries.
		return ShadowLog.getLogsForTag("ads").stream().filter(log -> log.msg.equals("add loaded")).count();
	}
}
