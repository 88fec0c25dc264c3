/*
 * Sets up the launcher dashboard. It turns the content ad on and keeps the action bar. It titles
 * the screen with the app name, uses the dashboard_main layout, and lists its sections from the
 * activity_000_classes array.
 */
package com.mivorio.dev623845.app660126;

/**
 * The launcher: the dashboard of the app's sections.
 */
public class Main extends DashboardActivity {

    @Override
    protected boolean hasContentAd() {
        return true;
    }

    @Override
    protected boolean isActionBarHidden() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard_main);
    }
}
