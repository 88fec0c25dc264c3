package com.mivorio.dev623845.app660126;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

/**
 * Base of the app's screens. Subclasses give the layout and title, and call setupActivity() once
 * super.onCreate has returned.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a feature that is driven by a network setting is on.
     */
    static class ActivityHelper {
        /**
         * @return false for "none", the setting that turns the feature off
         */
        boolean isEnabled(Context context, String network) {
            return !"none".equals(network);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkActivityState()) {
            refreshContent();
        }
    }

    protected boolean usesDrawer() {
        return false;
    }

    /**
     * @return the app's sections, as class names relative to the package
     */
    public abstract String[] getActivityClasses();

    protected String getScreenName() {
        return getActivityTitle();
    }

    protected String getActivityType() {
        return "Activity";
    }

    protected abstract String getActivityTitle();

    protected boolean isAdEnabled() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * @return true when the content is to be refreshed each time the screen resumes
     */
    protected boolean checkActivityState() {
        return false;
    }

    protected abstract void setContentLayout();

    protected int getThemeStyle() {
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedWithBackgroundImage
                : R.style.AppTheme;
    }

    public void setupAds() {
        AdHelper.displayBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    public void refreshContent() {
        setTitle(getActivityTitle());
    }

    /**
     * Sets the content and the title, then the ads when they are on.
     */
    protected void setupActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        if (isAdEnabled()) {
            setupAds();
        }
    }
}
