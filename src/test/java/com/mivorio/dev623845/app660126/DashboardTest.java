/*
 * Robolectric tests of the launcher dashboard. startLauncher resolves whichever activity the
 * manifest registers for MAIN/LAUNCHER, so the tests run the real entry point. They then check the
 * section grid and a tap on it, the share and about menu items, the column count on phone and
 * tablet screens, and that the grid drops its adapter once its activity is destroyed.
 */
package com.mivorio.dev623845.app660126;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Builds the activity that the manifest names as MAIN/LAUNCHER. */
    static Activity startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.mivorio.dev623845.app660126");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; if no launcher is declared, get(0) throws and every test that
        // uses this helper fails.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs the work posted to the main looper during setup, so the views are settled before
        // the checks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherListsSectionsAndOpensTheTappedOne() throws Exception {
        Activity activity = startLauncher();
        assertEquals("Photo Gallery", activity.getTitle().toString());

        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The grid holds one tile, and its text is the opened activity's label "Photos", not its
        // class name.
        assertEquals(1, grid.getChildCount());
        TextView entry = (TextView) grid.getChildAt(0);
        assertEquals("Photos", entry.getText().toString());
        // The README's start command prints what the first screen shows.
        System.out.println("Screen: " + activity.getTitle() + "\nSection: " + entry.getText());

        entry.performClick();
        // The tap goes through Navigator to startActivity, so Robolectric records the intent
        // instead of launching the screen.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery213172.class.getName(), started.getComponent().getClassName());
        Activity index = Robolectric.buildActivity(Gallery213172.class, started).setup().get();
        assertEquals("Photos", index.getTitle().toString());
    }

    @Test
    public void shareItemSendsATextNamingTheApp() throws Exception {
        Activity activity = startLauncher();
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.share));
        assertNotNull(menu.findItem(R.id.about));

        Shadows.shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser wraps the send intent as the EXTRA_INTENT of an ACTION_CHOOSER intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_name)));
        assertTrue(text, text.contains(activity.getPackageName()));
    }

    @Test
    public void aboutItemShowsNameAndVersionAndOtherItemsFallThrough() throws Exception {
        Activity activity = startLauncher();
        Shadows.shadowOf(activity).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        // This text is the about_version string filled with the package's versionName.
        assertEquals("Version 1.0", message.getText().toString());

        // Any id other than about, here home, makes handleMenuItem return false without showing a
        // dialog.
        assertFalse(AppInfo.handleMenuItem(activity, new RoboMenuItem(android.R.id.home)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletGridGetsMoreColumns() throws Exception {
        RecyclerView grid = startLauncher().findViewById(R.id.recycler);
        // 960 px wide, items aiming at 360 / 2 = 180 px: 5 columns of 192 come closest.
        assertEquals(960, grid.getWidth());
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Attached again, it starts once more from the phone's 2 columns.
        ViewGroup parent = (ViewGroup) grid.getParent();
        parent.removeView(grid);
        parent.addView(grid);
        // The count is 5 again, the same as at the first layout at 960 px.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void phoneGridKeepsItsColumns() throws Exception {
        RecyclerView grid = startLauncher().findViewById(R.id.recycler);
        assertTrue(grid.getWidth() > 0);
        // On the default phone configuration the manager keeps the 2 columns the activity passes
        // in.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void gridLetsItsAdapterGoWhenItLeavesTheWindow() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recycler);
        assertNotNull(grid.getAdapter());
        // Destroying the activity takes the grid out of its window, and the DetachingRecyclerView
        // is expected to have cleared its adapter by then.
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void spanCountTakesTheClosestItemWidthAndStopsWhenItPassesIt() {
        Activity activity = Robolectric.buildActivity(Main.class).setup().get();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(manager);
        // Reference 360 px, so items aim at 180 px wide.
        int[][] widthAndColumns = {{1200, 7}, {540, 3}, {300, 2}, {5000, 10}};
        // Each pair is a width and its expected columns. 1200 px gives 7 columns of about 171,
        // nearer to 180 than 6 of 200; 540 gives exactly 3 of 180; 300 gives 2 of 150; and 5000
        // yields 10.
        for (int[] expected : widthAndColumns) {
            view.layout(0, 0, expected[0], 100);
            // Reset each round so that computeSpanCount measures this view at its new width.
            manager.recyclerViewRef = new WeakReference<>(view);
            assertEquals(expected[0] + " px", expected[1], manager.computeSpanCount(2));
        }
    }
}
