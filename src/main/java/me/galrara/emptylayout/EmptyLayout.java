/*
 * A FrameLayout that shows one of three states, empty, error or loading, by switching the
 * displayed child of a ViewAnimator inflated from empty_layout. Each state's texts, drawable,
 * button and progress are kept in fields. A setter stores its value and writes it into the
 * matching view only while that state's child is on screen. showEmpty, showError and showLoading
 * switch the child, then push all stored values through an update method. Views are found inside
 * the current child by platform ids, so custom layouts set through setEmptyView, setErrorView and
 * setLoadingView fit without other changes.
 */
package me.galrara.emptylayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

public class EmptyLayout extends FrameLayout {

    /**
     * Child indices in the ViewAnimator. They must match the order of the empty, error and loading
     * containers in empty_layout, while the isXxxShown checks go by view id instead.
     */
    private static final int VIEW_EMPTY = 0;
    private static final int VIEW_ERROR = 1;
    private static final int VIEW_LOADING = 2;

    private ViewAnimator mViewContainer;

    private CharSequence mEmptyTitle;
    private CharSequence mEmptyMessage;
    private Drawable mEmptyDrawable;
    private CharSequence mEmptyButtonText;
    private OnClickListener mOnEmptyButtonClickListener;

    private CharSequence mErrorTitle;
    private CharSequence mErrorMessage;
    private Drawable mErrorDrawable;
    private CharSequence mErrorButtonText;
    private OnClickListener mOnErrorButtonClickListener;

    private CharSequence mLoadingTitle;
    private CharSequence mLoadingMessage;
    /**
     * Percent value, since updateLoadingView sets the bar's max to 100; for example, 40 fills the
     * bar to 40 percent.
     */
    private int mLoadingProgress;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against this parent with attachToRoot false returns the layout's own root, not
        // this, so it can be cast to ViewAnimator; addView then attaches it with the params
        // generated from its XML attributes.
        View view = inflater.inflate(R.layout.empty_layout, this, false);
        addView(view);

        mViewContainer = (ViewAnimator) view;

        // An absent attribute comes back as resource id 0 or as a null text or drawable. The
        // setXxxView methods ignore 0, and the text and drawable setters store null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyLayout, 0, 0);

        int emptyView = a.getResourceId(R.styleable.EmptyLayout_emptyView, 0);
        CharSequence emptyTitle = a.getText(R.styleable.EmptyLayout_emptyTitle);
        CharSequence emptyMessage = a.getText(R.styleable.EmptyLayout_emptyMessage);
        Drawable emptyDrawable = a.getDrawable(R.styleable.EmptyLayout_emptyDrawable);
        CharSequence emptyButtonText = a.getText(R.styleable.EmptyLayout_emptyButtonText);

        int errorView = a.getResourceId(R.styleable.EmptyLayout_errorView, 0);
        CharSequence errorTitle = a.getText(R.styleable.EmptyLayout_errorTitle);
        CharSequence errorMessage = a.getText(R.styleable.EmptyLayout_errorMessage);
        Drawable errorDrawable = a.getDrawable(R.styleable.EmptyLayout_errorDrawable);
        CharSequence errorButtonText = a.getText(R.styleable.EmptyLayout_errorButtonText);

        int loadingView = a.getResourceId(R.styleable.EmptyLayout_loadingView, 0);
        CharSequence loadingTitle = a.getText(R.styleable.EmptyLayout_loadingTitle);
        CharSequence loadingMessage = a.getText(R.styleable.EmptyLayout_loadingMessage);

        // Defaults to the loading state. A value other than 0, 1 or 2 matches no case below and
        // leaves the ViewAnimator on its starting child.
        int showDefault = a.getInt(R.styleable.EmptyLayout_showDefault, VIEW_LOADING);

        a.recycle();

        // These setters run before any show call, so they write into views only for the child
        // currently displayed. The other children get the stored values from their update method
        // once shown.
        setEmptyView(emptyView);
        setEmptyTitle(emptyTitle);
        setEmptyMessage(emptyMessage);
        setEmptyDrawable(emptyDrawable);
        setEmptyButtonText(emptyButtonText);

        setErrorView(errorView);
        setErrorTitle(errorTitle);
        setErrorMessage(errorMessage);
        setErrorDrawable(errorDrawable);
        setErrorButtonText(errorButtonText);

        setLoadingView(loadingView);
        setLoadingTitle(loadingTitle);
        setLoadingMessage(loadingMessage);

