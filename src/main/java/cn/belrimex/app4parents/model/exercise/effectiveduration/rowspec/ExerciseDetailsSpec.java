/*
 * Carries a list of exercise details for one row; createBinder returns a new
 * ExerciseDetailsBinder, which shows the spec as a container row holding a nested list of those
 * details.
 */
package cn.belrimex.app4parents.model.exercise.effectiveduration.rowspec;

import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.effectiveduration.rowspec.rowbinder.ExerciseDetailsBinder;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

public class ExerciseDetailsSpec {

    public List<ExerciseDetail> list;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return ExerciseDetailsBinder.create();
    }

}
