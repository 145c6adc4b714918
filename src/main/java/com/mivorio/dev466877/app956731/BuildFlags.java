/*
 * Reads two flags through the application context, which MivorioApplication.onCreate stores;
 * before that, getAppContext returns null.
 */
package com.mivorio.dev466877.app956731;

import android.app.WallpaperManager;
import android.content.pm.ApplicationInfo;

/**
 * What this build and this device allow.
 */
final class BuildFlags {
	private BuildFlags() {
	}

	/**
	 * A build that is not debuggable is a release build.
	 */
	static boolean isRelease() {
		return (MivorioApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	static boolean isWallpaperUnsupported() {
		// True when WallpaperManager reports that this device does not support wallpapers.
		return !WallpaperManager.getInstance(MivorioApplication.getAppContext()).isWallpaperSupported();
	}
}
