/*
 * Keeps a static list of screens waiting for the ad service, plus the current interstitial helper.
 * init must run before any banner or interstitial call, since it creates the helper. The service's
 * ready callback drains the waiting list. loadBannerAd either fills the layout or joins that list.
 */
package com.mivorio.dev466877.app956731;

import android.content.Context;
import android.widget.LinearLayout;

import adservice.AdService;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the ad service, fills the screens' banner areas and keeps the next interstitial loaded.
 * A screen that asks for its banner before the service is ready is told through
 * onDelayedAdLoad() once it is.
 */
final class AdHelper {
	private static final List<MivorioActivity> waitingScreens = new ArrayList<MivorioActivity>();
	/**
	 * Left assignable; the tests' scripted helper installs itself here so onInterstitialFinished
	 * loads it.
	 */
	static InterstitialHelperBase interstitialHelper;

	private AdHelper() {
	}

	static void init(Context context) {
		interstitialHelper = new InterstitialHelper();
		interstitialHelper.load();
		AdService.initialize(context, new Runnable() {
			@Override
			public void run() {
				// Copied and cleared before notifying, so a screen that asks again from
				// onDelayedAdLoad changes a fresh list, not the one being looped over.
				List<MivorioActivity> screens = new ArrayList<MivorioActivity>(waitingScreens);
				waitingScreens.clear();

				for (MivorioActivity screen : screens) {
					screen.onDelayedAdLoad();
				}
			}
		});
	}

	static void loadBannerAd(MivorioActivity activity, LinearLayout layout, AdConfig.Placement placement) {
		if (!AdService.isReady()) {
			// A screen that asks twice before readiness is listed twice and told twice.
			waitingScreens.add(activity);
			return;
		}

		// Earlier views are cleared first, so repeat calls leave one banner, as the grid test's
		// single child shows.
		layout.removeAllViews();
		layout.addView(AdService.newBanner(activity));
	}

	static InterstitialHelperBase getInterstitialHelper() {
		return interstitialHelper;
	}

	/**
	 * Called whenever an interstitial has had its turn; loads the next one.
	 */
	static void onInterstitialFinished() {
		interstitialHelper.load();
	}
}
