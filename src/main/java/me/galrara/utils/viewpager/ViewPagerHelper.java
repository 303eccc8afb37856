/*
 * Uses reflection to replace a ViewPager's private scroller with a SmoothScroller driven by a
 * quintic ease-out curve, so page changes take longer and slow sharply near the end.
 */
package me.galrara.utils.viewpager;

import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerHelper {

    private static final String TAG = "ViewPagerHelper";

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Shifting t to t-1 makes the curve run from 0 at t=0 to 1 at t=1, and t=0.5 already
            // gives 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public static void applySmootherScroller(ViewPager viewPager) {
        try {
            // If the field is missing or cannot be set, the exception is only printed and the
            // pager keeps its own scroller.
            Field viewPageField = ViewPager.class.getDeclaredField("mScroller");
            viewPageField.setAccessible(true);
            viewPageField.set(viewPager, new SmoothScroller(viewPager.getContext(), sInterpolator));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

}
