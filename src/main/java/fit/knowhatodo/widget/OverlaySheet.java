/*
 * Stacks an overlay view over an anchor view and fades it in and out. The Builder places the
 * anchor in a FrameLayout, creating one when the anchor's parent is not already a FrameLayout, and
 * adds the overlay as the last child. The sheet keeps the builder and reads the overlay, duration
 * and listener from it on each show or hide. On show the state moves HIDDEN, SHOWING, SHOWN, and
 * on hide it moves SHOWN, HIDING, HIDDEN; a jump skips the middle state. Each show or hide cancels
 * any running fade before starting its own.
 */
package fit.knowhatodo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class OverlaySheet {

    /**
     * isShowing and isHiding report only the in-progress states, so a fully visible sheet answers
     * false to isShowing and true to isShown.
     */
    private static final int HIDDEN = 0;
    private static final int HIDING = 1;
    private static final int SHOWING = 2;
    private static final int SHOWN = 3;

    /**
     * Shared with the builder, so later changes to its duration or listener apply to the next show
     * or hide.
     */
    private final Builder mBuilder;
    /**
     * The FrameLayout holding both the anchor and the overlay, not the anchor itself.
     */
    private final View mView;
    private int mState = HIDDEN;
    private ViewPropertyAnimator mAnimator;

    private OverlaySheet(View view, Builder builder) {
        mView = view;
        mBuilder = builder;
    }

    public View getView() {
        return mView;
    }

    public View getOverlayView() {
        return mBuilder.mOverlayView;
    }

    public boolean isShowing() {
        return mState == SHOWING;
    }

    public boolean isShown() {
        return mState == SHOWN;
    }

    public void show() {
        show(false);
    }

    public void show(boolean isJump) {
        final View overlayView = mBuilder.mOverlayView;
        final Listener listener = mBuilder.mListener;

        // Stops any fade still running from an earlier show or hide before alpha is changed again.
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        // A jump sets alpha, visibility and state at once.
        if (isJump) {
            overlayView.setAlpha(1.0f);
            overlayView.setVisibility(View.VISIBLE);
            mState = SHOWN;
            if (listener != null) {
                listener.onShow(this);
            }
        } else {
            final int duration = mBuilder.mAnimDuration;

            // In the animated path, visibility, SHOWING and onShow are all applied in
            // onAnimationStart, so the listener hears onShow as the fade begins and the end only
            // moves the state to SHOWN. The fade starts from whatever alpha the overlay has, so a
            // hide interrupted halfway resumes from there.
            mAnimator = overlayView.animate().alpha(1.0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            overlayView.setVisibility(View.VISIBLE);
                            mState = SHOWING;
                            if (listener != null) {
                                listener.onShow(OverlaySheet.this);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            overlayView.setVisibility(View.VISIBLE);
                            mState = SHOWN;
                        }
                    });
            mAnimator.start();
        }
    }

    public boolean isHiding() {
        return mState == HIDING;
    }

    public boolean isHidden() {
        return mState == HIDDEN;
    }

    public void hide() {
        hide(false);
    }

    public void hide(boolean isJump) {
        final View overlayView = mBuilder.mOverlayView;
        final Listener listener = mBuilder.mListener;

        if (mAnimator != null) {
            mAnimator.cancel();
        }

        // A jump hides at once without touching alpha, so the overlay keeps its last alpha until
        // the next show changes it.
        if (isJump) {
            mState = HIDDEN;
            overlayView.setVisibility(View.GONE);
            if (listener != null)
                listener.onHidden(this);
        } else {
            final int duration = mBuilder.mAnimDuration;

            // Here onHidden waits for the fade to finish, unlike onShow, which fires at its start;
            // the overlay is already GONE when the listener runs.
            mAnimator = overlayView.animate().alpha(0.0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mState = HIDING;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            overlayView.setVisibility(View.GONE);
                            mState = HIDDEN;
                            
                            if (listener != null) {
                                listener.onHidden(OverlaySheet.this);
                            }
                        }
                    });
            mAnimator.start();
        }
    }

    public static class Builder {

        private final Context mContext;
        private View mAnchorView;
        private int mOverlayViewResId;
        private View mOverlayView;
        private int mAnimDuration;
        private Listener mListener;

        public Builder(Context context) {
            mContext = context;
            // Defaults to the platform's short animation time, read from resources in
            // milliseconds.
            mAnimDuration = context.getResources().getInteger(
                    android.R.integer.config_shortAnimTime);
        }

        /**
         * Choosing a layout resource clears any view set before, and choosing a view sets the
         * resource id to View.NO_ID, so the last call wins.
         */
        public Builder setOverlayView(int resId) {
            mOverlayViewResId = resId;
            mOverlayView = null;
            return this;
        }

        public Builder setOverlayView(View view) {
            mOverlayView = view;
            mOverlayViewResId = View.NO_ID;
            return this;
        }

        public Builder setAnchorView(View view) {
            mAnchorView = view;
            return this;
        }

        /**
         * Unlike the other setters, this one does not return the builder, so it cannot sit in a
         * call chain.
         */
        public void setAnimDuration(int duration) {
            mAnimDuration = duration;
        }

        public Builder setListener(Listener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Requires setAnchorView first. For example, an anchor at index 2 of a LinearLayout is
         * removed, a new FrameLayout takes index 2 with the anchor's layout params, and the anchor
         * becomes the frame's first child. An anchor already inside a FrameLayout is left where it
         * is.
         */
        public OverlaySheet build() {
            View anchorView = mAnchorView;
            ViewGroup parent = (ViewGroup) anchorView.getParent();

            // Wrap the anchor in a FrameLayout so the overlay can be stacked on top of it
            if (!(parent instanceof FrameLayout)) {
                FrameLayout frameLayout = new FrameLayout(mContext);
                ViewGroup.LayoutParams params = anchorView.getLayoutParams();

                if (parent != null) {
                    int index = parent.indexOfChild(anchorView);
                    parent.removeView(anchorView);
                    parent.addView(frameLayout, index, params);
                }

                frameLayout.addView(anchorView);
                parent = frameLayout;
            }

            View overlayView;
            if (mOverlayViewResId != View.NO_ID) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated with the frame as parent, so FrameLayout layout params come from the
                // layout's attributes; the view is not attached until addView below.
                overlayView = inflater.inflate(mOverlayViewResId, parent, false);
            } else {
                overlayView = mOverlayView;
            }
            // Storing the inflated view back lets getOverlayView, show and hide reach it through
            // the builder.
            mOverlayView = overlayView;
            // Added last, so it draws above the anchor and any other children.
            parent.addView(overlayView);
            return new OverlaySheet(parent, this);
        }
    }

    /**
     * onShow is called when a show begins, or at once for a jump; onHidden is called after a hide
     * finishes, or at once for a jump.
     */
    public interface Listener {

        void onShow(OverlaySheet sheet);

        void onHidden(OverlaySheet sheet);
    }
}
