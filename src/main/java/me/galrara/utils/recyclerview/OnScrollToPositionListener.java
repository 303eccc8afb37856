/*
 * Callback fired with the RecyclerView and a last visible item position.
 */
package me.galrara.utils.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public interface OnScrollToPositionListener {
    void onScrollToPosition(RecyclerView recyclerView, int lastVisibleItemPosition);
}
