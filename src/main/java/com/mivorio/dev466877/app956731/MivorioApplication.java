/*
 * onCreate stores the application context in a static. It then fills InterstitialHelperBase's
 * statics with the context, the local broadcast manager and an audio receiver, and registers that
 * receiver. Only after that does it call AdHelper.init.
 */
package com.mivorio.dev466877.app956731;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Keeps the application context for classes that have none of their own, fills the statics of
 * InterstitialHelperBase with its audio receiver registered, and starts the ads.
 */
public class MivorioApplication extends Application {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		// Set before AdHelper.init below, so the helper it creates finds them set.
		InterstitialHelperBase.appContext = appContext;
		InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(appContext);
		InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
		// The receiver's own action, as AudioServiceReceiver checks it.
		InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver,
			new IntentFilter(""));

		// Ads start last, once every static above is in place.
		AdHelper.init(appContext);
	}
}
