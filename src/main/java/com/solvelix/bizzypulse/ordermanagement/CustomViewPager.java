/*
 * A plain ViewPager; its (Context, AttributeSet) constructor lets a layout inflate it from XML.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The catalogue's view pager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
