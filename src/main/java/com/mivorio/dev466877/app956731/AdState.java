package com.mivorio.dev466877.app956731;

/**
 * When a queued action runs relative to the interstitial, as InterstitialHelperBase.getState()
 * reports it.
 */
final class AdState {
	/**
	 * Per the tests, the two show values run the action at once, ON_CLOSE waits for a close, and
	 * the last also takes a failure.
	 */
	static final int BEFORE_SHOW = 0;
	static final int AFTER_SHOW = 1;
	static final int ON_CLOSE = 2;
	static final int ON_CLOSE_OR_FAILURE = 3;

	private AdState() {
	}
}
