/*
 * Abstract base activity for dashboard screens, which subclasses complete through hasContentAd and
 * isActionBarHidden. On creation it either turns off up navigation when the action bar is hidden,
 * or finds this class's position in the list from getActivityClasses. It then loads a content ad
 * if the subclass asks for one and always notifies AdHelper. The options menu adds a share action
 * next to the inflated dashboard menu. A selected item either starts a share intent or goes to
 * AppInfo.handleMenuItem, then to the superclass.
 */
package com.mivorio.dev623845.app660126;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    /**
     * Index of this activity among the class names returned by
     * {@link #getActivityClasses()}, -1 if not found.
     */
    int dashboardIndex = -1;

    /**
     * Holds the underlying image view.
     */
    private ImageView imageView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isActionBarHidden()) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(false);
            }
        } else if (dashboardIndex == -1) {
            // The index is looked up only while it is still -1, so a value already set is kept.
            String[] classNames = getActivityClasses();
            String currentClassName = this.getClass().getName();
            // Entries from getActivityClasses are names relative to the app package, so each is
            // prefixed with the package and a dot before being compared with the fully qualified
            // class name.
            String packageName = getPackageName() + '.';

            int i = 0;
            for (String className : classNames) {
                if (currentClassName.equals(packageName + className)) {
                    break;
                }
                ++i;
            }
            // If nothing matched, the loop ran to the end and i equals the array length. For
            // example, with {"Home", "Stats"} and the current class com.pkg.Stats, i is 1; with
            // com.pkg.Other, i reaches 2 and the index stays -1.
            dashboardIndex = (i == classNames.length) ? -1 : i;
        }

        if (hasContentAd()) {
            // The cast expects the current layout to contain a LinearLayout with id
            // contentAdLayout.
            AdHelper.loadContentAd(this,
                    (LinearLayout) findViewById(R.id.contentAdLayout));
        }

        // Runs whether or not a content ad was requested.
        AdHelper.notifyActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // The share item is added in code after the resource menu is inflated, and it is always
        // shown as an action.
        MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (menuItem != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }


    protected abstract boolean hasContentAd();
    protected abstract boolean isActionBarHidden();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the share selection as consumed.
        if (item.getItemId() == R.id.share) {
            Intent intent = DeviceCheck.createShareIntent(this);
            startActivity(intent);
            return true;
        } else if (!AppInfo.handleMenuItem(this, item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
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

}
