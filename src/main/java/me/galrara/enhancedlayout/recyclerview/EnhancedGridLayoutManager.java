package me.galrara.enhancedlayout.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The GridLayoutManager the grids of the app are built with.
 */
public class EnhancedGridLayoutManager extends GridLayoutManager {

    public EnhancedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
