/*
 * Robolectric tests for the photo pager activity. openPager starts it with an "index_position"
 * extra and drains the main looper, page asks its adapter for the fragment at a position and
 * returns that fragment's view, and text reads one TextView from such a view. The tests check the
 * starting page, each page's title, caption and photo, the caption toggle on all live pages and
 * after recreation, a scroll on the last page, and the photo's long-press menu. ShareTest and
 * WallpaperTest reuse openPager and page.
 */
package com.mivorio.dev623845.app660126;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs any posted work, so the pager and its pages exist before a test asserts.
     */
    static ActivityController<Gallery213172_Content> openPager(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery213172_Content.class)
                .putExtra("index_position", index);
        ActivityController<Gallery213172_Content> controller =
                Robolectric.buildActivity(Gallery213172_Content.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View page(Gallery213172_Content pager, int position) {
        // The adapter's result is cast to a support Fragment, so the adapter must hand out
        // fragments; getView stays null until that fragment's view has been created.
        return ((Fragment) pager.pagerAdapter.instantiateItem(pager.pager, position)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheTappedPhotoAndEachPageShowsItsOwn() throws Exception {
        // Index 1 is the middle of the three pages, so the pager has a neighbour on each side.
        Gallery213172_Content pager = openPager(1).get();
        assertEquals(3, pager.pagerAdapter.getCount());
        assertEquals(1, pager.pager.getCurrentItem());
        View page = page(pager, 1);
        assertEquals("Green", text(page, R.id.title));
        assertEquals("A green placeholder photo", text(page, R.id.caption));
        ImageView photo = page.findViewById(R.id.photo);
        // The photo's drawable is not yet set when the page appears, so the test waits for it with
        // PhotoIndexTest.idleUntil before asserting.
        PhotoIndexTest.idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());

        // Passing false jumps to page 2 without a smooth scroll; the looper is then idled so the
        // page is built before its title is read.
        pager.pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Blue", text(page(pager, 2), R.id.title));

        // An index below 0 is expected to open the pager at the first page rather than fail.
        assertEquals(0, openPager(-1).get().pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnLivePagesAndSurviveRecreation() throws Exception {
        ActivityController<Gallery213172_Content> controller = openPager(1);
        Gallery213172_Content pager = controller.get();
        // One click of the captions item must hide the captions view on the current page and on
        // both neighbours, which the pager keeps alive.
        Shadows.shadowOf(pager).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, page(pager, 1).findViewById(R.id.captions).getVisibility());
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.captions).getVisibility());
        assertEquals(View.GONE, page(pager, 2).findViewById(R.id.captions).getVisibility());

        // recreate() destroys the activity and builds a new one, so the hidden state has to come
        // back from saved state; controller.get() then returns the new instance.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        pager = controller.get();
        View page = page(pager, 1);
        assertEquals(View.GONE, page.findViewById(R.id.captions).getVisibility());
        ImageView photo = page.findViewById(R.id.photo);
        PhotoIndexTest.idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());

        // A second click toggles the captions back to visible.
        Shadows.shadowOf(pager).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.captions).getVisibility());
    }

    @Test
    public void captionUpdateIgnoresThePagePastTheLast() {
        Gallery213172_Content pager = openPager(2).get();
        // Scrolling on the last page also updates position + 1, which does not exist.
        pager.onPageScrolled(2, 0f, 0);
        // Position 3 lies past the last page, so the fragment cache must not gain an entry for it.
        assertNull(pager.pagerAdapter.fragmentCache.get(3));
    }

    @Test
    public void photoLongPressOpensTheActivitysContextMenu() {
        Gallery213172_Content pager = openPager(0).get();
        View photo = page(pager, 0).findViewById(R.id.photo);
        // The long press must be consumed (true) and open the activity's context menu as an
        // AlertDialog titled "Photo" with two items. Place 0 is the item WallpaperTest picks to
        // set a wallpaper, and place 1 is "Share", which ShareTest picks.
        assertEquals(true, photo.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo", Shadows.shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals(1, ((MenuItem) items.getItem(0)).getGroupId());
        assertEquals("Share", items.getItem(1).toString());
    }
}
