/*
 * Wraps the list built by ListFragment inside a SwipeRefreshLayout inflated from a themed layout,
 * so the list gains pull-to-refresh. onCreate prepares a themed context, and onCreateView inflates
 * the wrapper with it and nests the parent's view inside the widget with id swipe_refresh_widget.
 * onViewCreated then binds that widget, its listeners and the refreshable flag. A swipe calls
 * onStartRefreshing, which reaches onRefresh only while refreshable; subclasses override onRefresh
 * and onRetry. onDestroyView drops the widget reference so the next view is bound anew.
 */
package me.galrara.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import me.galrara.utils.app.ThemeUtils;

public class SwipeRefreshListFragment<VH extends RecyclerView.ViewHolder> extends ListFragment<VH> {

    private static final int LAYOUT_RES_ID = R.layout.swipe_refresh_layout;

    public static final int SWIPE_REFRESH_WIDGET = R.id.swipe_refresh_widget;

    /**
     * Kept apart from the widget so setRefreshable works before the view exists; ensureViews later
     * copies it onto the widget.
     */
    private boolean mRefreshable = true;
    /**
     * Set by ensureViews; null before onViewCreated and after onDestroyView.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Context mStyledContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = requireContext();
        int styledThemeId = ThemeUtils.resolveThemeResourceId(context, R.attr.swipeRefreshFragmentTheme,
                R.style.SwipeRefreshFragmentThemeOverlay);
        // Kept for onCreateView, which runs after this and needs the resolved theme for its
        // attribute lookup and inflation.
        mStyledContext = new ContextThemeWrapper(context, styledThemeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no AttributeSet, the layout comes only from the style referenced by
        // swipeRefreshFragmentStyle in the themed context, and falls back to LAYOUT_RES_ID when
        // that gives none.
        TypedArray a = mStyledContext.obtainStyledAttributes(null, R.styleable.SwipeRefreshFragment,
                R.attr.swipeRefreshFragmentStyle, 0);
        final int layoutResId =
                a.getResourceId(R.styleable.SwipeRefreshFragment_android_layout, LAYOUT_RES_ID);
        a.recycle();

        LayoutInflater styledInflater = inflater.cloneInContext(mStyledContext);
        // attachToRoot is false: container only supplies layout params, and the fragment framework
        // attaches the returned view.
        View contentView = styledInflater.inflate(layoutResId, container, false);
        if (!(contentView instanceof ViewGroup)) {
            throw new RuntimeException("The root view is not a ViewGroup class");
        }

        View view = contentView.findViewById(SWIPE_REFRESH_WIDGET);
        if (!(view instanceof ViewGroup)) {
            throw new RuntimeException(
                    "Content has view with id attribute 'R.id.swipe_refresh_widget'" +
                            " that is not a ViewGroup class");
        }

        // The parent fragment's view is made with the original inflater and stretched to fill the
        // refresh widget.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        ((ViewGroup) view).addView(parentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureViews();
    }

    private void ensureViews() {
        // The early return makes the repeated calls from onViewCreated and setRefreshing cheap.
        if (mSwipeRefreshLayout != null) {
            return;
        }

        View contentView = getView();
        if (contentView == null) {
            throw new IllegalStateException("Content view not yet created");
        }

        // SwipeRefreshLayout is a subclass of ViewGroup
        View swipeRefreshView = contentView.findViewById(SWIPE_REFRESH_WIDGET);
        // Stricter than the ViewGroup check in onCreateView, since the widget must be a real
        // SwipeRefreshLayout to be bound here.
        if (!(swipeRefreshView instanceof SwipeRefreshLayout)) {
            throw new RuntimeException(
                    "Content has view with id attribute 'R.id.swipe_refresh_widget'" +
                            " that is not a ViewGroup class");
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) swipeRefreshView;

        SwipeRefreshLayoutUtils.applyAccentColor(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setEnabled(mRefreshable);
        // Returning true from the touch listener consumes the event before SwipeRefreshLayout
        // handles it, so no pull can start while loading or error views show.
        mSwipeRefreshLayout.setOnTouchListener((v, event) -> shouldDisableSwipeRefreshGesture());
        mSwipeRefreshLayout.setOnRefreshListener(this::onStartRefreshing);
        // The error view's button goes to onRetry, not onRefresh.
        setOnErrorButtonClickListener(v -> onRetry());
    }

    /**
     * Consumes touch events while the loading or error view is shown.
     */
    private boolean shouldDisableSwipeRefreshGesture() {
        return isLoadingViewShown() || isErrorViewShown();
    }

    public boolean isRefreshable() {
        return mRefreshable;
    }

    public void setRefreshable(boolean refreshable) {
        mRefreshable = refreshable;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(refreshable);
        }
    }

    public boolean isRefreshing() {
        // False whenever no view is bound.
        return mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        // Throws IllegalStateException if called before the view exists. When not refreshable the
        // widget is disabled, so the spinner is left unchanged.
        ensureViews();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isEnabled()) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    protected void onRefresh() {
        // to do nothing here
    }

    protected void onRetry() {
        // to do nothing here
    }

    protected void onStartRefreshing() {
        onStartRefreshing(false);
    }

    /**
     * Passing true reaches onRefresh even while refreshable is false, as for a reload started from
     * code.
     */
    protected void onStartRefreshing(boolean ignoreRefreshable) {
        if (ignoreRefreshable || isRefreshable()) {
            onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        fixSupportV4Issues();
        super.onDestroyView();
        // Cleared after super so isRefreshing reports false and ensureViews looks the widget up
        // again in the next view.
        mSwipeRefreshLayout = null;
    }

    private void fixSupportV4Issues() {
    }
}
