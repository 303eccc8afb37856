/*
 * FrameLayout footer for a list that shows a loading spinner, a button for the user to load more,
 * a finish logo, or nothing. All state lives in view visibility, the container's enabled flag and
 * a tag on the logo view, all inside the inflated layout and managed by DefaultDelegate; the
 * public methods only forward to it. Enabled means more can load, and the container then shows
 * either the spinner or the button. Disabled shows the finish logo when that option is on and
 * hides the container otherwise. Tapping the button switches back to the spinner and then notifies
 * the OnLoadMoreListener.
 */
package me.galrara.loadmorelayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class LoadMoreLayout extends FrameLayout {

    /**
     * Shared base for delegates: keeps the context, the owning layout and the listener, and calls
     * the listener only when one is set.
     */
    static abstract class AbstractLoadMoreLayoutDelegate implements LoadMoreLayoutDelegate {

        protected Context mContext;

        protected LoadMoreLayout mDelegator;

        protected OnLoadMoreListener mOnLoadMoreListener;

        AbstractLoadMoreLayoutDelegate(Context context, LoadMoreLayout delegator) {
            mContext = context;
            mDelegator = delegator;
        }

        void callOnLoadMoreListener() {
            if (null != mOnLoadMoreListener) {
                mOnLoadMoreListener.onLoadMore();
            }
        }

        @Override
        public void setOnLoadMoreListener(OnLoadMoreListener listener) {
            mOnLoadMoreListener = listener;
        }
    }

    /**
     * Operations the layout forwards, so another delegate could replace DefaultDelegate without
     * changing the public API.
     */
    interface LoadMoreLayoutDelegate {

        boolean isEnabled();

        void setEnabled(boolean enabled);

        void setUserLoadShown(boolean flag);

        boolean isUserLoadShown();

        boolean isLoading();

        void setLoadingDrawable(Drawable drawable);

        void setLoadingLabel(CharSequence loadingLabel);

        void setUserLoadLabel(CharSequence userLoadLabel);

        void setFinishLogoEnabled(boolean enabled);

        boolean isFinishLogoEnabled();

        void setFinishLogo(Drawable logo);

        void setOnLoadMoreListener(OnLoadMoreListener listener);

    }

    /**
     * Drives the views inflated from loading_more; every state method works by setting visibility
     * on them.
     */
    static class DefaultDelegate extends AbstractLoadMoreLayoutDelegate {

        /**
         * Its enabled flag, not the layout's own, is what isEnabled reports.
         */
        private View mContainer;

        private Button mLoadButton;

        private View mLoadingView;

        private ProgressBar mLoadingProgressBar;

        private TextView mLoadingText;

        /**
         * Besides showing the logo, its tag stores the finish-logo-enabled flag.
         */
        private ImageView mFinishLogoView;

        DefaultDelegate(Context context, LoadMoreLayout delegator) {
            super(context, delegator);
            // Inflated without attaching and then added, so the root keeps its own layout params
            // inside this FrameLayout.
            View root = LayoutInflater.from(context).inflate(R.layout.loading_more, delegator, false);
            mDelegator.addView(root);
            mContainer = root.findViewById(R.id.loadmorelayout_container);
            mLoadButton = root.findViewById(R.id.loadmorelayout_button);
            // The button is hidden and the spinner shown before the listener runs, so isLoading is
            // already true inside onLoadMore.
            mLoadButton.setOnClickListener(v -> {
                setUserLoadShown(false);
                callOnLoadMoreListener();
            });
            mLoadingView = root.findViewById(R.id.loadmorelayout_loading_layout);
            mLoadingProgressBar = root.findViewById(R.id.loadmorelayout_progress);
            mLoadingText = root.findViewById(R.id.loadmorelayout_loading_label);
            mFinishLogoView = root.findViewById(R.id.loadmorelayout_finish_logo);
        }

        @Override
        public boolean isEnabled() {
            return mContainer.isEnabled();
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Enabling always resets to the spinner, hiding both the button and the logo.
            if (enabled) {
                mLoadingView.setVisibility(VISIBLE);
                mLoadButton.setVisibility(GONE);
                mFinishLogoView.setVisibility(GONE);
                mContainer.setVisibility(VISIBLE);
            } else {
                mLoadingView.setVisibility(GONE);
                mLoadButton.setVisibility(GONE);
                if (isFinishLogoEnabled()) {
                    mFinishLogoView.setVisibility(VISIBLE);
                    mContainer.setVisibility(VISIBLE);
                } else {
                    mContainer.setVisibility(GONE);
                }
            }
            // Stored last; isEnabled and the other delegate methods read this flag.
            mContainer.setEnabled(enabled);
        }

        @Override
        public void setUserLoadShown(boolean flag) {
            // Ignored while disabled: after setEnabled(false), setUserLoadShown(true) leaves the
            // button hidden, and it does not come back on re-enable.
            if (isEnabled()) {
                mLoadingView.setVisibility(flag ? GONE : VISIBLE);
                mLoadButton.setVisibility(flag ? VISIBLE : GONE);
            }
        }

        @Override
        public boolean isUserLoadShown() {
            // Both queries report false while disabled, whatever visibility the views still have.
            return isEnabled() && mLoadButton.getVisibility() == VISIBLE;
        }

        @Override
        public boolean isLoading() {
            return isEnabled() && mLoadingView.getVisibility() == VISIBLE;
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            // Sizes the bar to the drawable's intrinsic size; a drawable with none reports -1,
            // which equals MATCH_PARENT.
            ViewGroup.LayoutParams lps = mLoadingProgressBar.getLayoutParams();
            lps.width = drawable.getIntrinsicWidth();
            lps.height = drawable.getIntrinsicHeight();
            mLoadingProgressBar.setLayoutParams(lps);
            mLoadingProgressBar.setIndeterminateDrawable(drawable);
        }

        @Override
        public void setLoadingLabel(CharSequence loadingLabel) {
            mLoadingText.setText(loadingLabel);
        }

        @Override
        public void setUserLoadLabel(CharSequence userLoadLabel) {
            mLoadButton.setText(userLoadLabel);
        }

        @Override
        public void setFinishLogoEnabled(boolean enabled) {
            // Stored as a Boolean tag; Boolean.TRUE.equals makes an unset tag read as false.
            mFinishLogoView.setTag(enabled);
            // While enabled the flag is only stored and is applied on the next setEnabled(false);
            // while disabled the change shows at once.
            if (!isEnabled()) {
                mLoadingView.setVisibility(GONE);
                mLoadButton.setVisibility(GONE);
                mFinishLogoView.setVisibility(enabled ? VISIBLE : GONE);
                mContainer.setVisibility(enabled ? VISIBLE : GONE);
            }
        }

        @Override
        public boolean isFinishLogoEnabled() {
            return Boolean.TRUE.equals(mFinishLogoView.getTag());
        }

        @Override
        public void setFinishLogo(Drawable logo) {
            mFinishLogoView.setImageDrawable(logo);
        }

    }

    public interface OnLoadMoreListener {

        void onLoadMore();

    }

    /**
     * Created in init, which every constructor reaches, so it is non-null for all public methods.
     */
    private LoadMoreLayoutDelegate mDelegate;

    public LoadMoreLayout(Context context) {
        this(context, null);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Delegate each action for ease of maintanance.
        mDelegate = new DefaultDelegate(getContext(), this);
        // Enabling comes first because setUserLoadShown is ignored while disabled; the start state
        // is the spinner with the finish logo off.
        mDelegate.setEnabled(true);
        mDelegate.setUserLoadShown(false);
        mDelegate.setFinishLogoEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a change compared with the container's flag, and keeps the View's own
        // enabled state in step through super.
        if (mDelegate.isEnabled() != enabled) {
            mDelegate.setEnabled(enabled);
            super.setEnabled(enabled);
        }
    }

    public void setUserLoadShown(boolean flag) {
        mDelegate.setUserLoadShown(flag);
    }

    public boolean isUserLoadShow() {
        return mDelegate.isUserLoadShown();
    }

    public boolean isLoading() {
        return mDelegate.isLoading();
    }

    /**
     * Set the default loading spinner to use during the load more.
     *
     * @param loadingResId  a drawable resource.
     */
    public void setLoadingDrawable(@DrawableRes int loadingResId) {
        // The resource is resolved with this view's context and theme.
        setLoadingDrawable(ContextCompat.getDrawable(getContext(), loadingResId));
    }

    /**
     * Set the default loading spinner to use during the load more.
     *
     * @param drawable  a drawable.
     */
    public void setLoadingDrawable(Drawable drawable) {
        mDelegate.setLoadingDrawable(drawable);
    }

    /**
     * Set the label that will be displayed while loading.
     *
     * @param loadingLabel  the label text.
     */
    public void setLoadingLabel(CharSequence loadingLabel) {
        mDelegate.setLoadingLabel(loadingLabel);
    }

    /**
     * Set the label that will be displayed if user load shown.
     *
     * @param userLoadLabel the label text.
     */
    public void setUserLoadLabel(CharSequence userLoadLabel) {
        mDelegate.setUserLoadLabel(userLoadLabel);
    }

    public void setFinishLogoEnabled(boolean enabled) {
        mDelegate.setFinishLogoEnabled(enabled);
    }

    public boolean isFinishLogoEnabled() {
        return mDelegate.isFinishLogoEnabled();
    }

    /**
     * Set the logo that will be displayed if finish loading.
     *
     * @param logoResId a drawable resource.
     */
    public void setFinishLogo(@DrawableRes int logoResId) {
        // Resolved the same way as the loading drawable before being forwarded.
        Drawable logo = ContextCompat.getDrawable(getContext(), logoResId);
        setFinishLogo(logo);
    }

    public void setFinishLogo(Drawable logo) {
        mDelegate.setFinishLogo(logo);
    }

    /**
     * Replaces any earlier listener; null stops notifications while the button still switches to
     * the spinner.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mDelegate.setOnLoadMoreListener(listener);
    }

}
