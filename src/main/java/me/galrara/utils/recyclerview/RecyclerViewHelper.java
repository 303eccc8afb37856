/*
 * Static helpers that move a RecyclerView to an adapter position. One can align the item with the
 * start edge. The other centers it horizontally, either with an animated scroll from its current
 * view or with an offset computed from a freshly measured item view.
 */
package me.galrara.utils.recyclerview;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.galrara.utils.view.ViewGroupHelper;

public class RecyclerViewHelper {

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        scrollToPosition(recyclerView, position, false);
    }

    /**
     * With {@code keep}, a visible item is scrolled to the start edge instead of re-laying out the list.
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position, boolean keep) {
        if (keep) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (position < firstPosition) {
                    recyclerView.scrollToPosition(position);
                } else if (position > lastPosition) {
                    // Re-setting the same adapter drops the current item views, so the
                    // scrollToPosition that follows is laid out afresh instead of being reached by
                    // scrolling forward from the visible range.
                    recyclerView.setAdapter(recyclerView.getAdapter());
                    recyclerView.scrollToPosition(position);
                } else {
                    // The position lies inside the visible range, so a laid-out view is expected.
                    // Its gap to the padded start edge is scrolled away: a top of 250 with
                    // paddingTop 16 gives scrollBy(0, 234).
                    View itemView = linearLayoutManager.findViewByPosition(position);
                    switch (linearLayoutManager.getOrientation()) {
                        case LinearLayoutManager.HORIZONTAL: {
                            int distance = itemView.getLeft() - recyclerView.getPaddingLeft();
                            recyclerView.scrollBy(distance, 0);
                            break;
                        }
                        case LinearLayoutManager.VERTICAL: {
                            int distance = itemView.getTop() - recyclerView.getPaddingTop();
                            recyclerView.scrollBy(0, distance);
                            break;
                        }
                    }
                }
            } else {
                recyclerView.scrollToPosition(position);
            }
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public static void linearSnapItemHorizontal(RecyclerView recyclerView, int position) {
        linearSnapItemHorizontal(recyclerView, position, true);
    }

    public static void linearSnapItemHorizontal(RecyclerView recyclerView, int position, boolean allowAnim) {
        // The cast throws ClassCastException unless the view uses a LinearLayoutManager. The
        // scroll is horizontal whatever the manager's orientation.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return;
        }

        int recyclerViewWidth = recyclerView.getWidth();
        View viewForPosition = layoutManager.findViewByPosition(position);
        if (viewForPosition == null || !allowAnim) {
            // Measure a fresh item view to center it without an existing child
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // The holder is created but never bound, so the measured width is that of the unbound
            // item layout for this view type.
            RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(position));
            View itemView = viewHolder.itemView;
            ViewGroupHelper.measureChild(recyclerView, itemView, 0, 0);
            int itemWidth = itemView.getMeasuredWidth();
            // This offset centers the item inside the padded width. For example, width 1080, no
            // padding and item width 300 give (1080 - 300) / 2 = 390, which
            // scrollToPositionWithOffset then applies.
            int offset = (recyclerViewWidth - ViewCompat.getPaddingStart(recyclerView)
                    - ViewCompat.getPaddingEnd(recyclerView) - itemWidth) / 2;
            layoutManager.scrollToPositionWithOffset(position, offset);
        } else {
            int left = viewForPosition.getLeft();
            int right = viewForPosition.getRight();
            // Scrolls by the gap between the item center and the view center. For example, left
            // 700 and right 1000 give 850, and 850 minus 540 for a 1080-wide view gives
            // smoothScrollBy(310, 0).
            int center = (left + right) / 2;
            int screenCenter = recyclerViewWidth / 2;
            recyclerView.smoothScrollBy(center - screenCenter, 0);
        }
    }
}
