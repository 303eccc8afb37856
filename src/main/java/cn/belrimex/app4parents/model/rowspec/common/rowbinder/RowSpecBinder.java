/*
 * Binder for RowSpec rows with a caller-chosen layout; it takes only RowSpec data whose layout id
 * matches, and each row fills one span.
 */
package cn.belrimex.app4parents.model.rowspec.common.rowbinder;

import cn.belrimex.app4parents.model.rowspec.common.RowSpec;

public class RowSpecBinder extends AbsRowSpecBinder<RowSpec> {

    public RowSpecBinder(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public boolean canBindData(Object data) {
        return super.canBindData(data) && data instanceof RowSpec;
    }

    public static RowSpecBinder create(int layoutResId) {
        return new RowSpecBinder(layoutResId);
    }

    @Override
    public int getSpanSize(int maxSpanCount) {
        return 1;
    }
}
