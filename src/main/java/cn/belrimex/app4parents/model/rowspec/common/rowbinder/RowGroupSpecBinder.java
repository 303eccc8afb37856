/*
 * Binder for RowGroupSpec rows that span the full grid width, using the row_group layout when none
 * is given.
 */
package cn.belrimex.app4parents.model.rowspec.common.rowbinder;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;

public class RowGroupSpecBinder extends AbsRowSpecBinder<RowGroupSpec> {

    public RowGroupSpecBinder(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public boolean canBindData(Object data) {
        // Both checks must pass, so a plain row spec that shares this layout id is still not
        // taken.
        return super.canBindData(data) && data instanceof RowGroupSpec;
    }

    public static RowGroupSpecBinder create() {
        return new RowGroupSpecBinder(R.layout.row_group);
    }

    public static RowGroupSpecBinder create(int layoutResId) {
        return new RowGroupSpecBinder(layoutResId);
    }

    @Override
    public int getSpanSize(int maxSpanCount) {
        return maxSpanCount;
    }
}
