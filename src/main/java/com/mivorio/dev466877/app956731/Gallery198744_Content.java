/*
 * Pages through photos stored as app assets under Gallery198744/gallery_0/, and lets the user
 * toggle captions, share the current photo or set it as wallpaper from the options or context
 * menu. The pager adapter builds one viewer fragment per entry of the photo-file string array and
 * keeps a weak reference per position, so a caption toggle can reach pages that are still alive.
 * Caption visibility is one activity flag, saved as "CaptionState" across recreation and handed to
 * each new fragment. Setting a wallpaper first checks storage write permission, then either copies
 * the asset into the public Pictures folder and offers a "set as" chooser, or streams the asset
 * straight to WallpaperManager.
 */
package com.mivorio.dev466877.app956731;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail screen that pages through photos listed in the Gallery198744 string arrays, one
 * PhotoViewerFragment per page. The onPageScrolled and onPageSelected overrides keep caption visibility in
 * step while paging.
 */
public class Gallery198744_Content extends MivorioActivity
	implements ViewPager.OnPageChangeListener
{
	/**
	 * When true, onCreate opens on the page named by the "index_position" intent extra.
	 */
	private boolean openAtIndexPosition = true;
	/**
	 * Gates the wallpaper menu items and both wallpaper paths; false when BuildFlags reports
	 * wallpaper as unsupported.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/**
	 * Raised only just before a direct WallpaperManager.setStream call, and cleared by the
	 * receiver or on failure. The success toast therefore follows this screen's direct sets, not
	 * changes made through the "set as" chooser.
	 */
	private boolean wallpaperPending = false;

	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps pager position to its fragment. The references are weak so the map does not keep
		 * alive fragments the state adapter has destroyed. Entries are cleared but never removed,
		 * so a lookup can return a reference whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragments;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new HashMap<Integer, WeakReference<Fragment>>();
		}

		/**
		 * The title and caption arrays are indexed by the same position, so getItem needs them to
		 * be at least as long as this file array.
		 */
		public final int getCount() {
			return getResources().getStringArray(R.array.Gallery198744_photo_files).length;
		}

		/**
		 * The superclass returns the fragment the manager still holds for this position, or calls
		 * getItem to make one. Either way, a fresh weak reference replaces the old one.
		 * updateFragment also calls this to fetch a live page.
		 */
		public final Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);

			if (item != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) item;
				WeakReference<Fragment> reference = fragments.get(position);

				if (reference != null) {
					reference.clear();
				}

				fragments.put(position, new WeakReference<Fragment>(f));
			}

			return item;
		}

		/**
		 * Only clears the reference and leaves the key in the map; the captions loop in
		 * onOptionsItemSelected skips such entries.
		 */
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> reference = fragments.get(position);

			if (reference != null) {
				reference.clear();
			}
		}

		/**
		 * Uses the same asset prefix as getAssetPath. The current captionsVisible is passed at
		 * creation, so a page rebuilt after being destroyed matches the toggle. Returns null when
		 * resources are unavailable.
		 */
		public final Fragment getItem(int position) {			
			final Resources resources = getResources();
			
			if (resources != null) {
				final String[] photoFiles = resources.getStringArray(R.array.Gallery198744_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery198744_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery198744_photo_captions);
				
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {					
					return PhotoViewerFragment.newInstance(
						"Gallery198744/gallery_0/" + photoFiles[position], 
						photoTitles[position],
						photoCaptions[position],
						captionsVisible,
						imageCache);
				}
			}			
			
			return null;
		}
	}

	PhotoViewPager viewPager;
	PhotoPagerAdapter adapter;

	private int permissionRequest;

	/**
	 * Overwritten in onCreate and onRestoreInstanceState; this initializer only covers the time
	 * before those run.
	 */
	private boolean captionsVisible = captionsEnabled;

	/**
	 * Set in onCreate before the adapter is attached, then shared by every fragment that getItem
	 * creates.
	 */
	private ImageCache imageCache = null;

	private Uri savePhotoToGallery(int position, boolean forWallpaper) {
		String assetPath = getAssetPath(position);
		File file = null;
		Uri uri = null;

		if (assetPath != "") {
			uri = Uri.parse(assetPath);

			if (uri != null) {
				String name;
				String fileName = uri.getLastPathSegment();
				String extension;

				// The extension keeps its dot: "photo.jpg" gives ".jpg".
				int lastex = fileName.lastIndexOf(".");
				extension = fileName.substring(lastex);

				if (forWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						name = "wallpaper";
						extension = ".jpg";
					}
					else {
						lastex = fileName.lastIndexOf(".");
						extension = fileName.substring(lastex);
						name = "wallpaper";
					}
				}
				else if (fileName == null || "".equals(fileName)) {
					name = "image";
					extension = ".jpg";
				}
				else {
					name = fileName;
				}

				String path = "";
				File directory;

				// getExternalStoragePublicDirectory exists from API 8; older releases build the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "Рози)");
				}
				else {
					directory = new File(Environment.getExternalStorageDirectory() +
						File.separator + "Pictures" + File.separator + "Рози)");
				}

				if (!directory.exists()) {
					directory.mkdirs();
				}

				path = directory.getAbsolutePath();

				if (path != null) {
					path = uniqueFileUri(path, name, extension);
				}

				if (path != null) {
					uri = Uri.parse(path);

					if (uri != null) {
						file = new File(uri.getPath());
					}
				}
				else {
					uri = null;
				}

				if (file != null) {
					try {
						AssetManager manager = getResources().getAssets();
						AssetFileDescriptor descriptor;
						// openFd works only for assets stored uncompressed in the APK; otherwise
						// it throws IOException and the catch below deletes the empty file.
						descriptor = manager.openFd(assetPath);
						copyAssetToFile(descriptor, file);
						// Asks the media scanner to index the new file so it shows up in the
						// MediaStore and in gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}
					catch (IOException e) {
						e.printStackTrace();
						// The caller then finds no file, rather than a partial copy.
						file.delete();
					}
				}

				return uri;
			}
		}

		return null;
	}

	/**
	 * Looks up the image row whose DATA column equals the file's absolute path and returns its
	 * content Uri; id 42, for example, gives EXTERNAL_CONTENT_URI/42. The scan that
	 * savePhotoToGallery requests runs asynchronously, so the row may not exist yet. In that case,
	 * a row holding only the path is inserted if the file exists. Returns null if there is neither
	 * a row nor a file.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String absoluteFilePath = file.getAbsolutePath();

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
			new String[] { absoluteFilePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}

		if (cursor != null) {
			cursor.close();
		}

		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, absoluteFilePath);
			final Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			return uri;
		}

		return null;
	}

	private static String uniqueFileUri(String dir, String name, String ext) {
		String fileName = name + ext;
		File file = new File(dir, fileName);
		int suffix = 0;

		while (file.exists()) {
			suffix++;
			fileName = name + suffix + ext;
			file = new File(dir, fileName);
		}

		return "file://" + dir + File.separator + fileName;
	}

	/**
	 * Static, so it is shared by all instances; in this class it is used only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker parentNavigator = new MivorioActivity.ThemeChecker();

	/**
	 * Sets the current page as wallpaper at once when WRITE_EXTERNAL_STORAGE is already granted.
	 * Otherwise it requests the permission, showing the rationale dialog first when the system
	 * says one is due. A grant continues in onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission() {
		// Used as the request code on the rationale path, so both request paths reach the same
		// result branch.
		permissionRequest = RC_PERMISSION_SET_WALLPAPER;

		final String[] permissions = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		int granted = ContextCompat.checkSelfPermission(this, permissions[0]);

		if (granted == PackageManager.PERMISSION_GRANTED) {
			setWallpaperImage(viewPager.getCurrentItem());
		}
		else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel shares this listener, so only the positive button leads to a
						// request.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery198744_Content.this, permissions, permissionRequest);
						}
					}
				});
			}
			else {
				ActivityCompat.requestPermissions(this, permissions, RC_PERMISSION_SET_WALLPAPER);
			}
		}
	}

	/**
	 * Positions outside the adapter's range are ignored, which lets onPageScrolled pass position +
	 * 1 on the last page. instantiateItem returns the live fragment, or creates one if the manager
	 * has none.
	 */
	private void updateFragment (final int position, final boolean visible, final boolean animate) {
		final int maxSize = adapter.getCount();

		if (position < 0 || position >= maxSize) {
			return;
		}

		PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(viewPager, position);

		if (f != null) {
			f.setCaptionsVisible(visible, animate);
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Errors are logged and rethrown, so
	 * savePhotoToGallery can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File file)
		throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];

			in = new BufferedInputStream(descriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));

			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				out.write(buffer, 0, count);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Both buttons use the same listener, which must check which one was pressed.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	/**
	 * Copies the asset into the app's private files folder under a name made of the current time
	 * in milliseconds plus the asset's extension, such as 123456789.jpg. It then exposes the copy
	 * through FileProvider with the authority package name + ".provider" and grants the receiving
	 * app read access. Any exception is swallowed and yields null.
	 */
	private Intent createShareIntent(int position) {
		Uri uri = null;
		File file = null;

		if (shareEnabled) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			sendIntent.setType("image/*");

			String assetPath = getAssetPath(position);

			if (assetPath != "") {
				int lastex = assetPath.lastIndexOf(".");
				String extension = assetPath.substring(lastex);
				// From here, "extension" holds the whole target file name.
				extension = System.currentTimeMillis() + extension;
				file = new File(getFilesDir(), extension);
				AssetManager manager = getAssets();

				try {
					InputStream in = manager.open(assetPath);
					byte[] buffer = new byte[1024];
					FileOutputStream out = new FileOutputStream(file);

					int read;

					while ((read = in.read(buffer, 0, buffer.length)) > 0) {
						out.write(buffer, 0, read);
					}

					out.close();
					in.close();

					uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

					return sendIntent;
				}
				catch (Exception e) {
				}
			}
		}

		return null;
	}

	/**
	 * Null when sharing is off or the copy failed; callers skip startActivity on null.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			final Intent intent = createShareIntent(position);

			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Returns an empty string for an out-of-range position or an empty array entry; every caller
	 * checks for that before using the path.
	 */
	private String getAssetPath(int position) {
		String assetPath = "";
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery198744_photo_files);

		if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			assetPath = "Gallery198744/gallery_0/" + photoFiles[position];
		}

		return assetPath;
	}

	/**
	 * On API 9 or later, or when WallpaperHelper reports "set as" support, this goes through
	 * openSetAsIntent. Otherwise it streams the asset to WallpaperManager, with wallpaperPending
	 * raised first so the change broadcast shows the success toast.
	 */
	private void setWallpaperImage(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
				WallpaperHelper.supportsSetAs()) {
				openSetAsIntent(position);
			}
			else {
				String assetPath = getAssetPath(position);

				if (assetPath != "") {
					InputStream in;

					try {
						wallpaperPending = true;
						in = getResources().getAssets().open(assetPath);
						WallpaperManager.getInstance(this).setStream(in);
						in.close();
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Saves a copy through savePhotoToGallery, where wallpaperEnabled is true here, so the copy is
	 * named "wallpaper". It then resolves a MediaStore content Uri for the copy and offers
	 * ACTION_ATTACH_DATA in a chooser. If no activity handles it, the fallback is
	 * WallpaperHelper's picker, or else the direct setStream path.
	 */
	private void openSetAsIntent(int position) {
		if (wallpaperEnabled) {
			String assetPath = getAssetPath(position);

			if (assetPath != "") {
				Uri photoUri = savePhotoToGallery(position, wallpaperEnabled);
				Uri wallpaperUri = findOrInsertMediaUri(this, new File(photoUri.getPath()));

				if (wallpaperUri != null) {
					Intent setWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
					setWallpaper.setDataAndType(wallpaperUri, "image/*");
					setWallpaper.putExtra("mimeType", "image/*");
					// Lets the chosen app read and write the content Uri it is handed.
					setWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(setWallpaper, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();

					try {
						startActivity(chooser);
					}
					catch (ActivityNotFoundException exception) {
						if (WallpaperHelper.hasWallpaperPicker()) {
							WallpaperHelper.openWallpaperPicker(this);
						}
						else {
							try {
								if (assetPath != "") {
									InputStream in;

									try {
										wallpaperPending = true;
										in = getResources().getAssets().open(assetPath);
										WallpaperManager.getInstance(this).setStream(in);
										in.close();
										getActivityTitleForAnalytics();
									}
									catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException e) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int position) {
	}

	/**
	 * Same value as permissionRequest, which is used as the request code on the rationale path.
	 */
	private static final int RC_PERMISSION_SET_WALLPAPER = 2;

	/**
	 * Both request paths use RC_PERMISSION_SET_WALLPAPER. An empty grantResults array, from an
	 * interrupted request, is treated as a denial and does nothing. Other codes go to the
	 * superclass.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case RC_PERMISSION_SET_WALLPAPER: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaperImage(viewPager.getCurrentItem());
			}
		}
		break;
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		break;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		updateFragment (position, captionsVisible, false);
		updateFragment (position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		updateFragment (position, captionsVisible, false);
	}

	/**
	 * Swaps the two Unpinned detail styles for their Pinned counterparts; any other style passes
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int id = super.getDetailOverridesResId();

		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}

		return id;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return Gallery198744_Content.parentNavigator.isTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.set_as_wallpaper:
			setWallpaperWithPermission();
			return true;
		case R.id.share:
			final Intent shareIntent = createShareChooser(viewPager.getCurrentItem());

			if (shareIntent != null) {
				startActivity(shareIntent);
			}

			return true;
		case R.id.captions:
			// The current page animates the change; other live fragments switch instantly.
			// Destroyed pages pick up captionsVisible from getItem when recreated.
			captionsVisible = !captionsVisible;
			int position = viewPager.getCurrentItem();

			updateFragment (position, captionsVisible, true);

			// Positions with no entry, or with a cleared or collected reference, are skipped.
			for (int i = 0; i < adapter.getCount(); i++) {
				WeakReference<Fragment> reference = adapter.fragments.get(i);
				PhotoViewerFragment f = reference != null ? (PhotoViewerFragment) reference.get() : null;

				if (i != position && f != null) {
					f.setCaptionsVisible(captionsVisible, false);
				}
			}

			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Switches on the group ids added in onCreateContextMenu: 1 for wallpaper and 3 for share.
	 * Group 2 is consumed without action, and any other group returns false so the superclass can
	 * handle it.
	 */
	private boolean handleContextMenu(MenuItem menuItem) {
		switch (menuItem.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
				setWallpaperWithPermission();
			}

			return true;
		case 3:
			if (shareEnabled) {
				final Intent intent = createShareChooser(viewPager.getCurrentItem());

				if (intent != null) {
					startActivity(intent);
				}
			}

			return true;
		case 2:
			return true;
		}

		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean isMenuHandled = false;
		int item = viewPager.getCurrentItem();

		if (item != -1) {
			isMenuHandled = handleContextMenu(menuItem);
		}

		if (isMenuHandled) {
			return true;
		}

		return super.onContextItemSelected(menuItem);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(getMainResId());
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	private int getMainResId() {
		return R.string.Gallery198744_activity_title;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Defaults to visible when the key is missing.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * captionsVisible and imageCache are set before setAdapter, because the adapter's getItem
	 * reads both when the pager builds its pages.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getMainResId());

		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsEnabled;
		}

		imageCache = ImageCache.getInstance(this);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = findViewById(R.id.pager);

		// Converts a 16 dp page gap to pixels; at density 2.0 that is 32 px.
		int pageMargin = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());

		this.viewPager.setPageMargin(pageMargin);
		this.viewPager.setAdapter(adapter);
		this.viewPager.setOnPageChangeListener(this);

		if (openAtIndexPosition) {
			Bundle extras = getIntent().getExtras();

			int index = -1;

			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}

			if (index != -1) {
				// Jumps without a smooth scroll; ViewPager clamps an index past the last page to
				// the last page.
				this.viewPager.setCurrentItem(index, false);
			}
		}

		AdHelper.loadBannerAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdHelper.loadBannerAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Stores the caption flag under "CaptionState", which onCreate and onRestoreInstanceState read
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	/**
	 * Removes the resource items for disabled features. The share item is added in code with
	 * R.id.share, so onOptionsItemSelected matches it, and it always shows as an action icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			MenuItem sharing = menu.add(0, R.id.share, 0, R.string.options_menu_share);

			if (sharing != null) {
				sharing.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				sharing.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Item ids are all 0; handleContextMenu tells the entries apart by group, 1 for wallpaper and
	 * 3 for share.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
