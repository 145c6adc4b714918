/*
 * Robolectric tests that start the photo viewer the way the grid does, with an "index_position"
 * extra, and then inspect its live pages through the adapter's fragment list, its toolbar menu and
 * the intents it starts. The helpers build on each other: open creates and sets up the activity,
 * page reaches a created fragment's view, captions reads one page's caption visibility, and menu
 * clicks an item and then drains the main looper so that posted work is done before any assertion.
 * Every test first clears FileProvider's cached roots, so that share URIs resolve against that
 * test's own files dir.
 */
package com.mivorio.dev466877.app956731;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static com.mivorio.dev466877.app956731.GalleryGridTest.STORAGE;
import static com.mivorio.dev466877.app956731.GalleryGridTest.acceptRationale;
import static com.mivorio.dev466877.app956731.GalleryGridTest.asset;
import static com.mivorio.dev466877.app956731.GalleryGridTest.longPress;
import static com.mivorio.dev466877.app956731.GalleryGridTest.pick;
import static com.mivorio.dev466877.app956731.GalleryGridTest.read;
import static com.mivorio.dev466877.app956731.GalleryGridTest.settle;
import static com.mivorio.dev466877.app956731.GalleryGridTest.wallpaperDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
	/**
	 * The application Robolectric sets up for the current test, whose files dir and package
	 * manager the tests change.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** FileProvider keeps each authority's roots for the process; every test here has its own files dir. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// The support FileProvider keeps its cache in this private static field; if the field is
		// renamed, getDeclaredField throws NoSuchFieldException and every test fails in setup.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Starts the viewer as the grid does for a tap on the given position. */
	private ActivityController<Gallery198744_Content> open(int position) {
		// The key must match the one the viewer reads; a launch with no extra opens page 0, as the
		// first test checks.
		Intent intent = new Intent(app, Gallery198744_Content.class).putExtra("index_position", position);
		return Robolectric.buildActivity(Gallery198744_Content.class, intent).setup();
	}

	private static View page(Gallery198744_Content viewer, int position) {
		// This only works for pages the pager has already created; the caption test first moves to
		// page 2 so that its fragment exists before reading it.
		Fragment page = viewer.adapter.fragments.get(position).get();
		return page.getView();
	}

	private static int captions(Gallery198744_Content viewer, int position) {
		return page(viewer, position).findViewById(R.id.captions).getVisibility();
	}

	private static void menu(Gallery198744_Content viewer, int id) {
		shadowOf(viewer).clickMenuItem(id);
		// Idling runs whatever the click posted to the main thread, so the assertions after menu
		// see the finished result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensOnTheTappedPhotoWithItsTitleAndCaption() throws Exception {
		Gallery198744_Content viewer = open(2).get();
		settle();

		assertEquals(2, viewer.viewPager.getCurrentItem());
		assertEquals("Blue", ((TextView) page(viewer, 2).findViewById(R.id.photo_title)).getText().toString());
		assertEquals("A plain blue placeholder photo.",
			((TextView) page(viewer, 2).findViewById(R.id.photo_caption)).getText().toString());
		assertNotNull(((android.widget.ImageView) page(viewer, 2).findViewById(R.id.photo)).getDrawable());
		// The page margin is 16 dp in pixels, so a density of 2 would give a margin of 32.
		assertEquals(Math.round(16 * viewer.getResources().getDisplayMetrics().density), viewer.viewPager.getPageMargin());

		// Built with no intent at all, the viewer has no position extra and falls back to the
		// first page.
		Gallery198744_Content plain = Robolectric.buildActivity(Gallery198744_Content.class).setup().get();
		assertEquals(0, plain.viewPager.getCurrentItem());
	}

	@Test
	public void upGoesBackToTheGrid() {
		Gallery198744_Content viewer = open(1).get();
		assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		menu(viewer, android.R.id.home);
		// Up starts the grid by its class and finishes the viewer, rather than only popping back.
		Intent up = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Gallery198744.class.getName(), up.getComponent().getClassName());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void captionsHideOnEveryLivePageAndStayHiddenAcrossRecreation() {
		ActivityController<Gallery198744_Content> controller = open(0);
		Gallery198744_Content viewer = controller.get();
		Menu options = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
		assertNotNull(options.findItem(R.id.captions));
		assertNotNull(options.findItem(R.id.set_as_wallpaper));
		assertNotNull(options.findItem(R.id.share));

		menu(viewer, R.id.captions);
		// At position 0 both the current page and its created neighbour, page 1, are hidden by one
		// click.
		assertEquals(View.GONE, captions(viewer, 0));
		assertEquals(View.GONE, captions(viewer, 1));

		// Page 2 is made only now, and takes the hidden state.
		viewer.viewPager.setCurrentItem(2, false);
		assertEquals(View.GONE, captions(viewer, 2));

		// recreate saves and restores the activity; page 2 is now current, and it must come back
		// with captions still hidden.
		viewer = controller.recreate().get();
		// The idle lets the restored pager rebuild its fragments before page 2 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, captions(viewer, 2));

		menu(viewer, R.id.captions);
		assertEquals(View.VISIBLE, captions(viewer, 1));
		assertEquals(View.VISIBLE, captions(viewer, 2));
	}

	@Test
	public void pagingGivesPagesComingIntoViewTheCaptionState() {
		Gallery198744_Content viewer = open(0).get();
		menu(viewer, R.id.captions);
		PhotoViewerFragment next = (PhotoViewerFragment) viewer.adapter.fragments.get(1).get();

		// The next page is forced back to visible behind the activity's back, so the scroll
		// callback has to reapply the hidden state.
		next.setCaptionsVisible(true, false);
		// Position 0 with offset 0.5 means page 1 is half in view.
		viewer.onPageScrolled(0, 0.5f, 100);
		assertEquals(View.GONE, captions(viewer, 1));

		next.setCaptionsVisible(true, false);
		// Selecting page 1 must also reapply the hidden state, not only scrolling toward it.
		viewer.onPageSelected(1);
		assertEquals(View.GONE, captions(viewer, 1));
	}

	@Test
	public void shareSendsACopyInTheFilesDirWithAReadGrant() throws Exception {
		Gallery198744_Content viewer = open(1).get();
		menu(viewer, R.id.share);

		// The started intent wraps the real SEND intent under EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.mivorio.dev466877.app956731.provider", stream.getAuthority());
		String name = stream.getLastPathSegment();
		// The copy is named with digits only, such as 42.png, and it must also exist directly in
		// the files dir.
		assertTrue(name.matches("\\d+\\.png"));
		assertTrue(new File(app.getFilesDir(), name).exists());
		// Page 1 shares the bytes of gallery_0/green.png unchanged.
		assertArrayEquals(asset("Gallery198744/gallery_0/green.png"), read(stream));

		// With a plain file where the files dir was, the copy fails: nothing is shared and the screen stays.
		File files = app.getFilesDir();
		// The copy has to be deleted first because only an empty directory can be deleted; the &&
		// chain fails the assertion as soon as any step fails.
		assertTrue(new File(files, name).delete() && files.delete() && files.createNewFile());
		menu(viewer, R.id.share);
		// A null here means no activity was started after the failed copy.
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void photoContextMenuSharesAndSetsWallpaper() {
		Gallery198744_Content viewer = open(0).get();
		View photo = page(viewer, 0).findViewById(R.id.photo);
		// The long-press menu shows the "Photo" header, then its two items in this order.
		assertEquals(Arrays.asList("Photo", "Set as wallpaper", "Share"), longPress(photo));

		pick(photo, "Share");
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());

		// Storage is granted before the wallpaper item is picked, so the viewer goes straight to
		// writing the file without asking.
		shadowOf(app).grantPermissions(STORAGE);
		pick(photo, "Set as wallpaper");
		assertTrue(new File(wallpaperDir(), "wallpaper.png").exists());
		Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
	}

	@Test
	public void wallpaperOptionExplainsAsksAndGoesOnWhenGranted() {
		Gallery198744_Content viewer = open(2).get();
		// With a rationale due, the viewer explains first and only asks after the user accepts.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		menu(viewer, R.id.set_as_wallpaper);

		acceptRationale();
		// The permission request uses code 2, which the result call below has to repeat.
		assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(STORAGE);
		// The permission is granted before the result is delivered by hand, so any check the
		// viewer makes at that point also sees it as granted.
		viewer.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(new File(wallpaperDir(), "wallpaper.png").exists());
		Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
	}
}
