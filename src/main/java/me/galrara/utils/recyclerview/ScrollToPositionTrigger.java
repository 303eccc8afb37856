/*
 * Scroll listener that notifies its listener once the list comes to rest with its end in view,
 * passing the last visible position. onScrolled refreshes a cached finder and the stored position.
 * When no scroll is in progress, it also forwards to onScrollStateChanged so those movements still
 * get checked. onScrollStateChanged then compares the stored position with the item count.
 */
package me.galrara.utils.recyclerview;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollToPositionTrigger extends RecyclerView.OnScrollListener {
    private static final String TAG = "ScrollBottomTrigger";

    private PositionFinderFactory mFinderFactory = new PositionFinderFactory();
    private int mReverseCount;
    private OnScrollToPositionListener mListener;

    private int mLastItemPosition;
    private PositionFinder mFinder;

    public ScrollToPositionTrigger(int reverseCount, OnScrollToPositionListener listener) {
        mReverseCount = reverseCount;
        mListener = listener;
    }

    public void setReverseCount(int reverseCount) {
        mReverseCount = reverseCount;
    }

    public void setFinderFactory(PositionFinderFactory factory) {
        mFinderFactory = factory;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        String expected = layoutManager.getClass().getName();
        // The finder is rebuilt whenever the manager's class changes, since each finder casts the
        // manager to its own type.
        if (mFinder == null || !TextUtils.equals(expected, mFinder.getLayoutManagerClassName())) {
            mFinder = mFinderFactory.create(recyclerView);
        }
        mLastItemPosition = mFinder.findLastVisibleItemPositions(layoutManager, mReverseCount);

        int scrollState = recyclerView.getScrollState();
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollStateChanged(recyclerView, scrollState);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        int itemCount = layoutManager.getItemCount();
        int lastItemPosition = mLastItemPosition;
        int reverseCount = mReverseCount;
        // mLastItemPosition already has reverseCount subtracted. With 20 items and reverseCount 3
        // the threshold is 16, which is met only when the last visible position is 19. If
        // itemCount - reverseCount - 1 is zero or less, any idle state with children passes.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && childCount > 0
                && lastItemPosition >= itemCount - reverseCount - 1) {
            if (mListener != null) {
                // A fresh finder with reverse count 0 reports the raw last visible position,
                // clamped at 0.
                mListener.onScrollToPosition(recyclerView,
                        mFinderFactory.create(recyclerView).findLastVisibleItemPositions(layoutManager, 0));
            }
        }
    }
}
