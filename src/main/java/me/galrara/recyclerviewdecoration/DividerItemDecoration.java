package me.galrara.recyclerviewdecoration;

import android.content.Context;

/**
 * Same as {@link DividerItemDecorationCompat}, also available under this name.
 */
public class DividerItemDecoration extends DividerItemDecorationCompat {

    /**
     * Only forwards to the DividerItemDecorationCompat constructor.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
