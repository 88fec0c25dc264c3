/*
 * Robolectric tests of the Gallery213172 photo index and its loading path. They cover the
 * thumbnail grid's columns, sizes and decoded bitmaps, and the intent a tap starts. They also
 * cover AsyncImageLoader's cache, a missing asset, a request racing the worker, and
 * BitmapDecoder's sampling. Loader work runs off the main thread, so the tests poll with idleUntil
 * until the callbacks posted to the main looper arrive.
 */
package com.mivorio.dev623845.app660126;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {
    /**
     * The asset folder of the index's photos; the file names come from the
     * Gallery213172_photo_index_files array.
     */
    static final String PHOTO_DIR = "Gallery213172/gallery_660126_623845_213172/";

    /** Lets the image loader's worker run and its callbacks reach the main looper. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, and returns without failing, so
        // the assertions that follow report whatever is still missing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static ImageView thumbnail(RecyclerView grid, int position) {
        // Throws NullPointerException when the position has no laid-out view holder.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    @Test
    public void gridShowsEachThumbnailDecodedFromItsAsset() throws Exception {
        Gallery213172 index = Robolectric.buildActivity(Gallery213172.class).setup().get();
        RecyclerView grid = index.findViewById(R.id.recycler);
        String[] files = index.getResources().getStringArray(R.array.Gallery213172_photo_index_files);
        assertEquals(files.length, grid.getAdapter().getItemCount());
        assertEquals(3, files.length);

        // Default display 320x470: squares of 106 round the 3.02 columns up to 4 of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Waits only on the last thumbnail, relying on the loader serving requests in the order
        // they were made.
        idleUntil(() -> thumbnail(grid, files.length - 1).getDrawable() != null);
        for (int i = 0; i < files.length; i++) {
            ImageView view = thumbnail(grid, i);
            assertEquals(80, view.getLayoutParams().width);
            // The tag holds the full asset path, which ThumbnailTask compares before putting a
            // drawable on a possibly recycled view.
            assertEquals(PHOTO_DIR + files[i], view.getTag());
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // 320x240 sampled by 4: the last halving that stays at or above the 32 px target.
            assertEquals(80, bitmap.getWidth());
            assertEquals(60, bitmap.getHeight());
        }
    }

    @Test
    public void tappingAThumbnailOpensThatPhoto() {
        Gallery213172 index = Robolectric.buildActivity(Gallery213172.class).setup().get();
        RecyclerView grid = index.findViewById(R.id.recycler);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent started = Shadows.shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery213172_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position travels as the index_position extra. CLEAR_TOP makes an existing
        // content screen in the task come forward, with the screens above it closed.
        assertEquals(2, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void loaderCallsBackOnAMissThenAnswersFromItsCache() throws Exception {
        AsyncImageLoader loader = AsyncImageLoader.create(RuntimeEnvironment.getApplication());
        List<BitmapDrawable> loaded = new ArrayList<>();
        // A miss returns null at once; the drawable arrives only through the callback.
        assertNull(loader.load(PHOTO_DIR + "photo2.jpg", loaded::add));
        idleUntil(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());

        BitmapDrawable cached = loader.load(PHOTO_DIR + "photo2.jpg", loaded::add);
        // The same Bitmap object comes back, so the second call was answered from the cache and
        // not by a fresh decode.
        assertSame(loaded.get(0).getBitmap(), cached.getBitmap());
    }

    @Test
    public void loaderMakesNoCallbackForAMissingAsset() throws Exception {
        AsyncImageLoader loader = AsyncImageLoader.create(RuntimeEnvironment.getApplication());
        List<BitmapDrawable> loaded = new ArrayList<>();
        // A missing asset gives null now, no callback later, and no cache entry.
        assertNull(loader.load(PHOTO_DIR + "missing.jpg", loaded::add));
        // A later request is served after the missing one, so its callback shows the worker is done.
        loader.load(PHOTO_DIR + "photo1.jpg", loaded::add);
        idleUntil(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());
        assertEquals(false, loader.cache.contains(PHOTO_DIR + "missing.jpg"));
    }

    @Test
    public void loaderServesARequestMadeAsItsWorkerFinishes() throws Exception {
        for (int i = 0; i < 200; i++) {
            AsyncImageLoader loader = AsyncImageLoader.create(RuntimeEnvironment.getApplication());
            List<BitmapDrawable> loaded = new ArrayList<>();
            // A new loader each round, whose first request is the missing asset, so only the
            // photo1 load can add to the list.
            loader.load(PHOTO_DIR + "missing.jpg", loaded::add);
            // Waits a little longer each time, so one of the loads lands as the worker leaves.
            for (long until = System.nanoTime() + i * 2000L; System.nanoTime() < until; ) {
            }
            loader.load(PHOTO_DIR + "photo1.jpg", loaded::add);
            idleUntil(() -> !loaded.isEmpty());
            // Exactly one callback: the photo1 request was neither lost while the worker was
            // finishing nor served twice.
            assertEquals("attempt " + i, 1, loaded.size());
        }
    }

    @Test
    public void decoderSamplesDownToNoLessThanTheTarget() throws Exception {
        byte[] photo = readAsset(PHOTO_DIR + "photo1.jpg");
        // The photo is 320x240 and the target 100x100. One halving gives 160x120, still at or
        // above 100; another would give 80, so the sample size is 2.
        Bitmap half = BitmapDecoder.decode(new ByteArrayInputStream(photo), 100, 100);
        assertEquals(160, half.getWidth());
        assertEquals(120, half.getHeight());
        // At 200 wide, 320 / 2 = 160 already falls below the target, so the loop never doubles and
        // the image stays whole.
        Bitmap whole = BitmapDecoder.decode(new ByteArrayInputStream(photo), 200, 100);
        assertEquals(320, whole.getWidth());
    }

    static byte[] readAsset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // InputStream.transferTo needs Java 9 or later on the test JVM.
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
