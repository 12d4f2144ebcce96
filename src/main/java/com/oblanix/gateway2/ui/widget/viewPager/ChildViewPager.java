package com.oblanix.gateway2.ui.widget.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The main screen's page holder; MainActivity blocks its swiping with a touch listener. */
public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context) {
        super(context);
    }

    /**
     * The constructor used when the view is inflated from XML.
     */
    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
