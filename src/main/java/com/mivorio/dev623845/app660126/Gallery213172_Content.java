/*
 * Shows the gallery's bundled asset photos one per page in a swipeable pager and lets the user set
 * the current photo as wallpaper or share it. Each page is a PhotoViewerFragment built from three
 * index-aligned string arrays: file names, titles and captions. One captionsShown flag drives
 * caption visibility. New fragments receive it, the scroll and selection callbacks push it to
 * pages as they appear, the captions menu item toggles it, and it is saved under "CaptionState".
 * Setting a wallpaper goes from requestPermissionAndSetWallpaper, through
 * onRequestPermissionsResult when storage permission must be asked for, to setAsWallpaper.
 * setAsWallpaper either streams the asset to WallpaperManager or copies it into public Pictures
 * storage and offers it to other apps through a chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast for the streamed case.
 */
package com.mivorio.dev623845.app660126;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * Pages through the gallery photos and offers setting them as wallpaper and sharing them.
 */
public class Gallery213172_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; here it is consulted only by
     * checkActivityState with the key "none".
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    int lastPosition = -1;

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Set to 2 by requestPermissionAndSetWallpaper and passed by the rationale dialog's request,
     * so the result arrives in the case 2 branch of onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
     */
    private boolean restoreScrollPosition = true;

    /**
     * Evaluated once when the activity object is built, and it gates the context menu, the options
     * menu and setAsWallpaper.
     */
    private boolean wallpaperAllowed = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareAllowed = true;
    /**
     * Whether captions can be shown at all
     */
    private boolean captionsAllowed = true;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED between onCreate and onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true only just before a WallpaperManager.setStream call and cleared on failure or by the
     * receiver, so the success toast follows streamed wallpapers and not ones set through the
     * chooser.
     */
    private boolean wallpaperPending = false;

    /**
     * Starts from captionsAllowed, then onCreate and onRestoreInstanceState replace it with any
     * saved value; getItem hands the current value to each fragment it creates.
     */
    private boolean captionsShown = captionsAllowed;

    /**
     * Created in onCreate before the adapter is attached, because getItem passes it to every
     * PhotoViewerFragment.
     */
    private AsyncImageLoader imageLoader = null;

    /**
     * Copies the content to the external storage (i.e. the user's photos) so their contents can be used by an android intent.
     *
     * @return The Uri leading to the copied file
     */
    private Uri copyToPictures(int selectedIndex, boolean isWallpaper) {

        // Empty when the index is out of range or the array entry is blank, and then nothing is
        // copied and null is returned.
        final String assetPath = getPhotoAssetPath(selectedIndex);

        File filePath = null;
        Uri copiedFileUri = null;

        if (assetPath != "") {
            final Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot, for example "sunset.jpg" gives ".jpg".
                String extension = fileName.substring(fileName
                        .lastIndexOf("."));
                // A wallpaper copy keeps the photo's extension but takes the base name
                // "wallpaper", so "sunset.png" is saved as "wallpaper.png" (or a numbered
                // variant). A non-wallpaper copy keeps its own name.
                if (isWallpaper) {
                    // Use the generic wallpaper name
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName
                                .lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        // packaged file name not set, so use a default
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    // packaged file name not set, so use a default
                    fileName = "image";
                    extension = ".jpg";
                }

                File mediaDir;
                // From FROYO on, the public Pictures directory comes from the platform; older
                // releases build "<external storage>/Pictures" by hand. Both land in the same
                // "Kaligrafi Wallpaper" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaDir = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Kaligrafi Wallpaper");

                } else {
                    mediaDir = new File(Environment
                            .getExternalStorageDirectory()
                            + File.separator
                            + "Pictures"
                            + File.separator
                            + "Kaligrafi Wallpaper");
                }
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output file in copyAssetToFile throws, and that is handled by the catch below.
                if (!mediaDir.exists()) {
                    // Create the storage directory if it does not
                    // exist
                    mediaDir.mkdirs();
                }

                String copiedFilePath = mediaDir.getAbsolutePath();

                if (copiedFilePath != null) {
                    // Picks a name that is not taken yet: with "wallpaper.jpg" and
                    // "wallpaper1.jpg" present, the copy becomes "wallpaper2.jpg", so earlier
                    // copies are never overwritten.
                    String copiedFileUriString = buildUniqueFileUri(
                            copiedFilePath, fileName, extension);
                    if (copiedFileUriString != null) {
                        copiedFileUri = Uri.parse(copiedFileUriString);
                        if (copiedFileUri != null) {
                            // The file URI's path is the absolute path again, and it is the target
                            // of the copy.
                            filePath = new File(copiedFileUri.getPath());
                        }
                    }
                }

                if (filePath != null) {

                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which lands in the catch
                        // below.
                        final AssetFileDescriptor afd = getResources()
                                .getAssets().openFd(assetPath);
                        copyAssetToFile(afd, filePath);

                        // Asks the media scanner to index the new file so that setAsWallpaper's
                        // MediaStore query can find it. The scan runs asynchronously, so that
                        // query may still miss it and has its own insert path.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                copiedFileUri));

                    } catch (IOException e) {
                        // The failure toast reuses the wallpaper failure message whatever
                        // isWallpaper is.
                        e.printStackTrace();
                        // A partial copy is removed and the failure is shown.
                        filePath.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
        // Null only when no photo matched. The URI is set before copying, so it is returned even
        // if the copy threw; the partial copy is gone then, and setAsWallpaper, which checks that
        // the file exists, offers nothing.
        return copiedFileUri;
    }

    /**
     * Finds a file name that does not exist yet in the directory (by appending an increasing number)
     * and returns it as a file URI string.
     */
    private static String buildUniqueFileUri(String directoryPath,
            String fileName, String extension) {
        // First tries the bare name, then appends 1, 2, 3 … before the extension until no file of
        // that name exists in the directory.
        String fullFileName = fileName + extension;
        File file = new File(directoryPath, fullFileName);
        int fileNum = 0;
        while (file.exists()) {
            fileNum++;
            fullFileName = fileName + fileNum + extension;
            file = new File(directoryPath, fullFileName);
        }

        return "file://" + directoryPath + File.separator + fullFileName;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a drag is under way both visible pages, position and position + 1, get the current
        // caption state without animation, so a page swiped into view already matches it.
        setCaptionsForPage(position, captionsShown, false);
        // On the last page position + 1 equals the count, and setCaptionsForPage ignores it.
        setCaptionsForPage(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's remembered page view on each selection before captions are applied to
        // the newly selected page.
        pager.selectedPageView = null;
        setCaptionsForPage(position, captionsShown, false);
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery213172_activity_title);
    }

    @Override
    protected final boolean checkActivityState() {
        // Whether this activity is enabled is decided by the shared helper, using the key "none".
        return activityHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Swaps the two unpinned detail themes for their pinned counterparts, for example
     * UnpinnedNoImage becomes PinnedNoImage. Any other style from the superclass passes through
     * unchanged.
     */
    @Override
    protected final int getThemeStyle() {
        // Use the pinned variant of the detail theme
        int themeStyle = super.getThemeStyle();
        if (themeStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return themeStyle == R.style.DetailOverrides_UnpinnedNoImage
                ? R.style.DetailOverrides_PinnedNoImage : themeStyle;
    }

    @Override
    public final void refreshContent() {
        // The banner is shown again after the superclass refresh, so it appears in the refreshed
        // layout.
        super.refreshContent();
        AdHelper.displayBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    private void setCaptionsForPage(final int position,
            final boolean captionsShown, final boolean animate) {
        // Positions outside 0 … count − 1 are ignored, which lets callers pass neighbours of the
        // first or last page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already held for that position or creates one
            // through getItem, and in both cases it refreshes the fragmentCache entry.
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsShown, animate);
            }
        }
    }

    /**
     * @param afd
     *            the AssetFileDescriptor of the photo in the android_asset
     *            folder
     * @param destinationFile
     *            the file to copy it to
     */
    private static void copyAssetToFile(final AssetFileDescriptor afd,
            final File destinationFile) throws IOException {

        // Both streams start null so the finally block closes only those that were opened.
        InputStream is = null;
        OutputStream os = null;
        try {

            // Copy to file using buffer
            final byte[] buffer = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(
                    new FileOutputStream(destinationFile));
            int read;
            // Copies in 8 KB chunks until read reports end of stream with -1; each write passes
            // only the bytes actually read, so the last partial chunk is not padded.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }

        } catch (IOException e1) {
            e1.printStackTrace();
            // Re-throw Exception so caller knows what happened
            throw e1;
        } finally {
            // Ensure streams are closed
            try {
                // Errors while closing are rethrown too, so the caller's catch also sees a failed
                // flush of the buffered output.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                // Re-throw Exception so caller knows what happened
                throw e2;
            }
        }

    }

    /**
     * @return a chooser intent for sharing the photo, or null if sharing is not allowed or the photo is unknown.
     */
    private Intent createShareIntent(int selectedIndex) {
        Intent result = null;

        // Returns null when sharing is off or the index maps to no asset path.
        if (shareAllowed) {

            if (shareAllowed) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed to JPEG whatever the asset's extension.
                shareIntent.setType("image/jpeg");

                final String assetPath = getPhotoAssetPath(selectedIndex);

                if (assetPath != "") {

                    // Shares the asset through the app's FileAssetProvider authority with the
                    // asset path appended, for example
                    // ".../FileAssetProvider/Gallery213172/gallery_660126_623845_213172/sunset.jpg",
                    // so no copy to external storage is needed.
                    Uri uri = Uri
                            .parse("content://com.mivorio.dev623845.app660126.provider.FileAssetProvider/"
                                    + assetPath);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    result = shareIntent;
                }
            }
            if (result != null) {
                String intentTitle = getString(R.string.share_using);
                // Wraps the send intent in a chooser titled with the share_using string.
                result = Intent.createChooser(result, intentTitle);
            }
        }
        return result;
    }

    /**
     * The file extension will be included in the returned String.
     *
     * @return The asset filename and path of the image at the specified index.
     */
    private String getPhotoAssetPath(int selectedIndex) {
        // Index 0 with entry "sunset.jpg" gives
        // "Gallery213172/gallery_660126_623845_213172/sunset.jpg"; an index out of range or a
        // blank entry gives "".
        String assetPath = "";
        final String[] photos = getResources().getStringArray(
                R.array.Gallery213172_photo_files);
        if (selectedIndex >= 0 && selectedIndex < photos.length) {
            final String selectedFileName = photos[selectedIndex];
            if (!"".equals(selectedFileName)) {
                assetPath = "Gallery213172/gallery_660126_623845_213172/"
                        + selectedFileName;
            }
        }
        return assetPath;
    }

    /**
     * Broadcast receiver that displays a toast when the wallpaper has successfully been set.
     * Only works if setting via stream.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast arrives for any wallpaper change. The pending flag restricts the toast
            // to changes this activity started with setStream, and clearing the flag shows it
            // once.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private void setAsWallpaper(int currentItem) {
        // Has two routes. Old platforms without a chooser stream the asset straight to
        // WallpaperManager. Everything else copies the file and hands a MediaStore URI to a
        // chooser.
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {

                // No wallpaper setting dialog for device and no bundled
                // alternative wallpaper setting app, so can only set via
                // stream method
                final String assetPath = getPhotoAssetPath(currentItem);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast it
                        // triggers finds the flag set.
                        wallpaperPending = true;
                        final InputStream fileInputStream = getResources()
                                .getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(
                                    fileInputStream);
                        } finally {
                            // The asset stream is closed whether setStream succeeds or throws; an
                            // IOException from either reaches the catch below.
                            fileInputStream.close();
                        }
                    } catch (IOException e) {
                        // Error occurred while setting wallpaper
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Since the method using an intent requires a file, we
                // need to copy to photos directory first
                if (wallpaperAllowed) {
                    final String assetPath = getPhotoAssetPath(currentItem);
                    if (assetPath != "") {
                        // wallpaperAllowed is true inside this branch, so the copy is named
                        // "wallpaper" with the photo's extension.
                        Uri selectedImageUri = copyToPictures(currentItem, wallpaperAllowed);
                        File file = new File(selectedImageUri.getPath());

                        // Convert file path into content Uri for setting as
                        // wallpaper
                        final String filePath = file.getAbsolutePath();

                        // Looks up the MediaStore row whose DATA column equals the copy's absolute
                        // path, to obtain a content URI that other apps can open.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{
                                        filePath
                                },
                                null
                        );
                        // A match gives "<EXTERNAL_CONTENT_URI>/<id>" built from the row's _ID.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            selectedImageUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            // When the scanner has not indexed the copy yet but the file exists, a
                            // row with just the DATA path is inserted, and its URI is used
                            // instead.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA,
                                    filePath);
                            selectedImageUri = getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            values);
                        } else {
                            // Error copying file
                            selectedImageUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // A null URI means the copy could not be resolved, and then no chooser is
                        // shown.
                        if (selectedImageUri != null) {
                            // ACTION_ATTACH_DATA with an image type asks the user which app should
                            // take the picture, such as a wallpaper or contact photo setter.
                            Intent intent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);

                            intent.setDataAndType(selectedImageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the MediaStore URI
                            // without holding storage permissions itself.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            String title = getString(R.string.set_as_chooser_title);
                            Intent chooserIntent = Intent.createChooser(
                                    intent, title);
                            chooserIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // ActivityNotFoundException here means no app handled the chooser. The
                            // fallback is the wallpaper picker if one exists, otherwise the same
                            // stream method as the old-platform branch.
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // Handle 'No wallpaper editor found'
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    // No wallpaper editor bundled and no wallpaper setting dialog for device, so can only set via stream method
                                    try {
                                        // assetPath is known to be non-empty here, since this code
                                        // is only reached inside that same check.
                                        if (assetPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                final InputStream fileInputStream = getResources()
                                                        .getAssets()
                                                        .open(assetPath);
                                                try {
                                                    WallpaperManager
                                                            .getInstance(this)
                                                            .setStream(fileInputStream);
                                                } finally {
                                                    fileInputStream.close();
                                                }
                                            } catch (IOException e2) {
                                                // Error occurred while
                                                // setting wallpaper
                                                wallpaperPending = false;
                                                Toast.makeText(
                                                        this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                        // Give up silently
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
        /**
         * Entry point for both wallpaper menu items; it needs write access to external storage
         * because the chooser route copies the file there.
         */
        private void requestPermissionAndSetWallpaper() {
            permissionRequestCode = 2;
            // Missing permission ends this call. A rationale dialog is shown first if the platform
            // asks for one; otherwise request code 2 is requested directly. Either way the work
            // resumes in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    String message = getString(R.string.file_save_permission_request);

                    // Show an explanation to the user and request the permission again
                    // once the user accepts it.
                    DialogInterface.OnClickListener okClickedHandler = new DialogInterface.OnClickListener() {

                        // The same handler serves both buttons, so Cancel closes the dialog
                        // without requesting anything.
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Only continue on the positive button
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                return;
                            }
                            ActivityCompat.requestPermissions(Gallery213172_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    };

                    // The dialog uses the support AlertDialog; requestPermissions runs from its OK
                    // button.
                    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okClickedHandler).setNegativeButton(android.R.string.cancel, okClickedHandler).create().show();
                    return;

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                    return;
                }
            }
            // If reached here we have all necessary permissions
            setAsWallpaper(pager.getCurrentItem());
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

        /**
         * Dispatches on the item's group id, which onCreateContextMenu sets: 1 is wallpaper and 3
         * is share. Group 2 is consumed with no action.
         */
        @Override
        public boolean onContextItemSelected(MenuItem item) {
            boolean result = false;
            // Handle item selection
            int currentItemIndex = pager.getCurrentItem();
            // Only items under group ids 1, 2 and 3 are handled here; any other item, or the -1
            // index, goes to the superclass.
            if (currentItemIndex != -1) {
                switch (item.getGroupId()) {
                    case 1:
                        if (wallpaperAllowed) {
                            requestPermissionAndSetWallpaper();
                        }
                        result = true; // handled
                        break;
                    case 2:
                        result = true; // handled
                        break;
                    case 3:
                        if (shareAllowed) {
                            Intent shareIntent = createShareIntent(currentItemIndex);
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        result = true; // handled
                        break;
                    default:
                }
            }
            if (!result) {
                // Not handled so let superclass handle it.
                result = super.onContextItemSelected(item);
            }
            return result;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // setupActivity must run after super.onCreate and before findViewById, so the layout
            // is expected to be in place once it returns.
            super.onCreate(savedInstanceState);

            setupActivity();

            // A saved bundle supplies the last caption state, defaulting to shown. A fresh start
            // uses captionsAllowed.
            captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState",
                    true) : captionsAllowed;

            imageLoader = AsyncImageLoader.create(this);

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long
            // as the activity.
            registerReceiver(wallpaperReceiver, intentFilter);

            pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

            pager = (PhotoViewPager) findViewById(R.id.pager);

            // Set margins
            float pageMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            // The 16 dp gap between pages is converted to pixels and truncated. At density 2.0
            // that is 32 px; at 1.5 it is 24 px.
            pager.setPageMargin((int) pageMarginPx);

            pager.setAdapter(pagerAdapter);

            pager.setOnPageChangeListener(this);

            // -1 means no start page was supplied, and then the pager stays on its default or
            // restored page.
            int restoredIndexPosition = -1;
            if (restoreScrollPosition) {
                final Bundle b = getIntent().getExtras();
                if (b != null) {
                    restoredIndexPosition = b.getInt(
                            "index_position", -1);
                }
            }
            // The jump is not animated, so the user does not see the pager scroll there.
            if (restoredIndexPosition != -1) {
                pager.setCurrentItem(restoredIndexPosition,
                        false);
            }

            AdHelper.displayBanner(this,
                    (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
        }

        /**
         * The group ids set here must match those switched on in onContextItemSelected.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);

            final int WALLPAPER_GROUP_ID = 1;
            final int SHARE_GROUP_ID = 3;
            final int MENU_ITEM_ID = Menu.NONE;

            menu.setHeaderTitle(R.string.photo_context_menu_title);

            if (wallpaperAllowed) {
                // Menu item to set as wallpaper
                menu.add(WALLPAPER_GROUP_ID, MENU_ITEM_ID, Menu.NONE,
                        R.string.photo_context_menu_wallpaper);
            }

            if (shareAllowed) {
                // Menu item to share the photo
                menu.add(SHARE_GROUP_ID, MENU_ITEM_ID, Menu.NONE,
                        R.string.photo_context_menu_share);

            }

        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // The inflated menu supplies captions and set-as-wallpaper, which are then removed
            // when disabled. The share item is added in code as an always-visible icon.
            getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
            if (menu != null) {
                if (!captionsAllowed) {
                    menu.removeItem(R.id.captions);
                }
                if (!wallpaperAllowed) {
                    menu.removeItem(R.id.set_as_wallpaper);
                }
            }

            if (shareAllowed) {
                MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the receiver registered in onCreate.
            unregisterReceiver(wallpaperReceiver);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            final int itemId = item.getItemId();
            switch (itemId) {
                case R.id.captions:
                    // Show captions for current photo and apply to other fragments
                    captionsShown = !captionsShown;

                    // Apply to current page immediately so that it's a smooth animation
                    final int currentItem = pager.getCurrentItem();
                    // The visible page is animated; all other pages change without animation.
                    setCaptionsForPage(currentItem, captionsShown, true);

                    // Apply to all other pages that are still instantiated
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        // Walks every position, but only pages whose fragment is still weakly
                        // reachable in fragmentCache are updated. Pages created later get the flag
                        // from getItem.
                        Fragment cachedFragment = null;
                        WeakReference<Fragment> weakReference = pagerAdapter.fragmentCache.get(i);
                        if (weakReference != null) {
                            cachedFragment = weakReference.get();
                        }
                        final PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                        if (i != currentItem && fragment != null) {
                            fragment.setCaptionsVisible(captionsShown,
                                    false);
                        }
                    }
                    return true;
                case R.id.set_as_wallpaper:
                    // Takes the same permission path as the context menu's wallpaper item.
                    requestPermissionAndSetWallpaper();
                    return true;
                case R.id.share:
                    // The chooser is started for the page showing now.
                    startActivity(createShareIntent(pager.getCurrentItem()));
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            switch (requestCode) {

                // Matches the code 2 used by requestPermissionAndSetWallpaper. An empty result
                // array means the request was cancelled, and then nothing happens.
                case 2: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // permission was granted
                        setAsWallpaper(pager.getCurrentItem());

                    }
                    return;
                }

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;

            }
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            // Restores the caption flag with the same key and default as onCreate. This runs
            // before the superclass restores fragment state.
            if (savedInstanceState != null) {
                captionsShown = savedInstanceState.getBoolean("CaptionState",
                        true);
            }

            super.onRestoreInstanceState(savedInstanceState);
        }

        @Override
        protected void onResume() {
            super.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            if (savedInstanceState != null) {
                // Saved under "CaptionState", the key read back in onCreate and
                // onRestoreInstanceState.
                savedInstanceState.putBoolean("CaptionState", captionsShown);
            }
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
         * Pager adapter that keeps weak references to the fragments it has instantiated.
         */
        public final class PhotoPagerAdapter extends
                FragmentStatePagerAdapter {

            /**
             * Maps page position to a weak reference, so the map lets the captions toggle reach
             * live fragments without keeping destroyed ones in memory.
             */
            Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

            public PhotoPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public final void destroyItem(ViewGroup container, int position, Object object) {
                // The map entry stays after destruction, but its reference is cleared so lookups
                // yield null.
                super.destroyItem(container, position, object);

                WeakReference<Fragment> weakReference = fragmentCache.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
            }

            @Override
            public final int getCount() {
                // Re-reads the file name array on each call; its length is the page count.
                String[] photos = getResources()
                        .getStringArray(R.array.Gallery213172_photo_files);
                return photos.length;
            }

            @Override
            public final Fragment getItem(int position) {
                // The photo, title and caption arrays must be index-aligned and at least as long
                // as the photo array, since position indexes all three.
                Resources resources = getResources();
                if (resources != null) {
                    String[] photos = resources.getStringArray(R.array.Gallery213172_photo_files);
                    String[] titles = resources
                            .getStringArray(R.array.Gallery213172_photo_titles);
                    String[] descriptions = resources
                            .getStringArray(R.array.Gallery213172_photo_captions);
                    if (photos != null && titles != null && descriptions != null) {
                        String assetPath = "Gallery213172/gallery_660126_623845_213172/"
                                + photos[position];

                        // The page starts with the caption state current at creation time and
                        // shares the activity's image loader.
                        return PhotoViewerFragment.newInstance(assetPath, titles[position], descriptions[position], captionsShown, imageLoader);
                    }
                }

                return null;
            }

            @Override
            public final Object instantiateItem(ViewGroup container, int position) {
                // The superclass returns the fragment already attached for this position if there
                // is one, otherwise it creates it via getItem.
                Object object = super.instantiateItem(container, position);
                if (object != null) {
                    final PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                    WeakReference<Fragment> weakReference = fragmentCache.get(position);
                    if (weakReference != null) {
                        weakReference.clear();
                    }
                    // Replaces any older reference for this position so the cache holds the
                    // fragment now in use.
                    fragmentCache.put(position, new WeakReference<Fragment>(fragment));
                }
                return object;
            }
        }
    }
