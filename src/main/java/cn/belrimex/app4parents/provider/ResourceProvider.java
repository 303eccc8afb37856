/*
 * Resolves strings, colours, colour lists and bitmaps from app resources through the application
 * context; create is the only way to build one.
 */
package cn.belrimex.app4parents.provider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class ResourceProvider {
    /**
     * Returns obj unchanged so it can be used inline; errorMsg goes through String.valueOf, so a
     * null message becomes "null".
     */
    public static <T> T checkNotNull(T obj, Object errorMsg) {
        if (null == obj) {
            throw new NullPointerException(String.valueOf(errorMsg));
        }
        return obj;
    }

    private final Context mContext;

    private ResourceProvider(Context ctx) {
        // Through create, a null context already fails at getApplicationContext, before this
        // check.
        mContext = checkNotNull(ctx, "context cannot be null");
    }

    public String getString(@StringRes int resId) {
        return mContext.getString(resId);
    }

    public String getString(@StringRes int resId, Object... args) {
        return mContext.getString(resId, args);
    }

    @ColorInt
    public int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    @NonNull
    public ColorStateList getColorStateList(@ColorRes int resId) {
        return ContextCompat.getColorStateList(mContext, resId);
    }

    /**
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded, so callers
     * must allow for it.
     */
    public Bitmap getBitmap(@DrawableRes int resId) {
        return BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public static ResourceProvider create(Context context) {
        context = context.getApplicationContext();
        return new ResourceProvider(context);
    }
}
