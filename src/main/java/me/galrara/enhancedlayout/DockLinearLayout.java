package me.galrara.enhancedlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * A {@link LinearLayoutCompat} that animates with sliding effect
 * when becoming visible/invisible.
 */
public class DockLinearLayout extends LinearLayoutCompat {

    /**
     * Default time out value till hides when {@link #show()} is called.
     */
    private static final int DEFAULT_TIMEOUT = 5000;



    /**
     * True from show() until hide(). The setVisibility() override below keeps it in step with
     * direct visibility changes.
     */
    private boolean mShowing;
    /**
     * True while no slide is running. startAnimation() refuses to start another slide while it is
     * false.
     */
    private boolean mAnimationFinished = true;

    /**
     * Runnable that will hide the view.
     */
    private final Runnable mTranslate = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public DockLinearLayout(Context context) {
        this(context, null);
    }

    public DockLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Start position when a sliding starts, always reference to a gravity
    private int mStartGravity;

    public DockLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.DockLinearLayout);
        // Without the attribute this is -1. That is neither LEFT nor TOP and is not horizontal, so
        // the view slides vertically on the bottom side.
        mStartGravity = attributes.getInt(R.styleable.DockLinearLayout_startGravity, -1);
        attributes.recycle();
    }

    /**
     * Set the view's behavior when starting a translation animation,
     * for example when {@link #show()} or {@link #hide()} was called.
     *
     * @param gravity value from {@code Gravity}; {@code Gravity.LEFT} and {@code Gravity.TOP}
     *                slide from the left and the top edge.
     */
    public void setStartGravity(int gravity) {
        mStartGravity = gravity;
    }

    /**
     * Show the view, actually, make the view visible.
     */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Show this view with given delay since hiding. A value of 0 means it is not
     * hidden automatically.
     *
     * @param timeoutInMillis delay in milliseconds.
     */
    public void show(int timeoutInMillis) {
        // Animate appearing if not showing
        if (!mShowing) {
            startAnimation(true);
            mShowing = true;
        }

        if (mAnimationFinished) {
            setVisibility(VISIBLE);
        }

        // Any pending auto-hide is dropped, so every call restarts the countdown. A timeout of 0
        // leaves the view shown until hide() is called.
        removeCallbacks(mTranslate);
        if (timeoutInMillis != 0) {
            postDelayed(mTranslate, timeoutInMillis);
        }
    }

    /**
     * Return whether this view is shown.
     *
     * @return the view is shown or not.
     */
    public boolean isShowing() {
        return mShowing;
    }

    private void startAnimation(final boolean show) {
        if (!mAnimationFinished)
            return;

        int gravity = mStartGravity;
        // Deltas are fractions of the view's own size. Showing moves from 1 (one full width or
        // height away) to 0 (its resting place), and hiding does the reverse.
        float fromXDelta = show ? 1f : 0f, fromYDelta = show ? 1f : 0f;
        float toXDelta = show ? 0f : 1f, toYDelta = show ? 0f : 1f;
        // Only an exact LEFT or TOP flips to the negative side. Combined values such as TOP|LEFT,
        // or START, keep the positive side.
        if (gravity == Gravity.LEFT || gravity == Gravity.TOP) {
            fromXDelta = -fromXDelta;
            fromYDelta = -fromYDelta;
            toXDelta = -toXDelta;
            toYDelta = -toYDelta;
        }

        if (Gravity.isHorizontal(gravity))
            fromYDelta = toYDelta = 0f;
        else
            fromXDelta = toXDelta = 0f;

        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
                // This must follow setVisibility(), because the override sets the flag back to
                // true.
                mAnimationFinished = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(show ? VISIBLE : GONE);
                mAnimationFinished = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    /**
     * Hide the view, actually, make the view invisible.
     */
    public void hide() {
        if (mShowing) {
            startAnimation(false);
            mShowing = false;
        }

        if (mAnimationFinished) {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        mShowing = visibility == VISIBLE;
        mAnimationFinished = true;
    }
}
