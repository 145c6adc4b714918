/*
 * Shows a grid or list of photo thumbnails taken from app assets, and lets the user open a photo,
 * share it or set it as wallpaper. PhotoAdapter builds asset ids from a string array and fetches
 * thumbnails through ImageCache, while its view holders send taps to onPhotoClick and build the
 * long-press menu. Menu choices return to onContextItemSelected: the group id picks the action and
 * the item id carries the adapter position. A wallpaper request first passes a storage-permission
 * check, and pendingPosition carries the position across the asynchronous request. A receiver
 * registered in onCreate and unregistered in onDestroy shows a toast when a pending wallpaper
 * change is reported.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Displays an indexed list of photos within the gallery
 */
public class Gallery198744 extends MivorioActivity implements OnPhotoClickListener {

    /**
     * Both flags are static, so the view holders and the activity actions read the same values:
     * holders use them to decide whether to attach a context menu and which entries to add.
     * Wallpaper is on only when BuildFlags reports a non-release build.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isRelease();
    private static boolean shareEnabled = true;

    /**
     * The adapter is static, so it keeps no implicit reference to the activity; the context, the
     * square cell size and the click listener all come in through the constructor.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        /**
         * This index array sets the item count and the thumbnail asset ids, while the activity's
         * save, share and wallpaper paths read a separate files array by the same position.
         */
        int photoArrayResId = R.array.Gallery198744_photo_index_files;

        Resources resources;
        String[] photoFiles;

        private int thumbnailSize;
        private OnPhotoClickListener clickListener;

