/*
 * Builds and drives a sliding popup placed over an anchor view inside the anchor's own layout
 * rather than a separate window. Builder.build() makes sure the anchor sits in a FrameLayout and
 * adds an inflated root layout after it, so the root draws on top. It puts the popup view in that
 * layout's dim LinearLayout and wraps it in a SlideUp that starts hidden with gestures off. The
 * returned PopupOverlay passes show, hide and toggle to the SlideUp, posting them for later while
 * the popup view still has no height. Slide progress fades the dim layout, visibility changes are
 * copied onto it, and both also reach the optional listener.
 */
package me.galrara.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mancj.slideup.SlideUp;

/**
 * 弹出筛选。
 * 
 * 并非Dialog。
 * 
 * 真实控件结构为：anchor view的父控件不是FrameLayout时，被包裹进一个FrameLayout
 * 
 * 修改前
 *        |
 * +----------------+
 * |  anchor view   |
 * +----------------+
 * 
 * 修改后
 *         |
 * +---------------+
 * |  root layout  |
 * | +-----------+ |
 * | |anchor view| |
 * | |(wrapped)  | |
 * | +-----------+ |
 * | +-----------+ |
 * | |slide view | |
 * | |           | |
 * +---------------+
 */
public class PopupOverlay {

    /**
     * The FrameLayout that holds both the anchor and the overlay root: either the anchor's
     * original parent or the wrapper that build() created.
     */
    private View mView;
    private SlideUp mSlideUp;

    public PopupOverlay(View view, SlideUp slideUp) {
        mView = view;
        mSlideUp = slideUp;
    }

    public View getView() {
        return mView;
    }

    // dim背景是外层，里面才是popup view
    public View getPopupView() {
        // The slider is the view given to the builder, so its parent, the view returned here, is
        // the dim layout.
        return (View) mSlideUp.getSliderView().getParent();
    }

    public void show() {
        doShowOrHideNoBug(new Runnable() {
            @Override
            public void run() {
                mSlideUp.show();
            }
        });
    }

