/*
 * Test-only stand-in for an SDK 36 class. Robolectric 4.18.1's WallpaperManager shadow names it, and
 * SDK 35's android-all lacks it, so without it WallpaperManager cannot load under Robolectric here
 * (a Gradle build has it from its SDK 36 android.jar). Nothing calls it at SDK 35.
 */
package android.app.wallpaper;

/**
 * An empty final class: only its name has to resolve, so it needs no members.
 */
public final class WallpaperDescription {
}
