package com.mivorio.dev623845.app660126;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager. Its selected page view is cleared by the pager activity on each page change.
 */
public class PhotoViewPager extends ViewPager {
    View selectedPageView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
