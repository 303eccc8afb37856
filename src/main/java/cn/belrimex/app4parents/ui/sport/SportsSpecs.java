/*
 * Carries one day's set of row specs from the ViewModel's result stream into
 * SportsFragment.setSportSpecs. That method binds score, duration, steps, calories and sync date
 * to their rows.
 */
package cn.belrimex.app4parents.ui.sport;

import cn.belrimex.app4parents.model.exercise.rowspec.CaloriesSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.ExerciseDailyScoreSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.ExerciseDailySpec;
import cn.belrimex.app4parents.model.exercise.rowspec.StepsSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.SyncDateSpec;

public class SportsSpecs {

    public ExerciseDailyScoreSpec score;
    public EffectiveDurationSpec duration;

    /**
     * SportsFragment never reads summary.
     */
    public ExerciseDailySpec summary;
    public StepsSpec steps;
    public CaloriesSpec calories;

    public SyncDateSpec syncDate;

}
