/*
 * A ViewPager whose canScroll override only delegates, so it scrolls exactly like ViewPager; the
 * two-argument constructor allows inflation from XML layouts.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewpager extends ViewPager {

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }
}
