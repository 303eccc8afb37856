/* Stand-in for spinnerwheel's AbstractWheel (the library is not served): only what this app calls. */
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Shows the adapter's current item in the middle of five rows, the items around it fading with
 * their distance by the passive coefficient. Dragging moves the current item one row at a time;
 * tapping a row makes its item current.
 */
public abstract class AbstractWheel extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private float mPassiveCoeff;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private final int mTouchSlop;
    private float mDownPosition;
    private float mLastPosition;
    private boolean mScrolling;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The touch position along the wheel's axis. */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** The wheel's length along its axis. */
    protected abstract int getBaseDimension();

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Makes the item current and tells the changing listeners; indexes outside the items are ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= itemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuild();
        notifyChanged(old);
    }

    private void notifyChanged(int old) {
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, mCurrentItem);
        }
    }

    public void setPassiveCoeff(float coeff) {
        mPassiveCoeff = coeff;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int itemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    /**
     * Shows the rows around the current item, which is first kept inside the item count; the
     * changing listeners hear of that move.
     */
    private void rebuild() {
        removeAllViews();
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = Math.min(mCurrentItem, count - 1);
        int half = VISIBLE_ITEMS / 2;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            boolean valid = index >= 0 && index < count;
            // Rows beyond the ends keep their place, invisible.
            View item = mAdapter.getItem(valid ? index : mCurrentItem, null, this);
            item.setVisibility(valid ? VISIBLE : INVISIBLE);
            item.setAlpha(1 - mPassiveCoeff * Math.abs(i) / (half + 1));
            addView(item);
        }
        if (mCurrentItem != old) {
            notifyChanged(old);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = getMotionEventPosition(event);
        int itemSize = Math.max(1, getBaseDimension() / VISIBLE_ITEMS);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition = position;
                mLastPosition = position;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(position - mDownPosition) > mTouchSlop) {
                    mScrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                int steps = (int) ((mLastPosition - position) / itemSize);
                if (mScrolling && steps != 0) {
                    mLastPosition -= steps * itemSize;
                    setCurrentItem(Math.max(0, Math.min(itemsCount() - 1, mCurrentItem + steps)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setCurrentItem(mCurrentItem + (int) (position / itemSize) - VISIBLE_ITEMS / 2);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
