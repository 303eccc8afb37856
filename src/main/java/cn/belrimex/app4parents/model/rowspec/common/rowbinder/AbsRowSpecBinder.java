/*
 * Base binder that turns AbsRowSpec rows into list items: it inflates the one layout resource it
 * was built with, hands binding to RowViewHolderImpl, and each row fills one span. It claims a
 * data item only when the spec's own layout resource id equals that layout.
 */
package cn.belrimex.app4parents.model.rowspec.common.rowbinder;

import android.view.View;
import android.view.ViewGroup;

import cn.belrimex.app4parents.model.rowspec.common.AbsRowSpec;

import me.galrara.fragment.BaseDetailsFragment;

public abstract class AbsRowSpecBinder<T extends AbsRowSpec> extends BaseDetailsFragment.RowBinder<T, RowViewHolderImpl<T>> {

    private final int mLayoutResId;

    public AbsRowSpecBinder(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    @Override
    public RowViewHolderImpl<T> createViewHolder(ViewGroup parent) {
        final View itemView = inflate(parent, mLayoutResId);
        return new RowViewHolderImpl<>(itemView);
    }

    @Override
    public void bindViewHolder(RowViewHolderImpl<T> holder, T item) {
        holder.bind(item);
    }

    @Override
    public boolean canBindData(Object data) {
        if (!(data instanceof AbsRowSpec)) {
            return false;
        }

        // The layout id works as the dispatch key, so several binders for the same spec class are
        // told apart by the layout each spec asks for.
        final int layoutResId = ((AbsRowSpec) data).getLayoutResId();
        return layoutResId == mLayoutResId;
    }

    @Override
    public int getSpanSize(int maxSpanCount) {
        return 1;
    }
}
