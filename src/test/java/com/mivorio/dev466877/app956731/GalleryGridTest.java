/*
 * Robolectric tests of the photo grid screen. They cover startup title and layout, thumbnail
 * decoding through ImageCache and ImageLoadTask, tap and long-press actions, and sharing through
 * the asset provider. They also cover the wallpaper path with its storage permission, rationale
 * dialog and fallbacks. Each test gets a fresh screen through setup(). The static helpers drive
 * dialogs and the looper through Robolectric shadows, and AppServicesTest reuses asset.
 */
package com.mivorio.dev466877.app956731;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
	/**
	 * The permission the wallpaper save needs; each test either grants it or leaves it ungranted.
	 */
	static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<Gallery198744> controller;
	private Gallery198744 grid;

	@Before
	public void startGrid() {
		// setup() runs create, start and resume and makes the screen visible, so the grid is laid
		// out.
		controller = Robolectric.buildActivity(Gallery198744.class).setup();
		grid = controller.get();
	}

	/** Lets background decodes finish and their results land on the main thread. */
	static void settle() throws InterruptedException {
		// Fifty rounds of a 20 ms sleep and a main-looper idle give background decodes about a
		// second, and each idle delivers the results that are ready.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads an asset's bytes straight from the asset manager, as the expected value for provider
	 * and file checks.
	 */
	static byte[] asset(String path) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			return in.readAllBytes();
		}
	}

	/**
	 * Reads through the content resolver, so a content URI goes through its provider.
	 */
	static byte[] read(Uri uri) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	static File wallpaperDir() {
		// The folder under the public Pictures directory where the wallpaper tests look for saved
		// copies.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Рози)");
	}

	/** Long-presses the view and returns the context menu that shows, with its title first. */
	static List<String> longPress(View view) {
		assertTrue(view.performLongClick());
		// The context menu shows as an alert dialog; the latest one is taken.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> entries = new ArrayList<String>();
		// The title goes first, so menu items start at index 1 in the returned list.
		entries.add(String.valueOf(shadowOf(menu).getTitle()));
		ListAdapter items = menu.getListView().getAdapter();

		for (int i = 0; i < items.getCount(); i++) {
			entries.add(((MenuItem) items.getItem(i)).getTitle().toString());
		}

		return entries;
	}

	/** Long-presses the view and picks the context menu's entry with that title. */
	static void pick(View view, String title) {
		List<String> entries = longPress(view);
		// One is subtracted for the title at index 0; a title that is not in the menu gives -2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entries.indexOf(title) - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses OK on the storage rationale dialog that shows. */
	static void acceptRationale() {
		// The rationale is a support-library dialog, so it comes from the general dialog shadow
		// and is cast.
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View tile(int position) {
		// getChildAt indexes laid-out children, so it matches the adapter position only while the
		// grid is unscrolled.
		return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
	}

	@Test
	public void startShowsSquareThumbnailsFromAssetsThroughTheCache() throws Exception {
		assertEquals("Gallery", grid.getSupportActionBar().getTitle());
		// MivorioActivity shows Up only for a reachable parent that is another screen; the grid
		// must get none.
		assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		RecyclerView recycler = grid.findViewById(R.id.recycler);
		String[] thumbs = grid.getResources().getStringArray(R.array.Gallery198744_photo_index_files);
		assertTrue(recycler instanceof DetachingRecyclerView);
		assertEquals(thumbs.length, recycler.getAdapter().getItemCount());
		assertEquals(1, recycler.getItemDecorationCount());

		// 320x470: a third of the smaller side is 106, 320/106 leaves a remainder, so 4 columns of 80.
		assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		ImageView thumbnail = tile(0).findViewById(R.id.thumbnail);
		assertEquals(80, thumbnail.getLayoutParams().width);
		assertEquals(80, thumbnail.getLayoutParams().height);

		settle();
		String path = "Gallery198744/gallery_0/" + thumbs[0];
		assertNotNull(thumbnail.getDrawable());
		// After settling, the view shows the very drawable the cache holds under the asset's path.
		assertEquals(ImageCache.getInstance(app).get(path), thumbnail.getDrawable());

		// A second bind finds the asset in the cache and keeps no tag.
		recycler.getAdapter().onBindViewHolder(recycler.getChildViewHolder(tile(0)), 0);
		assertNull(thumbnail.getTag());
		// The banner area must hold exactly one view after startup.
		assertEquals(1, ((LinearLayout) grid.findViewById(R.id.contentAdLayout)).getChildCount());
	}

	@Test
	public void decodeLandsOnlyWhileTheViewStillWaitsForThatAsset() throws Exception {
		String path = "Gallery198744/gallery_0/green.png";
		ImageCache cache = ImageCache.getInstance(app);
		// Everything is evicted so both lookups miss and start their tasks.
		cache.evictAll();
		ImageView waiting = new ImageView(app);
		ImageView movedOn = new ImageView(app);
		waiting.setTag(path);
		// movedOn's tag names a different asset than its task loads, as a reused view's would.
		movedOn.setTag("Gallery198744/gallery_0/blue.png");

		assertNull(cache.get(path, new ImageLoadTask(waiting, path)));
		// Both calls return null on the miss while the decodes run in the background.
		assertNull(cache.get("Gallery198744/gallery_0/red.png", new ImageLoadTask(movedOn, "Gallery198744/gallery_0/red.png")));
		settle();

		assertEquals(cache.get(path), waiting.getDrawable());
		// Only the view still tagged with its asset gets the image; red is cached anyway, since
		// caching happens before the tag check.
		assertNull(movedOn.getDrawable());
	}

	@Test
	public void destroyingTheScreenDropsTheAdapter() {
		RecyclerView recycler = grid.findViewById(R.id.recycler);
		// Runs the rest of the lifecycle; the recycler must have dropped its adapter by the end.
		controller.pause().stop().destroy();
		assertNull(recycler.getAdapter());
	}

	@Test
	public void tapOpensTheViewerAtThatPosition() {
		// Taps the second tile; the started intent must target the viewer with index_position 1
		// and carry CLEAR_TOP.
		tile(1).performClick();
		Intent started = shadowOf(grid).getNextStartedActivity();
		assertEquals(Gallery198744_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index_position", -1));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void longPressOffersWallpaperAndShare() {
		// The menu lists its title, then the two actions in this order.
		assertEquals(Arrays.asList("Photo", "Set as wallpaper", "Share"), longPress(tile(0)));
	}

	@Test
	public void shareStreamsThePhotoThroughFileAssetProvider() throws Exception {
		// Tile 2 is the blue photo, as the expected stream URI shows.
		pick(tile(2), "Share");
		Intent chooser = shadowOf(grid).getNextStartedActivity();
		// The share goes through a chooser; the SEND intent is its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.mivorio.dev466877.app956731.provider.FileAssetProvider/Gallery198744/gallery_0/blue.png",
			stream.toString());
		// Reading the stream back through the resolver must give the asset's exact bytes.
		assertArrayEquals(asset("Gallery198744/gallery_0/blue.png"), read(stream));
	}

	@Test
	public void setAsWallpaperSavesNumberedCopiesAndOffersSetAs() throws Exception {
		// Granted up front, so the save runs without a permission request.
		shadowOf(app).grantPermissions(STORAGE);
		pick(tile(0), "Set as wallpaper");
		// A second save must not overwrite the first; the new copy takes a 1 after the base name.
		pick(tile(0), "Set as wallpaper");

		// The first copy keeps the tile's asset bytes unchanged.
		assertArrayEquals(asset("Gallery198744/gallery_0/red.png"), java.nio.file.Files.readAllBytes(new File(wallpaperDir(), "wallpaper.png").toPath()));
		assertTrue(new File(wallpaperDir(), "wallpaper1.png").exists());
		// The chooser's EXTRA_INTENT must be ATTACH_DATA on a content URI.
		Intent attach = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("content", attach.getData().getScheme());
	}

	@Test
	public void wallpaperAsksForStorageAndGoesOnWhenGranted() {
		pick(tile(0), "Set as wallpaper");
		// Without the permission, the screen requests it with code 2 and saves nothing yet.
		assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
		assertFalse(new File(wallpaperDir(), "wallpaper.png").exists());

		shadowOf(app).grantPermissions(STORAGE);
		// A granted result for code 2 must resume the save.
		grid.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(new File(wallpaperDir(), "wallpaper.png").exists());
	}

	@Test
	public void refusedBeforeExplainsFirstAndRequestsOnOk() {
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		pick(tile(0), "Set as wallpaper");
		// With a rationale due, nothing is requested until the dialog is accepted.
		assertNull(shadowOf(grid).getLastRequestedPermission());

		acceptRationale();
		assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoSetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() {
		shadowOf(app).grantPermissions(STORAGE);
		// checkActivities(true) makes Robolectric fail any start that nothing resolves, so no
		// set-as app can be reached.
		shadowOf(app).checkActivities(true);
		pick(tile(0), "Set as wallpaper");
		// Nothing may be started; the system wallpaper bitmap must be set directly instead.
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Two change broadcasts, delivered by idling, must still yield a single success toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoSetAsAppThePickerOpensWhereOneExists() {
		shadowOf(app).grantPermissions(STORAGE);
		shadowOf(app).checkActivities(true);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new android.content.pm.ActivityInfo();
		picker.activityInfo.packageName = "picker";
		picker.activityInfo.name = "Picker";
		// Registering a resolver for ACTION_SET_WALLPAPER gives hasWallpaperPicker a match, so the
		// screen is expected to open the picker.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);

		pick(tile(0), "Set as wallpaper");
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
	}
}
