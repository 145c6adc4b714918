/*
 * Runs as a plain main program: JUnitCore runs the single start test under the Robolectric runner,
 * its failure traces go to stderr, and the exit status reports the outcome. The test looks up the
 * launch intent from the package manager, builds that activity through its full setup, pumps the
 * main looper for about a second, then draws the decor view into a bitmap and writes it out as
 * PNG.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. It starts the app as Android does, under Robolectric,
 * with the activity that the manifest names for MAIN/LAUNCHER, and saves what the screen shows as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);

		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}

		// The non-zero exit status lets a shell script see that the start failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// This is null when the manifest names no launcher activity, and the next line then throws
		// a NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

		// The thumbnails decode in the background and land through the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View root = activity.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException if the decor view has not been laid out and
		// still has a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));

		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Started " + screen.getName() + "; its screen is in target/screen.png");
	}
}
