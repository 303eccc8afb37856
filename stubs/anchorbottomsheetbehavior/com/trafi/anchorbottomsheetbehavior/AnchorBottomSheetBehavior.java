/* Stand-in for trafi's AnchorBottomSheetBehavior (the library is not served): only what this app calls. */
package com.trafi.anchorbottomsheetbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Material's BottomSheetBehavior with an anchored state between collapsed and expanded: the
 * half-expanded state (6), whose top edge is the anchor offset from the parent's top. Callbacks
 * get the state left as well as the state entered.
 */
public class AnchorBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private int mAnchorOffset = -1;

    public AnchorBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorBottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<V> behavior = BottomSheetBehavior.from(view);
        if (!(behavior instanceof AnchorBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with AnchorBottomSheetBehavior");
        }
        return (AnchorBottomSheetBehavior<V>) behavior;
    }

    /** The anchored sheet's top, in pixels from the parent's top. */
    public void setAnchorOffset(int anchorOffset) {
        mAnchorOffset = anchorOffset;
        setFitToContents(false);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        int parentHeight = parent.getHeight();
        if (mAnchorOffset >= 0 && parentHeight > 0) {
            float ratio = 1f - (float) mAnchorOffset / parentHeight;
            setHalfExpandedRatio(Math.min(Math.max(ratio, 0.01f), 0.99f));
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public void addBottomSheetCallback(SimpleBottomSheetCallback callback) {
        addBottomSheetCallback(new BottomSheetCallback() {
            private int mOldState = getState();

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                int oldState = mOldState;
                mOldState = newState;
                callback.onStateChanged(bottomSheet, oldState, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    public abstract static class SimpleBottomSheetCallback {

        public abstract void onStateChanged(@NonNull View bottomSheet, int oldState, int newState);
    }
}
