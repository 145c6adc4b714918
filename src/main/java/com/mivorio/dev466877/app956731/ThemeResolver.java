/*
 * Returns the theme resource id from a screen's manifest entry, or the application theme if the
 * component is not found.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the theme that the manifest gives a screen, or the application's theme.
 */
final class ThemeResolver {
	private ThemeResolver() {
	}

	static int resolve(Context context) {
		try {
			// The context must be an Activity, or the cast throws; getThemeResource already falls
			// back to the application theme.
			return context.getPackageManager()
				.getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return context.getApplicationInfo().theme;
		}
	}
}
