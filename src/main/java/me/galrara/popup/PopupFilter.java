/*
 * Shows a full-size popup over an anchor view, with its contents supplied by an Adapter, and
 * builds the PopupOverlay on first need. While an overlay exists, notifyDataSetChanged on the
 * adapter reaches the registered observer, which calls bindPopupView again with the overlay's
 * popup view. In lazy mode the overlay is built on the first show() and dropped once it has been
 * shown and has slid to GONE, so the next show() builds it anew. Otherwise setAdapter builds it at
 * once and keeps it. Visibility and slide events are passed on to an optional listener.
 */
package me.galrara.popup;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PopupFilter {
    
    public interface OnPopupListener {
        void onVisibilityChanged(int visibility);
        void onSlide(float slideOffset);
    }

    public static class PopupListenerAdapter implements OnPopupListener {
        @Override
        public void onVisibilityChanged(int visibility) {
        }

        @Override
        public void onSlide(float slideOffset) {
        }
    }

    private class MyPopupListener extends PopupOverlay.PopupListenerAdapter {

        /**
         * Set on the first VISIBLE event, so a GONE that arrives before the popup was ever shown
         * does not drop the overlay.
         */
        private boolean mShown = false;

        @Override
        public void onVisibilityChanged(int visibility) {
            if (mListener != null) {
                mListener.onVisibilityChanged(visibility);
            }

            // 滑动至不可见后回收
            if (visibility == View.VISIBLE) {
                mShown = true;
            } else if (visibility == View.GONE && mShown && mIsInLazyMode) {
                // With the overlay dropped, the next show() goes back through getPopupOverlay(),
                // which builds a fresh overlay and asks the adapter for new content.
                ensurePopupViewRecycled();
            }
        }

        @Override
        public void onSlide(float slideOffset) {
            if (mListener != null) {
                mListener.onSlide(slideOffset);
            }
        }
    }

    private View mAnchorView;
    private boolean mIsInLazyMode;
    private OnPopupListener mListener;

    private PopupOverlay mPopupOverlay;

    public PopupFilter(View anchorView, boolean lazy) {
        mAnchorView = anchorView;
        mIsInLazyMode = lazy;
    }

    public PopupFilter(View anchorView) {
        this(anchorView, true);
    }

    /**
     * Moving the observer to the new adapter means only the current adapter's changes reach this
     * filter. In non-lazy mode the overlay is built here, which needs a non-null adapter.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }

        if (!mIsInLazyMode) {
            getPopupOverlay();
        }
    }

    public void setListener(OnPopupListener listener) {
        mListener = listener;
    }

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // With no overlay yet there is nothing to rebind; the content is bound when the
            // overlay is next built.
            if (mPopupOverlay == null) {
                return;
            }

            View view = mPopupOverlay.getPopupView();
            if (view != null) {
                // on data set changed, rebind the popup view
                mAdapter.bindPopupView(PopupFilter.this, view);
            }
        }
    };

    private Adapter mAdapter;

    public static abstract class Adapter {

        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        public abstract void bindPopupView(PopupFilter popupFilter, View popupView);
        public abstract View createPopupView(ViewGroup parent);

        /**
         * Called once per overlay build, so in lazy mode createPopupView runs again each time the
         * overlay is rebuilt.
         */
        public View getPopupView(PopupFilter popupFilter, ViewGroup parent) {
            View view = createPopupView(parent);
            bindPopupView(popupFilter, view);
            return view;
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }
    }

    public boolean isShown() {
        return mPopupOverlay != null && mPopupOverlay.isShown();
    }

    public void show() {
        getPopupOverlay().show();
    }

    public void hide() {
        // Checking isShown() first avoids building an overlay only to hide it, since
        // getPopupOverlay() creates one when none exists.
        if (isShown()) {
            getPopupOverlay().hide();
        }
    }

    public void toggle() {
        if (isShown()) {
            hide();
        } else {
            show();
        }
    }

    private PopupOverlay getPopupOverlay() {
        if (mPopupOverlay == null) {
            // Wraps the adapter's content in a MATCH_PARENT FrameLayout, which the builder uses as
            // the sliding view. mAdapter must already be set, or the fill step below throws
            // NullPointerException.
            View anchorView = mAnchorView;
            Context context = anchorView.getContext();
            FrameLayout popupView = new FrameLayout(context);
            popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mPopupOverlay = new PopupOverlay.Builder(context)
                .setAnchorView(anchorView)
                .setPopupView(popupView)
                .setOnPopupListener(new MyPopupListener())
                .build();
            // fill popup
            popupView.addView(mAdapter.getPopupView(this, popupView));
        }
        return mPopupOverlay;
    }

    private void ensurePopupViewRecycled() {
        PopupOverlay popupOverlay = mPopupOverlay;
        // The field is cleared before the view is detached, so isShown() reads false and the next
        // show() rebuilds.
        mPopupOverlay = null;
        if (popupOverlay == null) {
            return;
        }
        View popupView = popupOverlay.getPopupView();
        if (popupView != null) {
            // empty popup view to make it recycled
            ViewGroup parent = (ViewGroup) popupView.getParent();
            parent.removeView(popupView);
        }
    }

}
