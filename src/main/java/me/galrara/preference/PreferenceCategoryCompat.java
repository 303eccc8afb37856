/*
 * PreferenceCategory that carries an arbitrary data object and lets a BindViewDelegate customise
 * its view each time it is bound, after the default binding has run. Changing the data through
 * setData triggers a rebind, so the delegate sees the new value.
 */
package me.galrara.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.util.ObjectsCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class PreferenceCategoryCompat extends PreferenceCategory {
    private static final String TAG = "PreferenceCategoryCompat";

    private Object mData;
    private BindViewDelegate mBindViewDelegate;

    public PreferenceCategoryCompat(Context context) {
        super(context);
    }

    public PreferenceCategoryCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategoryCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Without a delegate, the category binds like a plain PreferenceCategory.
        if (mBindViewDelegate != null)
            mBindViewDelegate.onBindViewHolder(this, holder, mData);
    }

    public void setData(Object data) {
        // The equality check is null-safe. Passing an equal object, including the same instance
        // changed in place, skips notifyChanged, so no rebind happens.
        if (!ObjectsCompat.equals(mData, data)) {
            mData = data;
            notifyChanged();
        }
    }

    public Object getData() {
        return mData;
    }

    public void setBindViewDelegate(BindViewDelegate bindViewDelegate) {
        // Setting the delegate does not notify, so it takes effect from the next bind.
        mBindViewDelegate = bindViewDelegate;
    }
}
