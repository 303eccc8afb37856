/*
 * Row data for the effects list: effect entries from ExerciseWeekly plus a suggestion text.
 * createBinder returns the EffectsBinder that draws them.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec;

import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder.EffectsBinder;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

public class EffectsSpec {
    public List<ExerciseWeekly.Effect> list;
    public CharSequence suggestion;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return EffectsBinder.create();
    }
}