        // If the requested child is already displayed, the show method returns early. That is fine
        // here, because the setters above already filled that child's views.
        switch (showDefault) {
            case VIEW_EMPTY:
                showEmpty();
                break;
            case VIEW_ERROR:
                showError();
                break;
            case VIEW_LOADING:
                showLoading();
                break;
        }
    }

    public void setEmptyView(int layoutResId) {
        // 0 is what the constructor passes for a missing attribute, and it keeps the container's
        // current content.
        if (layoutResId == 0) return;
        setView(R.id.emptyView, layoutResId);

        if (isEmptyViewShown()) updateEmptyView();
    }

    /**
     * Empties the container with the given id and inflates the new layout into it; that container
     * must be a ViewGroup. The old views, with any text or listener set on them, are gone, which
     * is why the public callers refresh the child if it is on screen.
     */
    private void setView(int targetId, int layoutResId) {
        ViewGroup target = mViewContainer.findViewById(targetId);
        if (target.getChildCount() > 0) {
            target.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(layoutResId, target, false);
        // These explicit params replace the ones built from the layout root's attributes, so the
        // new content is always wrap_content and centered.
        target.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * findViewById also matches the current child itself and all its descendants, so a layout
     * needs only views with these platform ids, and any missing one is skipped. Null fields are
     * written as they are, which clears a text, image or listener.
     */
    private void updateEmptyView() {
        View view = mViewContainer.getCurrentView();
        final TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(mEmptyTitle);
        }

        final TextView message = view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(mEmptyMessage);
        }

        final ImageView icon = view.findViewById(android.R.id.icon);
        if (icon != null) {
            icon.setImageDrawable(mEmptyDrawable);
        }

        final Button button = view.findViewById(android.R.id.button1);
        if (button != null) {
            button.setText(mEmptyButtonText);
            button.setOnClickListener(mOnEmptyButtonClickListener);
        }
    }

    public void setEmptyTitle(CharSequence title) {
        mEmptyTitle = title;

        if (isEmptyViewShown()) {
            View view = mViewContainer.getCurrentView();
            final TextView titleView = view.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setText(mEmptyTitle);
            }
        }
    }

    public void setEmptyMessage(CharSequence message) {
        mEmptyMessage = message;

        if (isEmptyViewShown()) {
            View view = mViewContainer.getCurrentView();
            final TextView messageView = view.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setText(mEmptyMessage);
            }
        }
    }

    public void setEmptyDrawable(Drawable drawable) {
        mEmptyDrawable = drawable;

        if (isEmptyViewShown()) {
            View view = mViewContainer.getCurrentView();
            final ImageView imageView = view.findViewById(android.R.id.icon);
            if (imageView != null) {
                imageView.setImageDrawable(mEmptyDrawable);
            }
        }
    }

    public void setEmptyButtonText(CharSequence text) {
        mEmptyButtonText = text;

        if (isEmptyViewShown()) {
            View view = mViewContainer.getCurrentView();
            final Button button = view.findViewById(android.R.id.button1);
            if (button != null) {
                button.setText(mEmptyButtonText);
            }
        }
    }

    /**
     * Stored even when the empty child is off screen; updateEmptyView attaches it on the next
     * showEmpty.
     */
    public void setOnEmptyButtonClickListener(OnClickListener listener) {
        mOnEmptyButtonClickListener = listener;

        if (isEmptyViewShown()) {
            View view = mViewContainer.getCurrentView();
            final Button button = view.findViewById(android.R.id.button1);
            if (button != null) {
                button.setOnClickListener(mOnEmptyButtonClickListener);
            }
        }
    }

    public void showEmpty() {
        // No refresh is needed when child 0 is already displayed, because each empty setter writes
        // through while that child is on screen.
        if (mViewContainer.getDisplayedChild() == VIEW_EMPTY) return;

        mViewContainer.setDisplayedChild(VIEW_EMPTY);

        updateEmptyView();
    }

    /**
     * Checks the id rather than the index VIEW_EMPTY. Every empty setter uses it to decide whether
     * to write through.
     */
    public boolean isEmptyViewShown() {
        return mViewContainer.getCurrentView().getId() == R.id.emptyView;
    }

    public void setErrorView(int layoutResId) {
        if (layoutResId == 0) return;
        setView(R.id.errorView, layoutResId);

        if (isErrorViewShown()) updateErrorView();
    }

    /**
     * Same lookups as updateEmptyView, filled from the error fields.
     */
    private void updateErrorView() {
        View view = mViewContainer.getCurrentView();

        final TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(mErrorTitle);
        }

        final TextView message = view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(mErrorMessage);
        }

        final ImageView icon = view.findViewById(android.R.id.icon);
        if (icon != null) {
            icon.setImageDrawable(mErrorDrawable);
        }

        final Button button = view.findViewById(android.R.id.button1);
        if (button != null) {
            button.setText(mErrorButtonText);
            button.setOnClickListener(mOnErrorButtonClickListener);
        }
    }

    public void setErrorTitle(CharSequence title) {
        mErrorTitle = title;

        if (isErrorViewShown()) {
            View view = mViewContainer.getCurrentView();
            final TextView titleView = view.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setText(mErrorTitle);
            }
        }
    }

    public void setErrorMessage(CharSequence message) {
        mErrorMessage = message;

        if (isErrorViewShown()) {
            View view = mViewContainer.getCurrentView();
            final TextView messageView = view.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setText(mErrorMessage);
            }
        }
    }

    public void setErrorDrawable(Drawable drawable) {
        mErrorDrawable = drawable;

        if (isErrorViewShown()) {
            View view = mViewContainer.getCurrentView();
            final ImageView imageView = view.findViewById(android.R.id.icon);
            if (imageView != null) {
                imageView.setImageDrawable(mErrorDrawable);
            }
        }
    }

    public void setErrorButtonText(CharSequence text) {
        mErrorButtonText = text;

        if (isErrorViewShown()) {
            View view = mViewContainer.getCurrentView();
            final Button button = view.findViewById(android.R.id.button1);
            if (button != null) {
                button.setText(mErrorButtonText);
            }
        }
    }

    public void setOnErrorButtonClickListener(OnClickListener listener) {
        mOnErrorButtonClickListener = listener;

        if (isErrorViewShown()) {
            View view = mViewContainer.getCurrentView();
            final Button button = view.findViewById(android.R.id.button1);
            if (button != null) {
                button.setOnClickListener(mOnErrorButtonClickListener);
            }
        }
    }

    public void showError() {
        // Same early return as showEmpty, for index 1.
        if (mViewContainer.getDisplayedChild() == VIEW_ERROR) return;

        mViewContainer.setDisplayedChild(VIEW_ERROR);

        updateErrorView();
    }

    public boolean isErrorViewShown() {
        return mViewContainer.getCurrentView().getId() == R.id.errorView;
    }

    public void setLoadingView(int layoutResId) {
        if (layoutResId == 0) return;
        setView(R.id.loadingView, layoutResId);

        if (isLoadingViewShown()) updateLoadingView();
    }

    /**
     * Same as the other update methods, except the icon and button are replaced by a progress bar.
     */
    private void updateLoadingView() {
        View view = mViewContainer.getCurrentView();

        final TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(mLoadingTitle);
        }

        final TextView message = view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(mLoadingMessage);
        }

        final ProgressBar progressBar = view.findViewById(android.R.id.progress);
        if (progressBar != null) {
            // The max is reset to 100 on every refresh, replacing any max a custom layout set on
            // its progress bar.
            progressBar.setMax(100);
            progressBar.setProgress(mLoadingProgress);
        }
    }

    public void setLoadingTitle(CharSequence title) {
        mLoadingTitle = title;

        if (isLoadingViewShown()) {
            View view = mViewContainer.getCurrentView();
            final TextView titleView = view.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setText(mLoadingTitle);
            }
        }
    }

    public void setLoadingMessage(CharSequence message) {
        mLoadingMessage = message;

        if (isLoadingViewShown()) {
            View view = mViewContainer.getCurrentView();
            final TextView messageView = view.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setText(mLoadingMessage);
            }
        }
    }

    /**
     * The value is not range-checked here. ProgressBar clamps it, so with a max of 100 a value of
     * 150 shows a full bar.
     */
    public void setLoadingProgress(int progress) {
        mLoadingProgress = progress;

        if (isLoadingViewShown()) {
            View view = mViewContainer.getCurrentView();
            final ProgressBar progressBar = view.findViewById(android.R.id.progress);
            if (progressBar != null) {
                // The animated overload exists only from API 24 (N). On older versions the bar
                // jumps straight to the value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(mLoadingProgress, true);
                } else {
                    progressBar.setProgress(mLoadingProgress);
                }
            }
        }
    }

    public void showLoading() {
        // Same early return as showEmpty, for index 2.
        if (mViewContainer.getDisplayedChild() == VIEW_LOADING) return;

        mViewContainer.setDisplayedChild(VIEW_LOADING);

        updateLoadingView();
    }

    public boolean isLoadingViewShown() {
        return mViewContainer.getCurrentView().getId() == R.id.loadingView;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /**
     * Adds no fields. It exists so the overrides above return this type, and each constructor
     * forwards to the matching FrameLayout one.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }
    }
}
