/*
 * Hosts one fragment whose class name and arguments arrive as intent extras, with an optional
 * title, theme, up navigation and full-screen layout flags. The static createIntent overloads fill
 * those extras. onCreate applies the theme and layout flags before the base class builds the
 * content view, then sets the up indicator and title. The base class calls createFragment only
 * when the container is empty, and this class rebuilds the fragment from the stored name. Insets
 * passed to onApplyWindowInsets are kept and returned by getWindowInsets.
 */
package me.galrara.appcompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import me.galrara.enhancedlayout.WindowInsetsDataSource;
import me.galrara.utils.app.AppBarCompat;

public class SingleFragmentActivity extends SingleFragmentActivityBase
        implements OnApplyWindowInsetsListener, WindowInsetsDataSource {
    public static final String EXTRA_ACTIVITY_TITLE = Intents.EXTRA("ACTIVITY_TITLE");
    public static final String EXTRA_ACTIVITY_THEME = Intents.EXTRA("ACTIVITY_THEME");
    public static final String EXTRA_NAVIGATE_UP = Intents.EXTRA("NAVIGATE_UP");
    public static final String EXTRA_FRAGMENT_NAME = Intents.EXTRA("FRAGMENT_NAME");
    public static final String EXTRA_FRAGMENT_ARGS = Intents.EXTRA("FRAGMENT_ARGS");
    public static final String EXTRA_IMMERSIVE_MODE_ENABLED = Intents.EXTRA("IMMERSIVE_MODE_ENABLED");

    /**
     * Last insets seen by onApplyWindowInsets; null until that first call.
     */
    private WindowInsetsCompat mWindowInsets;

    public static <T> Intent createIntent(Context context,
            Class<T> fragmentClass) {
        return createIntent(context, fragmentClass, null);
    }

    public static <T> Intent createIntent(Context context,
            Class<T> fragmentClass, Bundle fragmentArgs) {
        return createIntent(context, null, fragmentClass, fragmentArgs);
    }

    public static <T> Intent createIntent(Context context, String title,
            Class<T> fragmentClass) {
        return createIntent(context, title, fragmentClass, null);
    }

    /**
     * Stores the fragment's class name rather than an instance, so createFragment can rebuild it
     * by reflection; a null fragmentArgs is stored as is and later read back as null arguments.
     */
    public static <T> Intent createIntent(Context context, String title,
            Class<T> fragmentClass, Bundle fragmentArgs) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        intent.putExtra(EXTRA_FRAGMENT_ARGS, fragmentArgs);
        return intent;
    }

    @Deprecated
    public static <T> void startActivity(Activity context,
            Class<T> fragmentClass) {
        context.startActivity(createIntent(context, fragmentClass));
    }

    @Deprecated
    public static <T> void startActivity(Activity context,
            Class<T> fragmentClass, Bundle fragmentArgs) {
        context.startActivity(createIntent(context, fragmentClass, fragmentArgs));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because the base onCreate calls setContentView and a
        // theme set after inflation would not style those views.
        applyThemeIfNeeded();

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Up navigation is on unless the intent sets EXTRA_NAVIGATE_UP to false.
        if (AppBarCompat.hasActionBar(this) && intent.getBooleanExtra(EXTRA_NAVIGATE_UP, true)) {
            applyHomeAsUpIndicator();
        }
        if (intent.hasExtra(EXTRA_ACTIVITY_TITLE)) {
            setTitle(intent.getStringExtra(EXTRA_ACTIVITY_TITLE));
        }
    }

    private void applyThemeIfNeeded() {
        Intent intent = getIntent();
        // -1 marks a missing theme extra and leaves the manifest theme in place.
        int theme = intent.getIntExtra(EXTRA_ACTIVITY_THEME, -1);
        if (theme != -1) {
            setTheme(theme);
        }

        boolean enabled = intent.getBooleanExtra(EXTRA_IMMERSIVE_MODE_ENABLED, false);
        // These layout flags exist from API 16; they let the content extend under the system bars
        // while keeping inset values stable.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // Fragment.instantiate needs the stored class to have a public no-argument constructor;
        // the bundle becomes the fragment's arguments.
        return Fragment.instantiate(this,
                intent.getStringExtra(EXTRA_FRAGMENT_NAME),
                intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v,
            WindowInsetsCompat insets) {
        mWindowInsets = insets;
        return insets;
    }

    @Override
    public WindowInsetsCompat getWindowInsets() {
        return mWindowInsets;
    }
}
