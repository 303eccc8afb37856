/*
 * Row spec for one homework contents item. The private constructor forces creation through create,
 * which sets the layout, and createBinder builds a RowSpecBinder for the same layout, so spec and
 * binder stay matched.
 */
package cn.belrimex.app4parents.model.homework.rowspec;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.model.rowspec.common.rowbinder.RowSpecBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class ContentsItemSpec extends RowSpec {

    private ContentsItemSpec() {}

    public static ContentsItemSpec create() {
        ContentsItemSpec spec = new ContentsItemSpec();
        spec.setLayoutResource(R.layout.homeworkdetails_row_content_item);
        return spec;
    }

    public static BaseDetailsFragment.RowBinder createBinder() {
        return RowSpecBinder.create(R.layout.homeworkdetails_row_content_item);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
