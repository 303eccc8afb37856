package me.galrara.recyclerviewdecoration;

import android.content.Context;

/**
 * The RecyclerView library's divider decoration under this package: draws the theme's
 * android:listDivider between the items, for {@link #HORIZONTAL} or {@link #VERTICAL} lists.
 */
public class DividerItemDecorationCompat extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecorationCompat(Context context, int orientation) {
        super(context, orientation);
    }
}
