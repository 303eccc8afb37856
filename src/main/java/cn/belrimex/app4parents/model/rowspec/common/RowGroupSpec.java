/*
 * Describes a section header row: create() ties it to the row_group layout, and all three
 * behaviour flags report false, so the header is never enabled, selectable or auto-linked.
 */
package cn.belrimex.app4parents.model.rowspec.common;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.common.rowbinder.RowGroupSpecBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class RowGroupSpec extends AbsRowSpec {

    public static RowGroupSpec create() {
        RowGroupSpec spec = new RowGroupSpec();
        spec.setLayoutResource(R.layout.row_group);
        return spec;
    }

    public static BaseDetailsFragment.RowBinder createBinder() {
        return RowGroupSpecBinder.create();
    }

    /**
     * This overload lets the caller give the header binder a different layout id.
     */
    public static BaseDetailsFragment.RowBinder createBinder(int layoutResId) {
        return RowGroupSpecBinder.create(layoutResId);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isAutoLink() {
        return false;
    }
}
