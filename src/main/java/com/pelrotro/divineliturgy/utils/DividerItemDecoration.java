package com.pelrotro.divineliturgy.utils;

import android.content.Context;

/**
 * Draws the theme's list divider (android:listDivider) after each row of a RecyclerView list.
 * The orientation is LinearLayoutManager.VERTICAL (1) for rows stacked top to bottom.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
