/*
 * Adapts the ad service's interstitial to the base class. Show, load and isLoaded go to one
 * interstitial instance, readiness comes from the service, and getState always reports
 * ON_CLOSE_OR_FAILURE.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;

import adservice.AdService;

/**
 * The program's interstitial helper over the ad service's interstitial. A queued action waits for
 * the ad to close or fail where one shows.
 */
final class InterstitialHelper extends InterstitialHelperBase {
	private final AdService.Interstitial interstitial = new AdService.Interstitial();

	@Override
	protected int getState() {
		return AdState.ON_CLOSE_OR_FAILURE;
	}

	@Override
	protected boolean isReady() {
		return AdService.isReady();
	}

	@Override
	protected boolean showInterstitial(Activity activity) {
		return interstitial.show(activity);
	}

	@Override
	protected void load() {
		interstitial.load();
	}

	@Override
	protected boolean isLoaded() {
		return interstitial.isLoaded();
	}

	@Override
	protected boolean canShow() {
		// All three must hold: the base's enabled flag, a ready service and a loaded ad.
		return enabled && isReady() && isLoaded();
	}
}
