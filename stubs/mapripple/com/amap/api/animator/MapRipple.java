/* Stand-in for the AMap port of MapRipple (not in the served AMap jars): only what this app calls. */
package com.amap.api.animator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Ripples around a point of an AMap map: circles that grow from the point to the given distance
 * (metres) and fade out as they grow, started one after another and repeating until stopped.
 */
public class MapRipple {

    private final AMap mMap;
    private LatLng mLatLng;
    private int mNumberOfRipples = 1;
    private int mFillColor = Color.BLACK;
    private int mStrokeWidth = 10;
    private float mDistance = 2000;
    private int mDurationBetweenTwoRipples = 4000;
    private int mRippleDuration = 12000;
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<ValueAnimator> mAnimators = new ArrayList<>();

    public MapRipple(AMap map, LatLng latLng, Context context) {
        mMap = map;
        mLatLng = latLng;
    }

    /** Moves the ripples, running ones included, to latLng. */
    public MapRipple withLatLng(LatLng latLng) {
        mLatLng = latLng;
        for (Circle circle : mCircles) {
            circle.setCenter(latLng);
        }
        return this;
    }

    public MapRipple withNumberOfRipples(int numberOfRipples) {
        mNumberOfRipples = numberOfRipples;
        return this;
    }

    public MapRipple withFillColor(int fillColor) {
        mFillColor = fillColor;
        return this;
    }

    public MapRipple withStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        return this;
    }

    /** The radius a ripple grows to, in metres. */
    public MapRipple withDistance(float distance) {
        mDistance = distance;
        return this;
    }

    public MapRipple withDurationBetweenTwoRipples(int millis) {
        mDurationBetweenTwoRipples = millis;
        return this;
    }

    public MapRipple withRippleDuration(int millis) {
        mRippleDuration = millis;
        return this;
    }

    public boolean isAnimationRunning() {
        return !mAnimators.isEmpty();
    }

    /** Starts the ripples anew with the current settings. */
    public void startRippleMapAnimation() {
        stopRippleMapAnimation();
        for (int i = 0; i < mNumberOfRipples; i++) {
            Circle circle = mMap.addCircle(new CircleOptions()
                    .center(mLatLng)
                    .radius(0)
                    .fillColor(mFillColor)
                    .strokeColor(mFillColor)
                    .strokeWidth(mStrokeWidth));
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(mRippleDuration);
            animator.setStartDelay((long) i * mDurationBetweenTwoRipples);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                int color = fade(mFillColor, 1f - fraction);
                circle.setRadius(fraction * mDistance);
                circle.setFillColor(color);
                circle.setStrokeColor(color);
            });
            mCircles.add(circle);
            mAnimators.add(animator);
            animator.start();
        }
    }

    /** Stops the ripples and takes their circles off the map. */
    public void stopRippleMapAnimation() {
        for (ValueAnimator animator : mAnimators) {
            animator.cancel();
        }
        for (Circle circle : mCircles) {
            circle.remove();
        }
        mAnimators.clear();
        mCircles.clear();
    }

    private static int fade(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor),
                Color.red(color), Color.green(color), Color.blue(color));
    }
}
