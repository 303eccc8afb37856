/*
 * Wraps a content view in a shared layout with a collapsing app bar, a title toolbar and an
 * action-bar toolbar, and exposes title, expansion and toolbar-height controls through the
 * StyledUI interface. Builder collects the inflater, parent and content view. It either builds the
 * wrapper or also installs its toolbar as the action bar of an activity or of a fragment's
 * activity. StyleUIImpl finds its views once in the constructor and pads the app bar by the top
 * system inset. It raises the app bar's elevation only when the bar is fully collapsed.
 */
package fit.knowhatodo.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.belrimex.app4parents.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.view.ViewUtils;

public interface StyledUI {

    View getView();

    void setTitle(int resId);

    void setTitle(CharSequence title);

    void setOnTitleClickListener(View.OnClickListener l);

    void setCollapsedToolbarHeight(int height);

    void setExpanded(boolean expanded);

    void applyActionBar(AppCompatActivity activity);

    void applyActionBar(Fragment fragment);

    class Builder {
        private ViewGroup mParent;
        private View mContentView;
        private LayoutInflater mInflater;

        public Builder(LayoutInflater inflater) {
            mInflater = inflater;
        }

        public Builder setParent(ViewGroup parent) {
            mParent = parent;
            return this;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public StyledUI build() {
            return new StyleUIImpl(mInflater, mParent, mContentView);
        }

        /**
         * Same as build followed by applyActionBar, for callers that want the toolbar set as the
         * action bar straight away.
         */
        public StyledUI apply(AppCompatActivity activity) {
            StyledUI UI = new StyleUIImpl(mInflater, mParent, mContentView);
            UI.applyActionBar(activity);
            return UI;
        }

        public StyledUI apply(Fragment fragment) {
            StyledUI UI = new StyleUIImpl(mInflater, mParent, mContentView);
            UI.applyActionBar(fragment);
            return UI;
        }
    }

    class StyleUIImpl
            implements StyledUI, AppBarLayout.OnOffsetChangedListener {

        private View mView;
        /**
         * Two separate toolbars: titles and title clicks go to mTitlebar, while mToolbar is what
         * applyActionBar installs as the action bar.
         */
        private Toolbar mTitlebar, mToolbar;
        private ImageView mTitlebarClickIndicator;
        private AppBarLayout mAppBarLayout;
        private CollapsingToolbarLayout mToolbarLayout;
        /**
         * Reused by every insets callback to hold the padding being applied.
         */
        private Rect mRect = new Rect();

        public StyleUIImpl(LayoutInflater inflater, ViewGroup parent, View view) {
            // Inflated with attachToRoot false, so parent only supplies layout params and the
            // caller must add getView() to a hierarchy itself.
            mView = inflater.inflate(R.layout.styled_ui, parent, false);
            ((FrameLayout) mView.findViewById(R.id.content_container)).addView(view);
            mAppBarLayout = mView.findViewById(R.id.appbar_layout);
            mAppBarLayout.addOnOffsetChangedListener(this);
            // Clipping is turned off on the app bar, and on a ViewGroup content view, so children
            // can draw beyond their bounds and into padding.
            mAppBarLayout.setClipChildren(false);
            mAppBarLayout.setClipToPadding(false);
            mToolbarLayout = mView.findViewById(R.id.ab_toolbar_layout);
            mToolbar = mView.findViewById(R.id.ab_toolbar);
            mTitlebar = mView.findViewById(R.id.ab_toolbar_title);
            mTitlebarClickIndicator = mView.findViewById(R.id.ab_toolbar_title_click_indicator);
            mTitlebarClickIndicator.setVisibility(View.GONE);

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                viewGroup.setClipToPadding(false);
                viewGroup.setClipChildren(false);
            }

            // The app bar's padding is captured once, so each insets callback sets the top to the
            // original top plus the inset instead of adding to padding already set: an original
            // top of 0 and an inset of 63 give 63 on every call.
            final Rect rect = ViewUtils.getViewPadding(mAppBarLayout);
            ScrimInsetsFrameLayout frameLayout = mView.findViewById(R.id.root_view);
            frameLayout.setWillMeasureByDefault(true);
            // Push the app bar below the top system inset
            frameLayout.setOnInsetsCallback(insets -> {
                mRect.set(rect);
                mRect.top += insets.top;
                ViewUtils.setViewPadding(mAppBarLayout, mRect);
            });
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int scrollRange = appBarLayout.getTotalScrollRange();
            float elevation = 0.0f;
            if ((-verticalOffset) >= scrollRange && scrollRange > 0) {
                Resources resources = appBarLayout.getContext().getResources();
                resources.getDimensionPixelSize(R.dimen.elevation_default_top_app_bar);
                elevation = resources.getDimensionPixelSize(R.dimen.action_bar_elevation);
            }
            ViewCompat.setElevation(appBarLayout, elevation);
            appBarLayout.invalidate();
        }

        @Override
        public View getView() {
            return mView;
        }

        public Toolbar getToolbar() {
            return mToolbar;
        }

        @Override
        public void setTitle(int resId) {
            mTitlebar.setTitle(resId);
        }

        @Override
        public void setTitle(CharSequence title) {
            mTitlebar.setTitle(title);
        }

        /**
         * The same listener goes to the title bar and its indicator. Passing null clears both and
         * hides the indicator, and any non-null listener shows it.
         */
        @Override
        public void setOnTitleClickListener(View.OnClickListener l) {
            mTitlebar.setOnClickListener(l);
            mTitlebarClickIndicator.setOnClickListener(l);
            mTitlebarClickIndicator.setVisibility(l != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setCollapsedToolbarHeight(int height) {
            ViewGroup.LayoutParams layoutParams = mToolbarLayout.getLayoutParams();
            layoutParams.height = height;
            mToolbarLayout.setLayoutParams(layoutParams);
        }

        @Override
        public void setExpanded(boolean expanded) {
            mAppBarLayout.setExpanded(expanded);
        }

        @Override
        public void applyActionBar(AppCompatActivity activity) {
            AppBarCompat.setActionBar(activity, mToolbar);
        }

        @Override
        public void applyActionBar(Fragment fragment) {
            // requireActivity throws IllegalStateException when the fragment is not attached; an
            // attached fragment whose activity is not an AppCompatActivity gets
            // IllegalArgumentException instead.
            FragmentActivity activity = fragment.requireActivity();
            if (!(activity instanceof AppCompatActivity)) {
                throw new IllegalArgumentException("require AppCompatActivity");
            }
            applyActionBar((AppCompatActivity) activity);
        }
    }
}
