/*
 * Builds Toasts from text or a string resource and can show them at once. The varargs duration is
 * optional: only its first element is read, and any value other than LENGTH_LONG falls back to
 * LENGTH_SHORT.
 */
package me.galrara.utils.view;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    public static Toast makeText(Context context, @StringRes int resId, int... duration) {
        // getText keeps any styling in the resource string.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static Toast makeText(Context context, CharSequence text, int... duration) {
        int t = Toast.LENGTH_SHORT;
        if (duration != null && duration.length > 0) {
            switch (duration[0]) {
                case Toast.LENGTH_SHORT:
                default:
                    t = Toast.LENGTH_SHORT;
                    break;
                case Toast.LENGTH_LONG:
                    t = Toast.LENGTH_LONG;
                    break;
            }
        }
        return Toast.makeText(context, text, t);
    }

    public static Toast show(Context context, @StringRes int resId, int... duration) {
        return show(context, context.getResources().getText(resId), duration);
    }

    public static Toast show(Context context, CharSequence text, int... duration) {
        Toast t = makeText(context, text, duration);
        // The shown Toast is returned so a caller can still cancel it.
        t.show();

        return t;
    }
}
