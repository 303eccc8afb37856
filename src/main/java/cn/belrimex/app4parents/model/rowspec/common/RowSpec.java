/*
 * Describes an ordinary list row that adds a style code and settable enabled, selectable and
 * auto-link flags to the shared row data. A new spec is enabled, not selectable and not
 * auto-linked, and its style is 0, which equals STYLE_DEFAULT.
 */
package cn.belrimex.app4parents.model.rowspec.common;

import cn.belrimex.app4parents.model.rowspec.common.rowbinder.RowSpecBinder;
import cn.belrimex.app4parents.model.rowspec.common.rowbinder.RowViewHolderImpl;

import me.galrara.fragment.BaseDetailsFragment;

public class RowSpec extends AbsRowSpec {

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_CARD_VIEW = 1;
    public static final int STYLE_CARD_VIEW_OPTIONAL = 2;

    private int mStyle;
    private boolean mAutoLink;
    private boolean mEnabled = true;
    private boolean mSelectable = false;

    public void setStyle(int style) {
        mStyle = style;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setAutoLink(boolean autoLink) {
        mAutoLink = autoLink;
    }

    @Override
    public boolean isAutoLink() {
        return mAutoLink;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    /**
     * create() sets no layout resource, so the layout id stays 0 unless a caller sets one;
     * createBinder takes the row item layout as a separate argument.
     */
    public static RowSpec create() {
        return new RowSpec();
    }

    /**
     * The binder is typed to RowSpec and RowViewHolderImpl, so callers bind rows without casts.
     */
    public static BaseDetailsFragment.RowBinder<RowSpec, RowViewHolderImpl<RowSpec>> createBinder(int rowItemLayoutResId) {
        return RowSpecBinder.create(rowItemLayoutResId);
    }
}
