/*
 * Carries one week's report as a row spec per section plus the raw weekly data.
 * SportsWeeklyFragment.setSportsWeeklySpecs copies each spec into the row with the matching key
 * and keeps rawData for the poster screen.
 */
package cn.belrimex.app4parents.ui.sport.weekly;

import cn.belrimex.app4parents.model.chart.rowspec.RadarChartSpec;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectsSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseDurationSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseWeeklySpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.SuggestionSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.VividEffectsSpec;

public class SportsWeeklySpecs {

    /**
     * Kept by the fragment and sent as JSON when the poster screen opens.
     */
    public ExerciseWeekly rawData;
    public ExerciseWeeklySpec weekly;
    public RadarChartSpec chart;
    public ExerciseDurationSpec duration;
    public EffectiveDurationSpec effectiveDuration;
    public EffectsSpec effects;
    public VividEffectsSpec vividEffects;
    public SuggestionSpec suggestion;

}
