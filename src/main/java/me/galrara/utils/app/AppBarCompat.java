/*
 * Wraps an AppCompatActivity's support action bar with static helpers for title, subtitle, the up
 * indicator and visibility. Setters go through requireActionBar and throw when no bar is
 * installed, while hasActionBar and isShowing report false instead.
 */
package me.galrara.utils.app;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class AppBarCompat {

    public static boolean hasActionBar(AppCompatActivity activity) {
        return getActionBar(activity) != null;
    }

    /**
     * Must run before the setters when the theme supplies no action bar, since otherwise
     * getSupportActionBar is null and they throw.
     */
    public static void setActionBar(AppCompatActivity activity, Toolbar toolbar) {
        activity.setSupportActionBar(toolbar);
    }

    public static void setTitle(AppCompatActivity activity, CharSequence title) {
        requireActionBar(activity).setTitle(title);
    }

    public static void setSubtitle(AppCompatActivity activity, CharSequence subtitle) {
        requireActionBar(activity).setSubtitle(subtitle);
    }

    private static ActionBar getActionBar(AppCompatActivity activity) {
        return activity.getSupportActionBar();
    }

    private static ActionBar requireActionBar(AppCompatActivity activity) {
        ActionBar ab = getActionBar(activity);

        // A null bar means the theme has no action bar and no toolbar was set; failing here keeps
        // every setter from a null dereference.
        if (ab == null) {
            throw new RuntimeException("Ensure the activity has an action bar...");
        }

        return ab;
    }

    public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity, boolean enabled) {
        requireActionBar(activity).setDisplayHomeAsUpEnabled(enabled);
    }

    public static void setHomeAsUpIndicator(AppCompatActivity activity, @DrawableRes int indicator) {
        // Loads the resource through the activity's context and delegates to the Drawable
        // overload.
        setHomeAsUpIndicator(activity, ContextCompat.getDrawable(activity, indicator));
    }

    public static void setHomeAsUpIndicator(AppCompatActivity activity, Drawable indicator) {
        requireActionBar(activity).setHomeAsUpIndicator(indicator);
    }

    public static void applyHomeAsUpIndicator(AppCompatActivity activity) {
        final int[] attrs = new int[]{
                R.attr.homeAsUpIndicator
        };

        final TypedArray ta = activity.getTheme().obtainStyledAttributes(attrs);
        // Index 0 matches the single attribute requested; the drawable is null if the theme leaves
        // it undefined, and it is read before recycle because the array must not be used
        // afterwards.
        final Drawable drawable = ta.getDrawable(0);
        ta.recycle();

        setHomeAsUpIndicator(activity, drawable);

        // show 'up' button
        setDisplayHomeAsUpEnabled(activity, true);
    }

    public static boolean isShowing(AppCompatActivity activity) {
        ActionBar ab = getActionBar(activity);
        return ab != null && ab.isShowing();
    }

    public static void show(AppCompatActivity activity) {
        requireActionBar(activity).show();
    }

    public static void hide(AppCompatActivity activity) {
        requireActionBar(activity).hide();
    }

}
