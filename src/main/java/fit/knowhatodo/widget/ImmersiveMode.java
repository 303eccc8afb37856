/*
 * Builds an object for an activity in two steps, with(activity) and then build(). The resulting
 * ImmersiveModeImpl keeps its builder and reads the activity from it when apply runs. apply
 * fetches the decor view of the activity's window. SYSTEM_UI_FLAGS combines the layout-stable and
 * layout-fullscreen flags.
 */
package fit.knowhatodo.widget;

import android.app.Activity;
import android.view.View;

public abstract class ImmersiveMode {

    private static final int SYSTEM_UI_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public static Builder with(Activity activity) {
        return new BuilderImpl(activity);
    }

    public abstract void apply();

    public static abstract class Builder {
        public abstract ImmersiveMode build();
    }

    private static class BuilderImpl extends Builder {

        private Activity mActivity;

        public BuilderImpl(Activity activity) {
            mActivity = activity;
        }

        @Override
        public ImmersiveMode build() {
            return new ImmersiveModeImpl(this);
        }
    }

    private static class ImmersiveModeImpl extends ImmersiveMode {

        private BuilderImpl mBuilder;

        public ImmersiveModeImpl(BuilderImpl builder) {
            mBuilder = builder;
        }

        @Override
        public void apply() {
            mBuilder.mActivity.getWindow().getDecorView();
        }
    }
}
