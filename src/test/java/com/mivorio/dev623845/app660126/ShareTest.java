/*
 * Robolectric tests for sharing a photo. assertSharesPhoto takes the next started activity,
 * expects a chooser around ACTION_SEND of image/jpeg whose stream is a content URI of the app's
 * FileAssetProvider for an asset under PhotoIndexTest.PHOTO_DIR, and returns that URI. The tests
 * share from the index's context menu and from the pager's options and context menus. They then
 * read the URI back through a ContentResolver to check its bytes, type and OpenableColumns row,
 * and check how a missing asset is served.
 */
package com.mivorio.dev623845.app660126;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The provider URI followed by the asset path, e.g. PROVIDER + PHOTO_DIR + "photo1.jpg", is
     * the exact string each shared stream must equal.
     */
    private static final String PROVIDER =
            "content://com.mivorio.dev623845.app660126.provider.FileAssetProvider/";

    static Uri assertSharesPhoto(Activity activity, String file) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // separate starts, as the pager test does.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + PhotoIndexTest.PHOTO_DIR + file, stream.toString());
        return stream;
    }

    @Test
    public void indexContextMenuSharesThatPhoto() {
        Gallery213172 index = Robolectric.buildActivity(Gallery213172.class).setup().get();
        // Adapter position 1 maps to photo2.jpg: positions count from 0 while the file names count
        // from 1.
        WallpaperTest.chooseFromContextMenu(WallpaperTest.thumbnail(index, 1), 1);
        assertSharesPhoto(index, "photo2.jpg");
    }

    @Test
    public void pagerSharesTheCurrentPhotoFromBothMenus() {
        Gallery213172_Content pager = PhotoPagerTest.openPager(2).get();
        Shadows.shadowOf(pager).clickMenuItem(R.id.share);
        assertSharesPhoto(pager, "photo3.jpg");
        WallpaperTest.chooseFromContextMenu(PhotoPagerTest.page(pager, 2).findViewById(R.id.photo), 1);
        assertSharesPhoto(pager, "photo3.jpg");
    }

    @Test
    public void providerServesTheSharedPhotosBytesAndRow() throws Exception {
        Gallery213172 index = Robolectric.buildActivity(Gallery213172.class).setup().get();
        WallpaperTest.chooseFromContextMenu(WallpaperTest.thumbnail(index, 0), 1);
        Uri shared = assertSharesPhoto(index, "photo1.jpg");

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] photo = PhotoIndexTest.readAsset(PhotoIndexTest.PHOTO_DIR + "photo1.jpg");
        // The bytes the provider streams must equal the asset's bytes exactly.
        try (InputStream in = resolver.openInputStream(shared)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertArrayEquals(photo, out.toByteArray());
        }
        assertEquals("image/jpeg", resolver.getType(shared));
        // A query with no projection must still return one row, with DISPLAY_NAME set to the file
        // name and SIZE set to the asset's length in bytes.
        try (Cursor row = resolver.query(shared, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo1.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void missingAssetCannotBeOpenedAndHasNoSize() throws Exception {
        Uri missing = Uri.parse(PROVIDER + PhotoIndexTest.PHOTO_DIR + "missing.jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            // Opening must throw FileNotFoundException whose message names the URI; if a stream
            // opens instead, fail() ends the test.
            resolver.openInputStream(missing).close();
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        // The row still exists for a missing asset and still names the file, but it has no SIZE
        // column at all, so getColumnIndex gives -1.
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
            assertEquals("missing.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
