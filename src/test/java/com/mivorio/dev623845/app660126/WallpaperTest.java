/*
 * Robolectric tests for setting a photo as wallpaper. Before each test a PathMediaStore is
 * registered under the MediaStore authority. The app must copy the chosen asset into a folder
 * under the public Pictures directory, insert the copy's path into that provider, and start a
 * chooser around ACTION_ATTACH_DATA for the new row. chooseFromContextMenu, thumbnail and copy
 * drive the menus and name the expected files, and assertAttachChooser checks the result. Further
 * tests cover numbered repeat copies, asking for the storage permission and its rationale, and
 * what happens when no chooser can start: the index sets the wallpaper itself and toasts once,
 * while the pager opens a wallpaper picker.
 */
package com.mivorio.dev623845.app660126;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The one permission the tests grant up front, and also pass back to
     * onRequestPermissionsResult.
     */
    private static final String[] PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The application is used to grant permissions, to send broadcasts and to reach the shadow
     * package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stand-in for the system's MediaStore as it was before Android 10, which took a file's path
     * in _data: Robolectric's own media provider refuses _data, as Android 10 and later do.
     */
    static final class PathMediaStore extends ContentProvider {
        /**
         * Each inserted path's index in this list is its row id, so ids start at 0.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only args[0] is used: the URI, projection, selection and sort are ignored. The
            // cursor has one _ID column and holds a row only if the path was inserted before. With
            // duplicate paths, indexOf gives the first one. A null or empty args array throws.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0])});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The _data value is recorded, and the returned URI carries its new index: the first
            // insert gives id 0, the second id 1.
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * JUnit builds a new test object for each test, so every test starts with an empty path list.
     */
    private final PathMediaStore mediaStore = new PathMediaStore();

    @Before
    public void useThePathMediaStore() {
        // Registering before each test sends the app's MediaStore queries and inserts to this
        // object.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    /**
     * The file name comes from the caller, e.g. "wallpaper.jpg" or "wallpaper1.jpg" for a second
     * copy.
     */
    static File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Kaligrafi Wallpaper/" + name);
    }

    /** Long-presses the view and picks the item at the given place of the context menu. */
    static void chooseFromContextMenu(View view, int place) {
        // The long press opens the context menu. Clicking list place 0 or 1 with a null view
        // chooses that item, and idling runs whatever the choice posts.
        view.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, place, 0);
        ShadowLooper.idleMainLooper();
    }

    static View thumbnail(Gallery213172 index, int position) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position without a bound holder, so
        // the position must already be laid out after setup.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the chooser around ACTION_ATTACH_DATA for the MediaStore row of the named copy. */
    void assertAttachChooser(Activity activity, String copyName) {
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The row id at the end of the data URI indexes mediaStore.paths, tying the intent to the
        // copy that was inserted.
        int row = (int) ContentUris.parseId(attach.getData());
        assertEquals(copy(copyName).getAbsolutePath(), mediaStore.paths.get(row));
        // The mask keeps only the two grant flags, so other flags on the intent do not affect the
        // check, yet both grants must be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }

    @Test
    public void indexContextMenuCopiesThePhotoAndOffersIt() throws Exception {
        // With the permission already granted, choosing the item copies the photo at once, without
        // a request.
        Shadows.shadowOf(app).grantPermissions(PERMISSION);
        Gallery213172 index = Robolectric.buildActivity(Gallery213172.class).setup().get();
        chooseFromContextMenu(thumbnail(index, 1), 0);
        byte[] photo = PhotoIndexTest.readAsset(PhotoIndexTest.PHOTO_DIR + "photo2.jpg");
        // Thumbnail 1 is photo2.jpg, and its copy must match the asset byte for byte.
        assertArrayEquals(photo, Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertAttachChooser(index, "wallpaper.jpg");

        // A second copy never overwrites the first.
        chooseFromContextMenu(thumbnail(index, 1), 0);
        // The repeat copy takes the name with a 1 added, and the first file stays in place.
        assertArrayEquals(photo, Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
    }

    @Test
    public void pagerMenusCopyTheCurrentPhotoAndOfferIt() throws Exception {
        Shadows.shadowOf(app).grantPermissions(PERMISSION);
        Gallery213172_Content pager = PhotoPagerTest.openPager(2).get();
        Shadows.shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        byte[] photo = PhotoIndexTest.readAsset(PhotoIndexTest.PHOTO_DIR + "photo3.jpg");
        assertArrayEquals(photo, Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertAttachChooser(pager, "wallpaper.jpg");

        // Place 0 of the photo's context menu takes the same path as the options menu and yields
        // the next numbered copy.
        chooseFromContextMenu(PhotoPagerTest.page(pager, 2).findViewById(R.id.photo), 0);
        assertArrayEquals(photo, Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
        assertAttachChooser(pager, "wallpaper1.jpg");
    }

    @Test
    public void withoutPermissionItIsRequestedAndOnlyAGrantSetsTheSavedPhoto() throws Exception {
        Gallery213172 index = Robolectric.buildActivity(Gallery213172.class).setup().get();
        chooseFromContextMenu(thumbnail(index, 2), 0);
        // Without the permission the app asks for it with request code 2 and writes nothing yet.
        assertEquals(2, Shadows.shadowOf(index).getLastRequestedPermission().requestCode);
        assertFalse(copy("wallpaper.jpg").exists());
        // Robolectric records the permission request as a started activity, and it is consumed
        // here so the later null check looks only at what the app starts.
        Shadows.shadowOf(index).getNextStartedActivity(); // the system's permission request

        // A denial leaves no copy and starts nothing.
        index.onRequestPermissionsResult(2, PERMISSION, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(copy("wallpaper.jpg").exists());
        assertNull(Shadows.shadowOf(index).getNextStartedActivity());

        // A grant for code 2 completes the choice made before the request: thumbnail 2, so
        // photo3.jpg is copied and offered.
        index.onRequestPermissionsResult(2, PERMISSION, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(PhotoIndexTest.readAsset(PhotoIndexTest.PHOTO_DIR + "photo3.jpg"),
                Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertAttachChooser(index, "wallpaper.jpg");
    }

    @Test
    public void rationaleDialogRequestsOnlyOnOk() {
        // With a rationale due, choosing the item first shows a support AlertDialog instead of
        // requesting straight away.
        Shadows.shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(PERMISSION[0], true);
        Gallery213172_Content pager = PhotoPagerTest.openPager(0).get();
        Shadows.shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog must not request the permission, and only its positive button
        // requests it, again with code 2.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(pager).getLastRequestedPermission());

        Shadows.shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, Shadows.shadowOf(pager).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoChooserTheStreamSetsTheWallpaperAndToastsOnce() throws Exception {
        Shadows.shadowOf(app).grantPermissions(PERMISSION);
        // checkActivities(true) makes Robolectric refuse to start an intent that nothing resolves,
        // so the chooser cannot start and the app's fallback runs.
        Shadows.shadowOf(app).checkActivities(true);
        Gallery213172 index = Robolectric.buildActivity(Gallery213172.class).setup().get();
        // A wallpaper change before the app has set anything must not toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());

        chooseFromContextMenu(thumbnail(index, 0), 0);
        // The fallback sets the system wallpaper bitmap through WallpaperManager.
        assertNotNull(Shadows.shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two change broadcasts after one set must give a single "Wallpaper set" toast, not one
        // for each.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoChooserThePagerOpensTheWallpaperPicker() {
        Shadows.shadowOf(app).grantPermissions(PERMISSION);
        Shadows.shadowOf(app).checkActivities(true);
        // A picker activity is registered that resolves ACTION_SET_WALLPAPER, which is the intent
        // the pager is expected to start when the chooser cannot start.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = Shadows.shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new android.content.ComponentName("picker.app", "picker.app.Pick"));
        Shadows.shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Gallery213172_Content pager = PhotoPagerTest.openPager(1).get();
        Shadows.shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                Shadows.shadowOf(pager).getNextStartedActivity().getAction());
    }
}
