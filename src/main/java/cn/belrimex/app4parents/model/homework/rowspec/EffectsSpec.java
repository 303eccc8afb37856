/*
 * Effect bands for the report's effects row. EffectsBinder scales each band's bar against the
 * reference effect's duration, so reference must be non-null when the row is bound.
 */
package cn.belrimex.app4parents.model.homework.rowspec;

import cn.belrimex.app4parents.model.homework.HomeworkReport;
import cn.belrimex.app4parents.model.homework.rowspec.rowbinder.EffectsBinder;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

public class EffectsSpec {

    public List<HomeworkReport.Effect> list;
    public HomeworkReport.Effect reference;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return EffectsBinder.create();
    }

}
