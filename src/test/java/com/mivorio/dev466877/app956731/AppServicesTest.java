/*
 * Robolectric tests of the app-wide services: the asset provider read through the content
 * resolver, the manifest's Glide module, the interstitial queueing rules, the audio receiver's
 * pending flag and the delayed banner. The scripted helper installs itself into AdHelper, so the
 * loads AdHelper asks for are counted on it. One Action is shared across the helpers in a test, so
 * its run count adds up.
 */
package com.mivorio.dev466877.app956731;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import adservice.AdService;

import static com.mivorio.dev466877.app956731.GalleryGridTest.asset;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
	/**
	 * Base content URI of the provider; an asset path appended to it names the asset to serve.
	 */
	private static final String ASSETS = "content://com.mivorio.dev466877.app956731.provider.FileAssetProvider/";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * Reads the descriptor's stream to the end and closes it, so whole byte arrays can be
	 * compared.
	 */
	private static byte[] bytes(AssetFileDescriptor descriptor) throws Exception {
		try (InputStream in = descriptor.createInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void fileAssetProviderServesBytesNameSizeAndType() throws Exception {
		Uri uri = Uri.parse(ASSETS + "Gallery198744/gallery_0/red.png");
		byte[] photo = asset("Gallery198744/gallery_0/red.png");
		// Both the plain and the typed open must yield exactly the asset's bytes.
		assertArrayEquals(photo, bytes(resolver.openAssetFileDescriptor(uri, "r")));
		assertArrayEquals(photo, bytes(resolver.openTypedAssetFileDescriptor(uri, "image/*", null)));
		assertEquals("image/jpeg", resolver.getType(uri));

		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			// The single row must name the last path segment and give the asset's byte length as
			// its size.
			assertEquals("red.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
			assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
		}
	}

	@Test
	public void fileAssetProviderRefusesAMissingAsset() {
		Uri uri = Uri.parse(ASSETS + "Gallery198744/gallery_0/none.png");

		try {
			resolver.openAssetFileDescriptor(uri, "r");
			// Reached only when no exception was thrown; a missing asset must fail the open.
			fail();
		} catch (FileNotFoundException e) {
			// The message is the app's unable_to_open_file string formatted with the URI.
			assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
		}

		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			// A query for a missing asset still returns a cursor, but one with no size column.
			assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
		}
	}

	@Test
	public void glideTakesTheModuleFromTheManifestAndDecodesAsArgb8888() throws Exception {
		// ManifestParser reads the GlideModule entries declared in the manifest; exactly one, the
		// app's GlideConfiguration, is expected.
		List<GlideModule> modules = new ManifestParser(app).parse();
		assertEquals(1, modules.size());
		assertTrue(modules.get(0) instanceof GlideConfiguration);

		// getDecodeFormat is not public, so reflection reads the format of the Glide instance
		// built from that module.
		Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		decodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
	}

	/** An interstitial helper whose state and fill the test sets; it counts the loads AdHelper asks for. */
	static final class ScriptedInterstitial extends InterstitialHelperBase {
		int state;
		boolean fill;
		int loads;

		ScriptedInterstitial(int state, boolean fill) {
			this.state = state;
			this.fill = fill;
			// From here on, AdHelper.onInterstitialFinished calls this helper's load, and loads
			// counts each call.
			AdHelper.interstitialHelper = this;
		}

		@Override protected int getState() { return state; }
		@Override protected boolean isReady() { return true; }
		@Override protected boolean showInterstitial(Activity activity) { return fill; }
		@Override protected void load() { loads++; }
		@Override protected boolean isLoaded() { return fill; }
		/**
		 * fill drives isLoaded, canShow and the show result alike, so false means no ad at all.
		 */
		@Override protected boolean canShow() { return fill; }
	}

	/**
	 * Counts runs so a test can tell a skipped run, a single run and a repeated run apart.
	 */
	private static final class Action implements Runnable {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	@Test
	public void queuedActionRunsBeforeOrAfterTheAdAsTheStateSays() {
		Action action = new Action();
		ScriptedInterstitial before = new ScriptedInterstitial(AdState.BEFORE_SHOW, true);
		// BEFORE_SHOW reports a show and runs the action at once; the close later loads the next
		// ad without a second run, and two loads are expected by then.
		assertTrue(before.runAfterInterstitial(action));
		assertEquals(1, action.runs);
		before.onAdClosed();
		assertEquals(1, action.runs);
		assertEquals(2, before.loads);

		ScriptedInterstitial after = new ScriptedInterstitial(AdState.AFTER_SHOW, true);
		// AFTER_SHOW also runs at once; the count reaches 2 because the action is shared.
		assertTrue(after.runAfterInterstitial(action));
		assertEquals(2, action.runs);
		assertEquals(1, after.loads);

		// No fill: even an action that waits for the close runs at once.
		ScriptedInterstitial unfilled = new ScriptedInterstitial(AdState.ON_CLOSE, false);
		assertFalse(unfilled.runAfterInterstitial(action));
		assertEquals(3, action.runs);
		assertEquals(1, unfilled.loads);
	}

	@Test
	public void queuedActionWaitsForTheCloseOrTheFailureAndRunsOnce() {
		Action action = new Action();
		ScriptedInterstitial onClose = new ScriptedInterstitial(AdState.ON_CLOSE, true);
		assertTrue(onClose.runAfterInterstitial(action));
		assertEquals(0, action.runs);
		// ON_CLOSE ignores a failure: the action keeps waiting.
		onClose.onAdFailed();
		assertEquals(0, action.runs);
		onClose.onAdClosed();
		// A second close does not run the action again; this helper is expected to have made three
		// loads in all.
		onClose.onAdClosed();
		assertEquals(1, action.runs);
		assertEquals(3, onClose.loads);

		ScriptedInterstitial onFailure = new ScriptedInterstitial(AdState.ON_CLOSE_OR_FAILURE, true);
		onFailure.runAfterInterstitial(action);
		assertEquals(1, action.runs);
		// ON_CLOSE_OR_FAILURE takes the failure as its cue; the close that follows does not run
		// the action again.
		onFailure.onAdFailed();
		onFailure.onAdClosed();
		assertEquals(2, action.runs);
		assertEquals(2, onFailure.loads);
	}

	@Test
	public void audioReceiverTakesAPausedBroadcastOnlyWhileAudioIsPending() {
		AudioItem earlier = new AudioItem();
		// Seeds a known item so an ignored broadcast shows up as an unchanged identity.
		InterstitialHelperBase.lastAudioItem = earlier;
		Intent paused = new Intent("").putExtra("", AudioPlayer.PlaybackState.Paused.name());

		InterstitialHelperBase.audioPending = false;
		// sendBroadcastSync delivers before returning, so the asserts see the receiver's result;
		// the manager and receiver come from MivorioApplication.onCreate.
		InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
		// With nothing pending, the receiver leaves the item alone.
		assertSame(earlier, InterstitialHelperBase.lastAudioItem);

		InterstitialHelperBase.audioPending = true;
		InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
		// While audio is pending, the paused broadcast clears the flag.
		assertFalse(InterstitialHelperBase.audioPending);
		// The state and the item share one hidden extra name, so the item recorded is what that name holds.
		assertSame(paused.getParcelableExtra(""), InterstitialHelperBase.lastAudioItem);
	}

	@Test
	public void screenThatAskedBeforeTheAdsWereReadyGetsItsBannerOnceTheyAre() throws Exception {
		// Clearing the service's private ready flag by reflection makes it report not ready, so a
		// banner request has to wait.
		Field ready = AdService.class.getDeclaredField("ready");
		ready.setAccessible(true);
		ready.setBoolean(null, false);
		// init replaces the helper AdHelper held and gives the service the callback that drains
		// the waiting screens.
		AdHelper.init(app);

		ActivityController<Gallery198744> controller = Robolectric.buildActivity(Gallery198744.class).create();
		LinearLayout banner = controller.get().findViewById(R.id.contentAdLayout);
		assertEquals(0, banner.getChildCount());

		// Idling the main looper runs what the service posted; the screen is expected to end up
		// with its banner.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, banner.getChildCount());
	}
}
