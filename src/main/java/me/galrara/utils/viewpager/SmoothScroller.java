/*
 * Stretches every scroll started through startScroll by a fixed factor, passing the other
 * arguments and the interpolator straight to Scroller.
 */
package me.galrara.utils.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SmoothScroller extends Scroller {

    private static final String TAG = "FixedScroller";

    private float mDurationTimes = 1.75f;

    public SmoothScroller(Context context) {
        super(context);
    }

    public SmoothScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public SmoothScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration is multiplied by mDurationTimes and truncated, so a 250 ms request runs for
        // 437 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mDurationTimes));
    }

}
