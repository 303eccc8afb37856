package me.galrara.enhancedlayout;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Helps you to update view's <code>paddingTop</code> param.
 */
public class FitsSystemWindowsHelper {

    private boolean mWillIgnorePaddingTop;

    private WindowInsetsDataSource mWindowInsetsDataSource;

    public FitsSystemWindowsHelper() {
        this(true);
    }

    /**
     * Constructs a helper.
     *
     * @param willIgnorePaddingTop true to replace the view's top padding with the inset, false
     *                             to add the inset to it. The default value is true.
     */
    public FitsSystemWindowsHelper(boolean willIgnorePaddingTop) {
        mWillIgnorePaddingTop = willIgnorePaddingTop;
    }

    /**
     * Sets the source of window insets. If it provides insets, they are applied directly;
     * otherwise the view waits for insets to be dispatched.
     *
     * @param windowInsetsDataSource object that can provide window insets.
     */
    public void setWindowInsetsDataSource(WindowInsetsDataSource windowInsetsDataSource) {
        mWindowInsetsDataSource = windowInsetsDataSource;
    }

    /**
     * Fits view's <code>paddingTop</code> using {@link WindowInsetsCompat#getSystemWindowInsetTop()}.
     *
     * @param view to be updated.
     */
    public void fitsSystemWindows(final View view) {
        // The source is asked once per call. A missing source or null insets falls back to waiting
        // for dispatched insets.
        WindowInsetsCompat windowInsets = mWindowInsetsDataSource != null?
                mWindowInsetsDataSource.getWindowInsets() : null;
        if (windowInsets != null) {
            // No listener is installed on this path, so later inset changes do not update the
            // padding.
            fitsSystemWindows(view, windowInsets);
        } else {
            // Replaces any insets listener already set on the view. The insets are returned
            // unchanged.
            final int paddingTop = view.getPaddingTop();
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(),
                            view.getPaddingBottom());
                    FitsSystemWindowsHelper.this.fitsSystemWindows(view, insets);
                    return insets;
                }
            });
        }
    }

    private void fitsSystemWindows(View view, WindowInsetsCompat insets) {
        int left = view.getPaddingLeft();
        int right =view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        int top = insets.getSystemWindowInsetTop();

        // Left, right and bottom padding stay as they are. In add mode, a top padding of 8 with an
        // inset of 24 gives 32.
        if (!mWillIgnorePaddingTop)
            top += view.getPaddingTop();

        view.setPadding(left, top, right, bottom);
    }
}
