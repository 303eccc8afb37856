/*
 * Holds the display data shared by list row specs: a layout id, an icon, a title, a summary, an
 * indicator and width hints in ems. Each visual value can be given directly or as a resource id.
 * bind(Context) later turns those ids into real objects, so a spec can be built without a Context.
 * It must be bound before its getters return any value that was set by resource id. Subclasses
 * decide whether the row is enabled, selectable and auto-linked.
 */
package cn.belrimex.app4parents.model.rowspec.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

abstract public class AbsRowSpec {

    private int mLayoutResId;
    private Drawable mIcon;
    private int mIconResId;
    private Uri mIconUri;
    private CharSequence mTitle;
    private int mTitleResId;
    private int mTitleEms = -1;
    private CharSequence mSummary;
    private int mSummaryResId;
    private int mSummaryEms = -1;
    private Drawable mIndicator;
    private int mIndicatorResId;

    public void setLayoutResource(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Uri getIconUri() {
        return mIconUri;
    }

    /**
     * The three icon setters overwrite each other: the last call keeps its value and resets the
     * other two, so only one icon source is active at a time.
     */
    public void setIcon(Drawable icon) {
        mIcon = icon;
        mIconResId = -1;
        mIconUri = null;
    }

    public void setIcon(int iconResId) {
        mIcon = null;
        mIconResId = iconResId;
        mIconUri = null;
    }

    public void setIcon(Uri iconUri) {
        mIcon = null;
        mIconResId = -1;
        mIconUri = iconUri;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Clearing mTitle lets bind resolve the new resource; without it, an earlier direct title
     * would keep winning. setSummary(int) and setIndicator(int) work the same way.
     */
    public void setTitle(int titleResId) {
        mTitleResId = titleResId;
        mTitle = null;
    }

    public int getTitleEms() {
        return mTitleEms;
    }

    public void setTitleEms(int titleEms) {
        mTitleEms = titleEms;
    }

    public CharSequence getSummary() {
        return mSummary;
    }

    public void setSummary(CharSequence summary) {
        mSummary = summary;
    }

    public void setSummary(int summaryResId) {
        mSummaryResId = summaryResId;
        mSummary = null;
    }

    public int getSummaryEms() {
        return mSummaryEms;
    }

    public void setSummaryEms(int summaryEms) {
        mSummaryEms = summaryEms;
    }

    public abstract boolean isEnabled();

    public Drawable getIndicator() {
        return mIndicator;
    }

    public void setIndicator(Drawable indicator) {
        mIndicator = indicator;
    }

    public void setIndicator(int indicatorResId) {
        mIndicatorResId = indicatorResId;
        mIndicator = null;
    }

    public abstract boolean isSelectable();

    public abstract boolean isAutoLink();

    public void bind(Context context) {
        // -1 marks an icon given as drawable or URI, so only real resource ids are loaded
        if (mIcon == null && mIconResId > 0) {
            mIcon = ContextCompat.getDrawable(context, mIconResId);
        }

        // Each value is resolved only once. For example, after setTitle(id) the first bind fills
        // mTitle from that string, and a second bind, even with another Context, finds mTitle
        // non-null and leaves it as it is.
        if (mTitle == null && mTitleResId != 0) {
            mTitle = context.getString(mTitleResId);
        }

        if (mSummary == null && mSummaryResId != 0) {
            mSummary = context.getString(mSummaryResId);
        }

        if (mIndicator == null && mIndicatorResId != 0) {
            mIndicator = ContextCompat.getDrawable(context, mIndicatorResId);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " title:" + mTitle + " summary:" + mSummary;
    }
}