    /*
     * popup view尚未布局（高度为0）时，延后到下一帧执行
     */
    private void doShowOrHideNoBug(Runnable runnable) {
        View view = getPopupView();
        // Example: a show() called right after build() finds a height of 0 and is posted; a later
        // call, made once the view has been laid out, runs at once.
        if (view.getHeight() == 0) {
            view.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void hide() {
        doShowOrHideNoBug(new Runnable() {
            @Override
            public void run() {
                mSlideUp.hide();
            }
        });
    }

    public void toggle() {
        doShowOrHideNoBug(new Runnable() {
            @Override
            public void run() {
                mSlideUp.toggle();
            }
        });
    }

    public boolean isShown() {
        // Asks SlideUp directly, so a show() that is still posted does not yet count as shown.
        return mSlideUp.isVisible();
    }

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

    public static class Builder {

        private static final int ROOT_LAYOUT_ID = R.layout.popup_layout;

        private Context mContext;
        private View mAnchorView;
        private View mPopupView;
        /**
         * -1 means a View was given instead of a layout resource.
         */
        private int mPopupViewResId;
        private int mGravity = Gravity.TOP;
        private OnPopupListener mOnPopupListener;
        private boolean mUseFixedSize = false;  // true: setSize; false: wrap_content
        /**
         * The largest share of the dim layout the popup may take: its height for TOP or BOTTOM,
         * its width for other gravities.
         */
        private float mMaxRatio = 0.75f;

        public Builder(Context context) {
            mContext = context;
        }
        
        /**
         * The two setPopupView overloads exclude each other, because each clears what the other
         * set, so the last call decides.
         */
        public Builder setPopupView(int resId) {
            mPopupViewResId = resId;
            mPopupView = null;
            return this;
        }

        public Builder setPopupView(View popupView) {
            mPopupView = popupView;
            mPopupViewResId = -1;
            return this;
        }

        public Builder setAnchorView(View view) {
            mAnchorView = view;
            return this;
        }
        
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }
        
        public Builder setUseFixedSize(boolean use) {
            mUseFixedSize = use;
            return this;
        }
        
        public Builder setMaxRatio(float ratio) {
            mMaxRatio = ratio;
            return this;
        }

        public Builder setOnPopupListener(OnPopupListener listener) {
            mOnPopupListener = listener;
            return this;
        }

        public PopupOverlay build() {
            View anchorView = mAnchorView;
            // 拿到锚点view和宿主
            ViewGroup parentView = (ViewGroup) anchorView.getParent();
            // anchor的直接父控件不是FrameLayout时，用FrameLayout包裹anchor view
            if (!(parentView instanceof FrameLayout)) {  // FrameLayout及其子类
                // Wrapping keeps the anchor's place: the new FrameLayout takes the anchor's index
                // and layout params in the old parent. If the anchor has no parent, it is only
                // wrapped, and the new frame is left unattached.
                FrameLayout parentViewNew = new FrameLayout(mContext);
                // 保持布局参数一致
                ViewGroup.LayoutParams lp = anchorView.getLayoutParams();
                // 把原来anchor view的位置先保存下来
                if (parentView != null) {
                    int index = parentView.indexOfChild(anchorView);
                    parentView.removeView(anchorView);
                    parentView.addView(parentViewNew, index, lp);
                }
                parentViewNew.addView(anchorView);
                parentView = parentViewNew;
            }

            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating against the parent without attaching gives the root the parent's
            // LayoutParams type. Adding it after the anchor makes the FrameLayout draw it above
            // the anchor.
            View rootView = inflater.inflate(ROOT_LAYOUT_ID, parentView, false);
            parentView.addView(rootView);
            final LinearLayout dimLayout = (LinearLayout) rootView.findViewById(R.id.dim);
            // popup view：xml和对象二选一
            View popupView = mPopupView;
            // A layout resource id takes precedence over the stored View; setPopupView(View) sets
            // the id to -1 to select the View.
            if (mPopupViewResId != -1) {
                popupView = inflater.inflate(mPopupViewResId, dimLayout, false);
            }
            dimLayout.addView(popupView);
            final View finalPopupView = popupView;
            // 最大宽高
            dimLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the dim layout and the popup have real sizes. Example with ratio
                    // 0.75 and a 1600 px tall dim layout under TOP gravity: fixed size gives the
                    // popup a height of 1200. In wrap mode, a 1400 px popup exceeds 1200, so the
                    // dim layout gets 400 px of bottom padding.
                    int gravity = mGravity;
                    ViewGroup.LayoutParams lp;
                    if (mUseFixedSize) {
                        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
                            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    (int) (dimLayout.getHeight() * mMaxRatio));
                        } else {
                            lp = new LinearLayout.LayoutParams((int) (dimLayout.getWidth() * mMaxRatio),
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                        }
                        finalPopupView.setLayoutParams(lp);
                    } else {
                        // 超出限定时，设置padding
                        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
                            int maxHeight = (int) (dimLayout.getHeight() * mMaxRatio);
                            if (finalPopupView.getHeight() > maxHeight) {
                                // 只调窗内
                                if (gravity == Gravity.TOP) {
                                    // Padding the side opposite the gravity shrinks the room left
                                    // for the popup while keeping it pinned to its starting edge.
                                    dimLayout.setPadding(0, 0, 0, dimLayout.getHeight() - maxHeight);
                                } else {
                                    dimLayout.setPadding(0, dimLayout.getHeight() - maxHeight, 0, 0);
                                }
                            }
                        } else {
                            int maxWidth = (int) (dimLayout.getWidth() * mMaxRatio);
                            if (finalPopupView.getWidth() > maxWidth) {
                                // 只调窗内
                                if (gravity == Gravity.START) {
                                    dimLayout.setPadding(0, 0, dimLayout.getWidth() - maxWidth, 0);
                                } else if (gravity == Gravity.END) {
                                    dimLayout.setPadding(dimLayout.getWidth() - maxWidth, 0, 0, 0);
                                }
                            }
                        }
                    }
                }
            });
            // slide up
            int duration = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The slide duration is the system short animation time. With gestures off, the popup
            // moves only through show, hide, toggle and taps on the dim layout.
            final SlideUp slideUp = new SlideUp.Builder(popupView)
                    .withStartGravity(mGravity)
                    .withStartState(SlideUp.State.HIDDEN)
                    .withGesturesEnabled(false)
                    .withAutoSlideDuration(duration)
                    .withListeners(new SlideUp.ListenerAdapter() {
                        @Override
                        public void onSlide(float percent) {
                            // Alpha falls linearly with the reported percent: 0 leaves the dim
                            // layout opaque, 50 makes it half transparent and 100 fully
                            // transparent.
                            dimLayout.setAlpha(1 - (percent / 100));
                            if (mOnPopupListener != null) {
                                mOnPopupListener.onSlide(percent);
                            }
                        }

                        @Override
                        public void onVisibilityChanged(int visibility) {
                            // The dim layout's visibility follows the slider's, so it covers the
                            // anchor only while the popup is visible.
                            dimLayout.setVisibility(visibility);
                            if (mOnPopupListener != null) {
                                mOnPopupListener.onVisibilityChanged(visibility);
                            }
                        }
                    }).build();
            // Starts INVISIBLE to match the HIDDEN start state until SlideUp reports a change.
            dimLayout.setVisibility(View.INVISIBLE);
            // Tapping the dim background hides the popup. Setting a click listener also makes the
            // dim layout clickable, so it takes the touches over the anchor while shown.
            dimLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUp.hide();
                }
            });

            return new PopupOverlay(parentView, slideUp);
        }
    }
}
