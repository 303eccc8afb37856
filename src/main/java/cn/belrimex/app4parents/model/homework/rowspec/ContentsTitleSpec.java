/*
 * Group row spec for the homework contents title. Instances come only from create, which sets the
 * title layout, and createBinder returns a RowGroupSpecBinder keyed to that same layout resource.
 */
package cn.belrimex.app4parents.model.homework.rowspec;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.model.rowspec.common.rowbinder.RowGroupSpecBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class ContentsTitleSpec extends RowGroupSpec {

    private ContentsTitleSpec() {}

    public static ContentsTitleSpec create() {
        ContentsTitleSpec spec = new ContentsTitleSpec();
        spec.setLayoutResource(R.layout.homeworkdetails_row_contents_title);
        return spec;
    }

    public static BaseDetailsFragment.RowBinder createBinder() {
        return RowGroupSpecBinder.create(R.layout.homeworkdetails_row_contents_title);
    }

}