        /**
         * The string array is read once here, so getItemCount and binding work on a fixed
         * snapshot. The size is the square side in pixels computed in onCreate.
         */
        public PhotoAdapter(Context context, int size, OnPhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            thumbnailSize = size;
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // When the cache already holds the drawable, the tag is cleared right after it is set.
            // On a miss get returns null, the tag stays equal to the asset id and the view keeps
            // whatever drawable it had until the task passed to get supplies one.
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            if (photoHolder != null && photoHolder.thumbnail != null) {
                // For an entry "a.jpg" this gives "Gallery198744/gallery_0/a.jpg", which serves
                // both as the cache key and as the view tag.
                String assetId = "Gallery198744/gallery_0/" + photoFiles[position];
                final ImageLoadTask task = new
                        ImageLoadTask(photoHolder.thumbnail, assetId);
                photoHolder.thumbnail.setTag(assetId);
                BitmapDrawable img = imageCache.get(assetId, task);
                if (img != null) {
                    photoHolder.thumbnail.setImageDrawable(img);
                    //If image was in the cache then no need for placeholder
                    photoHolder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself. Every
            // holder gets the same square size and the same listener.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Each holder turns a tap into an onPhotoClick call and a long-press into a context menu
         * whose entries carry the adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private OnPhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int size, OnPhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);

                // The menu listener is attached only when at least one entry could be added, so
                // with both flags off a long-press opens no menu.
                if ((wallpaperEnabled || shareEnabled)) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is forced into a size-by-size square, which keeps the grid
                    // columns computed in onCreate square.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while the layout is
                    // changing. The value is passed on unchecked, and onPhotoClick only puts it
                    // into the intent.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id encodes the action: 1 for
                // wallpaper and 3 for share. onContextItemSelected decodes both and hands
                // NO_POSITION items to super.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    PhotoAdapter adapter;

    /**
     * Being an inner class, the receiver reads and clears the activity's wallpaperPending flag. It
     * shows the toast once per pending request, and it ignores wallpaper changes that arrive while
     * nothing is pending.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * A value of -1 means no theme has been resolved yet; onCreate resolves it only in that case.
     */
    int themeResId = -1;
    /**
     * Holds the menu position across the asynchronous permission request, so
     * onRequestPermissionsResult can resume with the same photo.
     */
    private int pendingPosition;
    private int pendingIndex = -1;
    /**
     * Request code used by the rationale dialog. It is set to 2, the only code that
     * onRequestPermissionsResult handles itself.
     */
    int permissionRequest;
    /**
     * Set to true just before a stream is handed to WallpaperManager, and cleared either on
     * failure or by the receiver.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * itemSize and spanCount stay 0 until onCreate finds the recycler and works them out from the
     * display size.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    private int layoutType = 1;  //0=List, 1=Grid
    /**
     * @param position Adapter index of asset to save
     * @return {@code Uri} of saved file
     */
    private Uri savePhotoToGallery(int position, boolean forWallpaper) {

        String assetPath = getPhotoAssetPath(position);
        Uri result = null;
        File file = null;

        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {

                // The last segment of "Gallery198744/gallery_0/a.jpg" is "a.jpg", and the
                // extension keeps its dot, giving ".jpg".
                String fileName = assetUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));

                // For wallpaper the base name is swapped for "wallpaper" and the extension is
                // kept, so "a.png" saves as "wallpaper.png", or "wallpaper1.png" if that name is
                // taken. Null or empty names fall back to ".jpg".
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";

                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File picturesDir;
                // From FROYO on the public pictures directory is used; older builds compose the
                // same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Рози)");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Рози)");
                }

                // The mkdirs result is not checked; if the folder is still missing, the copy below
                // throws and the catch deletes the file.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String directory = picturesDir.getAbsolutePath();
                String fileUri = null;

                if (directory != null) {
                    fileUri = uniqueFileUri(directory, fileName, extension);
                }
                if (fileUri != null) {
                    result = Uri.parse(fileUri);

                    if (result != null) {
                        file = new File(result.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK. An
                        // IOException is printed and a partial copy deleted; the Uri is still
                        // returned, and the caller then finds no file behind it.
                        copyAssetToFile(getResources().getAssets().openFd
                                (assetPath), file);
                        // Announce change to the system
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Looks up a MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content Uri; row id 42, for example, gives EXTERNAL_CONTENT_URI/42. With no
     * match it inserts a row holding only DATA, and it returns null when there is no match and no
     * file.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String absolutePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{absolutePath}, null);
        Uri uri = null;
        // Only the first matching row is used, and the cursor is closed whether or not a row was
        // found.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Images.Media._ID));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(imageId));
            }
            cursor.close();
        }

        if (uri == null) {
            // The exists check keeps a row from being inserted for a copy that failed and was
            // deleted.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);
                uri = resolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return uri;
    }

    private static String uniqueFileUri(String directoryPath, String fileName,
                                        String extension) {
        String result = "file://";
        String fileUri = fileName + extension;
        // Verify file does not already exists in gallery, append number to
        // file name until we find something unique.
        File actual = new File(directoryPath, fileUri);
        int i = 0;
        while (actual.exists()) {
            i++;
            fileUri = fileName + i + extension;
            actual = new File(directoryPath, fileUri);
        }
        result += directoryPath + File.separator + fileUri;
        return result;
    }

    /**
     * @param assetFd     The asset to copy
     * @param destination The destination file
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd,
                                        File destination) throws IOException {
        // Copies in 8 KB chunks until read returns -1. Failures are printed and rethrown so the
        // caller can delete the partial file, and the finally block closes both streams.
        InputStream in = null;
        OutputStream out = null;

        // Transfer bytes from input file to output file
        try {
            byte[] buf = new byte[8192];

            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Reads the files array on every call, where the index adapter reads its own array. An empty
     * entry yields "", which callers treat as no asset for that position.
     */
    private String getPhotoAssetPath(int position) {
        String assetFile = "";

        String[] files = getResources().getStringArray(R.array.Gallery198744_photo_files);

        if (!"".equals(files[position]))
            assetFile = "Gallery198744/gallery_0/" + files[position];

        return assetFile;
    }

    /**
     * Streams the asset straight to WallpaperManager only below GINGERBREAD and when
     * WallpaperHelper reports no set-as support; every other case goes through openSetAsDialog.
     */
    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        /*Check version*/

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
            && !WallpaperHelper.supportsSetAs()) {

            String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                try {
                    // The flag is raised before setStream, so the WALLPAPER_CHANGED broadcast this
                    // triggers finds it true and shows the success toast. Clearing it on
                    // IOException stops a later, unrelated change from showing that toast.
                    wallpaperPending = true;
                    InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(wallpaperStream);
                    wallpaperStream.close();

                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {

            openSetAsDialog(position);
        }
    }

    /**
     * Saves a wallpaper copy, resolves a MediaStore content Uri for it and offers
     * ACTION_ATTACH_DATA through a chooser with read and write grants. If no activity can take the
     * chooser, it falls back to the system wallpaper picker, or else to streaming the asset
     * directly as setWallpaper does.
     */
    private void openSetAsDialog(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        String assetPath = getPhotoAssetPath(position);

        if (assetPath != "") {
            // wallpaperEnabled is always true past the guard above, so the copy is named
            // "wallpaper" plus its extension.
            Uri wallpaperUri = savePhotoToGallery(position, wallpaperEnabled);
            Uri attachUri = findOrInsertMediaUri(this, new File(wallpaperUri.getPath()));
            if (attachUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(attachUri, "image/*");
                intent.putExtra("mimeType", "image/*");

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // The chooser gets FLAG_ACTIVITY_NEW_TASK, so the picked app starts in its own
                // task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException ex) {
                    if (WallpaperHelper.hasWallpaperPicker()) {
                        WallpaperHelper.openWallpaperPicker(this);
                    } else {
                        try {
                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;

                                    InputStream wallpaperStream = getResources().getAssets().open(assetPath);

                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    wallpaperManager.setStream(wallpaperStream);
                                    wallpaperStream.close();

                                    getActivityTitleForAnalytics();
                                } catch (IOException io) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e) {
                            // ignored
                        }
                    }
                }
            }
        }
    }

    /**
     * Shares through ACTION_SEND with EXTRA_STREAM pointing at the app's FileAssetProvider plus
     * the asset path, for example ".../FileAssetProvider/Gallery198744/gallery_0/a.jpg", wrapped
     * in a chooser. Unlike the wallpaper path, no file is written here, and an empty asset path
     * starts nothing.
     */
    private void sharePhoto(int position) {
        if (!shareEnabled) {
            return;
        }

        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse
                        ("content://com.mivorio.dev466877.app956731.provider.FileAssetProvider/" + assetPath));
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            startActivity(shareIntent);
        }
    }


    /**
     * Resolves the detail activity by class name at runtime and starts it through ActivityLauncher
     * with CLEAR_TOP and the position as "index_position". If the class cannot be found, the tap
     * does nothing.
     */
    @Override
    public void onPhotoClick(int position) {
        Class cls;
        Intent intent;
        try {
            cls = Class.forName("com.mivorio.dev466877.app956731.Gallery198744_Content");
            intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery198744_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent navigation chain comes from a resource array instead of being fixed in code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    private static MivorioActivity.ThemeChecker parentNavigator = new MivorioActivity.ThemeChecker();

    /**
     * Parent navigation is offered only when ThemeChecker reports the "material" theme for this
     * activity.
     */
    @Override
    protected boolean isParentReachable() {
        return parentNavigator.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position set by the view holder. For wallpaper, the position is
     * saved and storage permission is checked: if granted, the wallpaper is set at once; otherwise
     * either a rationale dialog or a direct request asks for it with code 2, and
     * onRequestPermissionsResult finishes the job. Group 2 is consumed with no action, and unknown
     * groups go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final int position = item.getItemId();

        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    permissionRequest = 2;
                    pendingPosition = position;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            /*show rationale*/

                            String message = getString(R.string.file_save_permission_request);

                            // One listener serves both dialog buttons; only the positive button
                            // requests the permission, and cancel just closes the dialog.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery198744.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequest);
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                            AlertDialog alert = builder.create();
                            alert.show();

                            /*end rationale*/
                        } else {
                            ActivityCompat.requestPermissions(this, new
                                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        setWallpaper(pendingPosition);
                        return true;
                    }
                }
                break;
            case 2:
                break;
            case 3:
                sharePhoto(position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered right after super.onCreate and unregistered in onDestroy, so
        // it stays active for the activity's whole lifetime, including while the activity is
        // stopped.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeResId == -1) {
            themeResId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery198744_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            //Calculate column widths at runtime based on screen width
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            //**** Make sure columns are square ****//

            //Intial assumption is square so it becomes the minimum of width or height
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Start with guess at the column size
            spanCount = display.getWidth() / itemSize;
            // Integer division can round the column count down, so any remainder adds a column and
            // the cells shrink instead of leaving a gap. On a 1080x1920 display itemSize is
            // min(360,640)=360, spanCount is 3 and stays 3, and itemSize is 360. On 1920x1080,
            // itemSize is min(640,360)=360, 1920/360 gives 5, and since 5 < 5.33 it becomes 6, so
            // itemSize is 1920/6=320.
            if (spanCount < ((double) display.getWidth() / itemSize)) {
                spanCount++;
            }

            //Now we know how many columns will actually fit and can calculate the square size
            itemSize = display.getWidth() / spanCount;

            // Use this setting to improve performance if you know that changes
            // in content do not change the layout layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // Choose the type of layout manager for the recycler
            // depending on settings in configuration data set at top of this class
            switch (layoutType) {
                // A layoutType of 1 gives a grid with spanCount columns; 0 or any other value
                // falls back to a vertical list.
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemSize, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode, where cells sit next to each other.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        // The banner is requested here and again in onDelayedAdLoad, into the same layout and
        // placement.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBannerAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBannerAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the request made from onContextItemSelected. On a grant it resumes with
        // pendingPosition, a denial does nothing, and any other code goes to the base class.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }
}
