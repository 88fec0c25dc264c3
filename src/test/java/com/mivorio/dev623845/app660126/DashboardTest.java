package com.mivorio.dev623845.app660126;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Builds the activity that the manifest names as MAIN/LAUNCHER. */
    static Activity startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.mivorio.dev623845.app660126");
        List<ResolveInfo> launchers = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherListsSectionsAndOpensTheTappedOne() throws Exception {
        Activity activity = startLauncher();
        assertEquals("Photo Gallery", activity.getTitle().toString());

        RecyclerView grid = activity.findViewById(R.id.recycler);
        assertEquals(1, grid.getChildCount());
        TextView entry = (TextView) grid.getChildAt(0);
        assertEquals("Photos", entry.getText().toString());
        // The README's start command prints what the first screen shows.
        System.out.println("Screen: " + activity.getTitle() + "\nSection: " + entry.getText());

        entry.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery213172.class.getName(), started.getComponent().getClassName());
        Activity index = Robolectric.buildActivity(Gallery213172.class, started).setup().get();
        assertEquals("Photos", index.getTitle().toString());
    }
}
