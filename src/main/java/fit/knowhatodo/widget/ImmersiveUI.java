/*
 * Lets a view, a fragment or an activity's content draw under the system bars while its toolbar
 * stays clear of them. with picks a builder that resolves the target view once, and setToolbar
 * names the toolbar. apply wraps the view in a ScrimInsetsFrameLayout, or uses the view itself if
 * it already is one. The layout's insets callback pushes the toolbar down by the top inset and
 * then calls the optional callback.
 */
package fit.knowhatodo.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;

public class ImmersiveUI {

    private Builder mBuilder;
    /**
     * Resolved once in the constructor, so with(fragment) must run after the fragment's view
     * exists; Fragment.getView returns null before that.
     */
    private final View mView;
    private ScrimInsetsFrameLayout mFrameLayout;
    private Toolbar mToolbar;

    private ImmersiveUI(Builder builder) {
        mView = builder.getView();
    }

    public static ImmersiveUI with(Activity activity) {
        return new BuilderForActivity(activity).build();
    }

    public static ImmersiveUI with(Fragment fragment) {
        return new BuilderForFragment(fragment).build();
    }

    public static ImmersiveUI with(View view) {
        return new BuilderForView(view).build();
    }

    public ImmersiveUI setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        return this;
    }

    public void apply() {
        apply(null);
    }

    /**
     * Needs setToolbar to have been called first, and the toolbar's layout params must be
     * MarginLayoutParams because of the cast below.
     */
    public void apply(Callback callback) {
        Context context = mView.getContext();
        ScrimInsetsFrameLayout frameLayout;
        if (mView instanceof ScrimInsetsFrameLayout) {
            frameLayout = (ScrimInsetsFrameLayout) mView;
        } else {
            // The wrapper takes the view's place in its parent, at the same index and with the
            // same layout params, then holds the view as its only child. A view with no parent is
            // wrapped but not inserted anywhere.
            ViewGroup parent = (ViewGroup) mView.getParent();
            frameLayout = new ScrimInsetsFrameLayout(context);

            if (parent != null) {
                int index = parent.indexOfChild(mView);
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                parent.removeView(mView);
                parent.addView(frameLayout, index, params);
            }

            frameLayout.addView(mView);
        }

        ViewGroup.MarginLayoutParams headerLayoutParams =
                (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
        // The original margin is read once, outside the callback, so repeated insets do not stack:
        // a margin of 8 and a top inset of 24 give 32 on every call, not 56 on the second.
        final int headerMargin = headerLayoutParams.topMargin;
        frameLayout.setWillMeasureByDefault(true);
        frameLayout.setOnInsetsCallback(insets -> {
            headerLayoutParams.topMargin = headerMargin + insets.top;
            mToolbar.setLayoutParams(headerLayoutParams);

            if (callback != null) {
                callback.onApplyImmersive(mView);
            }
        });
    }

    public interface Callback {

        void onApplyImmersive(View view);
    }

    public static abstract class Builder {
        public abstract View getView();

        public abstract ImmersiveUI build();
    }

    private static class BuilderForActivity extends Builder {

        private final Activity mActivity;

        public BuilderForActivity(Activity activity) {
            mActivity = activity;
        }

        @Override
        public View getView() {
            // The activity's android.R.id.content container, which holds the layout set with
            // setContentView.
            return mActivity.findViewById(android.R.id.content);
        }

        @Override
        public ImmersiveUI build() {
            return new ImmersiveUI(this);
        }
    }

    private static class BuilderForFragment extends Builder {

        private final Fragment mFragment;

        public BuilderForFragment(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public View getView() {
            return mFragment.getView();
        }

        @Override
        public ImmersiveUI build() {
            return new ImmersiveUI(this);
        }
    }

    private static class BuilderForView extends Builder {

        private final View mView;

        private BuilderForView(View view) {
            mView = view;
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public ImmersiveUI build() {
            return new ImmersiveUI(this);
        }
    }
}
