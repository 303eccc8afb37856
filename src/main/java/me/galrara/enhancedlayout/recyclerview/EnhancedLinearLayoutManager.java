package me.galrara.enhancedlayout.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager the lists of the app are built with.
 */
public class EnhancedLinearLayoutManager extends LinearLayoutManager {

    public EnhancedLinearLayoutManager(Context context) {
        super(context);
    }

    public EnhancedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
