/*
 * Computes a RecyclerView's last visible adapter position, moved back by a given count and clamped
 * at zero, with one subclass per layout manager kind. Each instance records the runtime class name
 * of the manager it was built with, so a caller can tell when the view's manager has been replaced
 * and a new finder is needed. The manager itself is passed again on every call and cast to the
 * subclass's expected type.
 */
package me.galrara.utils.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import me.galrara.utils.ArraysEx;

public abstract class PositionFinder {
    private static final String TAG = PositionFinder.class.getSimpleName();

    /**
     * Holds the runtime class, not the declared one, so a Linear finder built with a
     * GridLayoutManager stores the grid class name.
     */
    private String mLayoutManagerClassName;

    public PositionFinder(RecyclerView.LayoutManager manager) {
        mLayoutManagerClassName = manager.getClass().getName();
    }

    public String getLayoutManagerClassName() {
        return mLayoutManagerClassName;
    }

    /**
     * The manager passed must match the subclass, or the cast throws ClassCastException. Example:
     * last visible 10 with reverseCount 3 gives 7, while last visible 1 with reverseCount 3 gives
     * -2, which is returned as 0.
     */
    public abstract int findLastVisibleItemPositions(RecyclerView.LayoutManager layoutManager, int reverseCount);

    public static class Linear extends PositionFinder {
        public Linear(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }
        @Override
        public int findLastVisibleItemPositions(RecyclerView.LayoutManager layoutManager, int reverseCount) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
            // When nothing is shown, findLastVisibleItemPosition yields RecyclerView.NO_POSITION
            // (-1), which the clamp also turns into 0.
            int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition() - reverseCount;
            if (lastItemPosition < 0) {
                lastItemPosition = 0;
            }
            return lastItemPosition;
        }
    }

    public static class Grid extends PositionFinder {
        public Grid(GridLayoutManager layoutManager) {
            super(layoutManager);
        }
        @Override
        public int findLastVisibleItemPositions(RecyclerView.LayoutManager layoutManager, int reverseCount) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition() - reverseCount;
            if (lastItemPosition < 0) {
                lastItemPosition = 0;
            }
            return lastItemPosition;
        }
    }

    public static class StaggeredGrid extends PositionFinder {
        private int[] mLastVisibleItemPositions;

        public StaggeredGrid(StaggeredGridLayoutManager layoutManager) {
            super(layoutManager);
        }
        @Override
        public int findLastVisibleItemPositions(RecyclerView.LayoutManager layoutManager, int reverseCount) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
            int spanCount = staggeredGridLayoutManager.getSpanCount();
            // The buffer is reused across scroll callbacks and reallocated only when the span count
            // differs from its length.
            if (mLastVisibleItemPositions == null || mLastVisibleItemPositions.length != spanCount) {
                mLastVisibleItemPositions = new int[spanCount];
            }
            // Fills the buffer with one last visible position per span. The value ArraysEx.max
            // derives from these is then shifted back and clamped like the other finders.
            staggeredGridLayoutManager.findLastVisibleItemPositions(mLastVisibleItemPositions);
            int lastItemPosition = ArraysEx.max(mLastVisibleItemPositions) - reverseCount;
            if (lastItemPosition < 0) {
                lastItemPosition = 0;
            }
            return lastItemPosition;
        }
    }
}
