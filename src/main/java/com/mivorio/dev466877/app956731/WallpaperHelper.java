/*
 * Asks the package manager, through the application context, whether any activity takes a set-as
 * image or the wallpaper picker intent; it can also start the picker.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;
import android.content.Intent;

/**
 * Which wallpaper apps the device has.
 */
final class WallpaperHelper {
	private WallpaperHelper() {
	}

	/**
	 * Whether an app takes an image through ATTACH_DATA ("set as").
	 */
	static boolean supportsSetAs() {
		return canHandle(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	static boolean hasWallpaperPicker() {
		return canHandle(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	static void openWallpaperPicker(Activity activity) {
		// If nothing resolves the intent, startActivity throws, so hasWallpaperPicker should be
		// checked first.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static boolean canHandle(Intent intent) {
		// A single match is enough.
		return !MivorioApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
