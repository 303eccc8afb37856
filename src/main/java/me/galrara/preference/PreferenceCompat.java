/*
 * Preference that stores one data object and passes it, with the view holder, to an optional
 * BindViewDelegate after the standard binding. setData requests a rebind only when the value
 * changes, which sends the new data back through onBindViewHolder.
 */
package me.galrara.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.util.ObjectsCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * {@link Preference} extension that allows user to bind data in layout during onBindViewHolder.
 *
 */
public class PreferenceCompat extends Preference {
    private static final String TAG = "PreferenceCompat";

    private Object mData;
    private BindViewDelegate mBindViewDelegate;

    public PreferenceCompat(Context context) {
        super(context);
    }

    public PreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The delegate runs after super, so its view changes override the default binding.
        if (mBindViewDelegate != null)
            mBindViewDelegate.onBindViewHolder(this, holder, mData);
    }

    public void setData(Object data) {
        // Equal values, compared null-safely, skip notifyChanged; an object changed in place and
        // passed again therefore does not refresh the row.
        if (!ObjectsCompat.equals(mData, data)) {
            mData = data;
            notifyChanged();
        }
    }

    public Object getData() {
        return mData;
    }

    public void setBindViewDelegate(BindViewDelegate bindViewDelegate) {
        // No rebind happens here; the delegate is used from the next bind onward.
        mBindViewDelegate = bindViewDelegate;
    }
}
