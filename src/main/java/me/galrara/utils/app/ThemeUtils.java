package me.galrara.utils.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.content.res.ResourcesCompat;

/** Android 主题相关工具 */
public class ThemeUtils {

    public static Drawable getDrawable(Context context, int attr) {
        return getDrawable(context, attr, 0);
    }

    /**
     * With a defResId of 0, the result is null when the attribute resolves to nothing. A nonzero
     * defResId is loaded against the same theme.
     */
    public static Drawable getDrawable(Context context, int attr, int defResId) {
        final int[] attrs = new int[]{
                attr
        };

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        final Drawable d = ta.getDrawable(0);
        // Recycle only after the drawable has been read, and never touch the TypedArray
        // afterwards.
        ta.recycle();

        if (d == null && defResId != 0) {
            return ResourcesCompat.getDrawable(context.getResources(), defResId, context.getTheme());
        }

        return d;
    }

    public static int getColor(Context context, int attr, int defColor) {
        final int[] attrs = new int[]{
                attr
        };

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        final int color = ta.getColor(0, defColor);
        ta.recycle();

        return color;
    }

    /** Obtain a theme resource id, or {@code defResId} if the attribute resolves to none */
    public static int resolveThemeResourceId(Context context, int attr, int defResId) {
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        // resourceId is 0 both when the attribute is unset and when it holds a literal value
        // instead of a reference. Both cases fall back to defResId.
        return outValue.resourceId != 0 ? outValue.resourceId : defResId;
    }

    /**
     * Obtain a theme resource id<br/>
     * returns <i>0</i> if the attribute resolves to no resource
     * @see #resolveThemeResourceId(Context, int, int)
     */
    public static int getResourceIdInTheme(Context context, int attr) {
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }

    /**
     * The theme required to create the context MUST be an attribute in theme
     * @return {@link ContextThemeWrapper} inflated from the theme
     */
    public static Context createContextThemeWrapper(Context src, int attr) {
        final int newTheme = getResourceIdInTheme(src, attr);

        // 0 means src's theme does not set the attribute. The message names the attribute so the
        // theme can be fixed.
        if (newTheme <= 0) {
            final String themeResName = src.getResources().getResourceName(attr);
            throw new IllegalStateException("Must specify " + themeResName + " in theme");
        }

        // The wrapper applies newTheme on top of src, and src itself is left unchanged.
        return new ContextThemeWrapper(src, newTheme);
    }

}
