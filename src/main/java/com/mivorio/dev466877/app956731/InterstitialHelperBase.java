/*
 * Base for interstitial ad helpers. It runs one queued action before, after or instead of an ad,
 * depending on the AdState the subclass reports from getState. runAfterInterstitial stores the
 * action. Subclasses report the ad's end through onAdClosed or onAdFailed, which run the action
 * only in the states that wait for that event, and each of those paths tells AdHelper the
 * interstitial finished. Also holds a receiver and static fields that record the last audio item
 * when playback pauses while audioPending is set.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
	boolean enabled = true;
	
	protected abstract int getState();
	protected abstract boolean isReady();

	public String getDeveloperKey() {
		return "developer_forgot_about_this_one";
	}

	protected abstract boolean showInterstitial(final Activity activity);

	protected abstract void load();
	protected abstract boolean isLoaded();

	private Runnable pendingAction;
	
	/**
	 * Returns canShow(). The action runs here for BEFORE_SHOW, for AFTER_SHOW, or when no ad can
	 * show; otherwise it waits for onAdClosed or onAdFailed.
	 */
	public final boolean runAfterInterstitial(Runnable runnable) {
		pendingAction = runnable;

		if (getState() == AdState.BEFORE_SHOW) {
			runPendingAction();
			AdHelper.onInterstitialFinished();
		}

		final boolean adShown = canShow();

		if (!adShown || getState() == AdState.AFTER_SHOW) {
			// Not shown, or the action does not wait for the ad
			runPendingAction();
			AdHelper.onInterstitialFinished();
		}

		return adShown;
	}

	/**
	 * Clears the action after running it, so it runs at most once even when several paths call
	 * this.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected abstract boolean canShow();

	protected final void onAdClosed() {
		if (getState() == AdState.ON_CLOSE ||
			getState() == AdState.ON_CLOSE_OR_FAILURE) {
			runPendingAction();
		}

		AdHelper.onInterstitialFinished();
	}

	protected final void onAdFailed() {
		if (getState() == AdState.ON_CLOSE_OR_FAILURE) {
			runPendingAction();
		}

		AdHelper.onInterstitialFinished();
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "".equals(intent.getAction())) {
				String state = intent.getStringExtra("");

				switch (AudioPlayer.PlaybackState.valueOf(state)) {
				case Paused:
					if (audioPending) {
						lastAudioItem = intent.getParcelableExtra("");
						audioPending = false;
					}

					break;
					default:
						break;
				}
			}
		}
	}

	static LocalBroadcastManager broadcastManager;
	static Context appContext;
	static boolean audioPending;
	static AudioItem lastAudioItem;
	static AudioServiceReceiver audioReceiver;
}
