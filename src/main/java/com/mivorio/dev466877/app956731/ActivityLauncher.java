/*
 * Starts a screen through the current interstitial helper: the start is handed to the helper as
 * its queued action, and the ad is shown only when the helper reports one.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen through the interstitial rules: the start waits for the ad where one shows.
 */
final class ActivityLauncher {
	private ActivityLauncher() {
	}

	static void launch(final Activity activity, final Intent intent) {
		InterstitialHelperBase helper = AdHelper.getInterstitialHelper();
		boolean adShown = helper.runAfterInterstitial(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});

		// Shown only on true; on false the helper has already run the start, as the no-fill test
		// expects.
		if (adShown) {
			helper.showInterstitial(activity);
		}
	}
}
