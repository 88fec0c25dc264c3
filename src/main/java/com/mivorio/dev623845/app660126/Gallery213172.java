/*
 * Shows a grid of square thumbnails for photos bundled as assets, listed by string-array
 * resources, and lets the user open a photo, set it as wallpaper or share it from a long-press
 * context menu. onCreate sizes the cells from the display and attaches a PhotoAdapter, whose view
 * holders send taps to openPhotoDetail and build a context menu. The menu's group id picks the
 * action in onContextItemSelected, and its item id carries the position. The wallpaper action
 * checks the storage write permission first and keeps the position in pendingPosition so
 * onRequestPermissionsResult can resume it. It then copies the asset to public storage, finds or
 * creates its MediaStore row and opens a "set as" chooser, falling back to setting the wallpaper
 * stream directly. wallpaperPending is raised before each direct set and lowered by
 * WallpaperReceiver, which shows a success toast on the system's wallpaper-changed broadcast.
 */
package com.mivorio.dev623845.app660126;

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
import android.support.annotation.NonNull;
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
 * Acts as its own PhotoClickListener, so each thumbnail tap comes back to openPhotoDetail.
 */
public class Gallery213172 extends MivorioActivity implements PhotoClickListener {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;
    /**
     * -1 means the id has not been looked up yet; onCreate fills it at most once.
     */
    int appId = -1;
    private int lastIndex = -1;
    /**
     * True only between the start of a direct WallpaperManager set and either the change broadcast
     * or a failed set, so the receiver does not toast on wallpaper changes made elsewhere.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced in between.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are worked out in onCreate from the display size; the width becomes the square
     * thumbnail size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 gives a grid with columnCount columns; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    /**
     * Static so the static nested view holder can read it when deciding whether to attach a
     * context menu.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    private static boolean shareEnabled = true;
    /**
     * Holds the action and position across the asynchronous permission request, whose result
     * arrives in a later callback.
     */
    private int pendingPosition;
    int pendingRequestCode;
    private static final MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    private Uri copyPhotoToStorage(int position, boolean useMediaStore) {
        Uri target = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri sourceUri = Uri.parse(photoPath);
            if (sourceUri != null) {
                // Extract the filename and extension
                String filename = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, so "rose.png" gives ".png", and it is
                // appended directly after the base name.
                String extension = filename.substring(filename.lastIndexOf("."));
                if (useMediaStore) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                
                // Create the target directory if required
                File targetDir;
                // Both branches point at the same "Pictures" subfolder; the second builds the path
                // by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // getExternalStoragePublicDirectory only exists on API 8 and up.
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Kaligrafi Wallpaper");
                }
                else {
                    targetDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Kaligrafi Wallpaper");
                }
                // Missing parent folders are created as well; if this fails, opening the output
                // stream in the copy throws and the catch below runs.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }

                // Determine the target filename and URI
                String destFileUri = targetDir.getAbsolutePath();
                if (destFileUri != null) {
                    destFileUri = uniqueFileUri(destFileUri, filename, extension);
                }
                if (destFileUri != null) {
                    target = Uri.parse(destFileUri);
                }
                File targetFile = null;
                if (target != null) {
                    targetFile = new File(target.getPath());
                }
                
                // Copy source to the destination file from the asset manager
                if (targetFile != null) {
                    AssetFileDescriptor src;
                    try {
                        // Any failure to open the asset or write the file lands in the catch
                        // below, which removes what was written.
                        src = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(src, targetFile);
                        // Trigger the media scanner to refresh the media database for the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so setAsWallpaper finds no file and offers
                        // nothing.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // target is returned even when the copy failed; the file is then gone, and callers check
        // for it before use.
        return target;
    }

    private static String uniqueFileUri(String baseDest, String filename, String extension) {
        String destFileName = filename + extension;
        File checkFile = new File(baseDest, destFileName);
        int index = 0;
        while (checkFile.exists()) {
            index++;
            destFileName = filename + index + extension;
            checkFile = new File(baseDest, destFileName);
        }

        return "file://" + baseDest + File.separator + destFileName;
    }

    /**
     * Streams the asset into dest in 8 KiB chunks and closes both streams in the finally block.
     * Read or write errors are rethrown so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        byte[] buf;
        try {
            buf = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int len;
            // read returns -1 only at the end of the asset; each chunk writes just the len bytes
            // that were read.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset path under the gallery folder, using the full-size file list. An
     * empty entry gives "". The position must be inside the array. The adapter shows thumbnails
     * from a different array with the same positions, so the two arrays must line up entry for
     * entry.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery213172_photo_files);
        String photoFile = photoFiles[position];
        if (!"".equals(photoFile)) {
            photoPath = "Gallery213172/gallery_660126_623845_213172/" + photoFile;
        }
        return photoPath;
    }

    /**
     * Does nothing unless wallpaperEnabled. Below Gingerbread, when no chooser is supported, it
     * streams the asset straight into WallpaperManager. Otherwise it copies the photo out, obtains
     * a MediaStore content Uri for it and lets the user pick a "set as" target.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                // Set the wallpaper directly.
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast this triggers
                        // is shown as a success.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException exception) {
                        // Lowered on failure so a later, unrelated wallpaper change does not show
                        // a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Ends here so the chooser path below does not also run after a direct set.
                return;
            }
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true at this point, so the copy is always named
                    // "wallpaper" plus the asset's extension.
                    Uri targetUri = copyPhotoToStorage(position, wallpaperEnabled);
                    File targetFile = new File(targetUri.getPath());
                    String absoluteFilename = targetFile.getAbsolutePath();

                    ContentResolver resolver = getContentResolver();
                    // Looks for a row whose DATA column equals the copy's absolute path. The scan
                    // request above is a broadcast that may not have been handled yet, so the row
                    // can be missing.
                    Cursor cursor = resolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.MediaColumns._ID},
                            MediaStore.MediaColumns.DATA + "=? ",
                            new String[]{absoluteFilename}, null);
                    Uri uri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                        int id = cursor.getInt(idx);
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // When the scanner has not added the file yet, a row is inserted by path. If
                    // the copy failed and the file was deleted, uri stays null and nothing is
                    // launched.
                    if (uri == null && targetFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, absoluteFilename);
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (uri != null) {
                        // Copy worked, show the image picker.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooseIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Started as a new task.
                        chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooseIntent);
                        }
                        catch (ActivityNotFoundException e) {
                            // No app handles the chooser, fall back to direct wallpaper operation.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                // Set the wallpaper directly.
                                try {
                                    if (photoPath != "") {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                    }
                                } catch (IOException exception) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException exception) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail screen for the tapped photo. The class is looked up by name and the
     * position is passed as "index_position". If the class cannot be loaded, the tap is ignored
     * without any message.
     */
    @Override
    public final void openPhotoDetail(int position) {
        try {
            Class<?> contentActivityClass = Class.forName("com.mivorio.dev623845.app660126.Gallery213172_Content");
            Intent intent = new Intent(this, contentActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        }
        catch (ClassNotFoundException ex) {
            // Cannot open the photo detail activity.
        }
    }

    @Override
    protected final boolean usesDrawer() {
        return false;
    }

    /**
     * The list of activity classes comes from a resource array rather than being fixed in code.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery213172_activity_title);
    }

    /**
     * Ads depend on the shared helper, which is asked with the key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Loads an ad into contentAdLayout after the base setup; onCreate loads into the same layout
     * as well.
     */
    @Override
    public final void setupAds() {
        super.setupAds();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
     * the action: 1 wallpaper, 3 share, and 2 does nothing but still marks the item handled. An id
     * of -1 is RecyclerView's NO_POSITION, meaning the holder was not bound, so the item goes to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Request code 2 is the case onRequestPermissionsResult handles by resuming
                    // the wallpaper action.
                    pendingRequestCode = 2;

                    // Set the permission request action and save any position param.
                    pendingPosition = position;

                    // Check for permission.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // Permission is not granted.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // Show an explanation to the user; the permission is requested again
                            // once the user accepts it.
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                // Only the OK button requests the permission. Cancel just closes
                                // the dialog, so the wallpaper action is dropped, although
                                // pendingPosition keeps its value.
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Uses the stored request code, which is 2 here, so
                                            // the result is routed back to the wallpaper case.
                                            ActivityCompat.requestPermissions(Gallery213172.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                            break;
                                    }
                                }
                            };
                            String prompt = getString(R.string.file_save_permission_request);
                            new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(
                                    android.R.string.ok, dialogListener).setNegativeButton(
                                    android.R.string.cancel, dialogListener).create().show();
                        }
                        else
                        {
                            // No explanation needed - request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper action runs at once with
                        // the position just saved.
                        setAsWallpaper(pendingPosition);
                    }
                }
                return true;
            // onCreateContextMenu never adds items in this group; the case only consumes such an
            // item.
            case 2:
                return true;
            case 3:
                // Builds an ACTION_SEND for the asset through a content Uri on the app's asset
                // provider and wraps it in a chooser. When the position has no photo path, the
                // intent is dropped and nothing starts.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(position);
                        if (photoPath != "") {
                            // The asset path is appended after the provider authority, so the
                            // provider receives the same relative path that getPhotoPath built.
                            Uri uri = Uri.parse("content://com.mivorio.dev623845.app660126.provider.FileAssetProvider/" + photoPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole life of the activity; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (appId == -1) {
            appId = AppInfo.getAppId(this);
        }
        setupActivity();

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Determine the squares size
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Cells are about a third of the shorter side, and the count is rounded up so the
            // cells fill the width. For 1080x1920: min(360, 640) = 360, 1080 / 360 = 3 columns, no
            // round-up, width 360. For 1000x1920: 333, then 3 columns, but 3 < 3.003 so 4 columns,
            // width 250. For 1920x1080: 360, then 5 rounded up to 6 columns, width 320.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < ((double) display.getWidth() / columnWidth)) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;

            // The RecyclerView's own size does not depend on its contents.
            recyclerView.setHasFixedSize(true);
            switch(layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // specify an adapter
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing is only added in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Set up the advertisement.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver must be registered exactly once
        // before this runs.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 resumes the wallpaper action for pendingPosition, and only when the first result
        // is a grant. A denial or a cancelled request, which has empty arrays, does nothing. Other
        // codes go to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static nested adapter with one cell per entry of the thumbnail array. Each cell loads its
     * image through AsyncImageLoader, and taps and menu requests are forwarded to the given
     * listener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailViewHolder> {
        private final LayoutInflater inflater;
        private AsyncImageLoader imageLoader = null;
        private int thumbSize;
        /**
         * The thumbnail list is separate from the full-size list read by getPhotoPath; a position
         * must mean the same photo in both.
         */
        int photoListResId = R.array.Gallery213172_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = AsyncImageLoader.create(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoListResId);
            thumbSize = size;
            clickListener = listener;

        }


        @Override
        public final int getItemCount() {
            // The item count comes from the thumbnail array alone, so a shorter full-size array
            // would fail in getPhotoPath.
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {
                String photoFile = photoFiles[position];
                String imagePath = "Gallery213172/gallery_660126_623845_213172/" + photoFile;
                ThumbnailTask task = new ThumbnailTask(holder.thumbnail, imagePath);
                holder.thumbnail.setTag(imagePath);
                BitmapDrawable image = imageLoader.load(imagePath, task);
                if (image != null) {
                    holder.thumbnail.setImageDrawable(image);
                    holder.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public final ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The view is inflated against the parent for its layout params but not attached,
            // since RecyclerView attaches it itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            ThumbnailViewHolder vh = new ThumbnailViewHolder(itemView, thumbSize, clickListener);
            return vh;
        }


        /**
         * Holds one thumbnail cell. It sends clicks to the listener and builds the long-press
         * menu.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int size, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so long
                // presses show nothing otherwise.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a square of the computed column width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }


            /**
             * Passes the holder's current adapter position, which is -1 when the item is no longer
             * bound.
             */
            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }


            /**
             * Each item encodes the action in its group id (1 wallpaper, 3 share) and the position
             * in its item id. onContextItemSelected reads both back from the item.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int thisPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, thisPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, thisPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending. Each direct set
     * shows at most one success toast, on the first wallpaper-changed broadcast that follows it.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
