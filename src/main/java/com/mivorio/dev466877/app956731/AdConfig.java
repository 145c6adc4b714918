/*
 * Holds the placement enum that AdHelper.loadBannerAd takes; it has one value.
 */
package com.mivorio.dev466877.app956731;

/**
 * Where the app shows ads.
 */
final class AdConfig {
	enum Placement {
		CONTENT
	}

	private AdConfig() {
	}
}
