/* Stand-in for mancj's SlideUp-Android SlideUp (the library is not served): only what this app calls. */
package com.mancj.slideup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;

/**
 * Slides a view in from, and out to, the edge named by the start gravity (TOP, BOTTOM, START or
 * END). Listeners get the hidden percentage as it slides (0 shown, 100 hidden) and the view's
 * visibility when it changes. It moves only through show, hide and toggle: there are no drag
 * gestures.
 */
public class SlideUp {

    public enum State {
        HIDDEN, SHOWED
    }

    private final View mSliderView;
    private final int mGravity;
    private final long mDuration;
    private final Listener[] mListeners;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat();
    private float mPercent;

    private SlideUp(Builder builder) {
        mSliderView = builder.mSliderView;
        mGravity = builder.mGravity;
        mDuration = builder.mDuration;
        mListeners = builder.mListeners;
        mAnimator.addUpdateListener(animation -> applyPercent((float) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPercent == 100) {
                    setVisibility(View.INVISIBLE);
                }
            }
        });
        mPercent = builder.mStartState == State.HIDDEN ? 100 : 0;
        mSliderView.setVisibility(mPercent == 100 ? View.INVISIBLE : View.VISIBLE);
    }

    public View getSliderView() {
        return mSliderView;
    }

    public boolean isVisible() {
        return mSliderView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        slideTo(0);
    }

    public void hide() {
        slideTo(100);
    }

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    private void slideTo(float percent) {
        mAnimator.cancel();
        mAnimator.setFloatValues(mPercent, percent);
        mAnimator.setDuration((long) (mDuration * Math.abs(percent - mPercent) / 100));
        mAnimator.start();
    }

    private void applyPercent(float percent) {
        mPercent = percent;
        float fraction = percent / 100;
        switch (mGravity) {
            case Gravity.TOP:
                mSliderView.setTranslationY(-fraction * mSliderView.getHeight());
                break;
            case Gravity.START:
                mSliderView.setTranslationX(-fraction * mSliderView.getWidth());
                break;
            case Gravity.END:
                mSliderView.setTranslationX(fraction * mSliderView.getWidth());
                break;
            default:
                mSliderView.setTranslationY(fraction * mSliderView.getHeight());
                break;
        }
        for (Listener listener : mListeners) {
            listener.onSlide(percent);
        }
    }

    private void setVisibility(int visibility) {
        if (mSliderView.getVisibility() == visibility) {
            return;
        }
        mSliderView.setVisibility(visibility);
        for (Listener listener : mListeners) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public interface Listener {

        void onSlide(float percent);

        void onVisibilityChanged(int visibility);
    }

    public static class ListenerAdapter implements Listener {

        @Override
        public void onSlide(float percent) {
        }

        @Override
        public void onVisibilityChanged(int visibility) {
        }
    }

    public static class Builder {

        private final View mSliderView;
        private int mGravity = Gravity.BOTTOM;
        private State mStartState = State.HIDDEN;
        private long mDuration = 300;
        private Listener[] mListeners = new Listener[0];

        public Builder(View sliderView) {
            mSliderView = sliderView;
        }

        public Builder withStartGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder withStartState(State startState) {
            mStartState = startState;
            return this;
        }

        /** Accepted for the library's interface; this stand-in has no drag gestures. */
        public Builder withGesturesEnabled(boolean enabled) {
            return this;
        }

        public Builder withAutoSlideDuration(int duration) {
            mDuration = duration;
            return this;
        }

        public Builder withListeners(Listener... listeners) {
            mListeners = listeners;
            return this;
        }

        public SlideUp build() {
            return new SlideUp(this);
        }
    }
}
