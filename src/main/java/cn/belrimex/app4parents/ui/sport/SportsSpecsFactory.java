/*
 * Turns one ExerciseDaily into the set of row specs shown on the sports screen: createSpecs hands
 * each section of the record to its own builder, and each builder fills display text, chart lists
 * and percentages. A section may be null, and its builder then still returns a spec with zero or
 * placeholder values, such as "0%" and an empty range name. Localized units, labels and assessment
 * texts come from the application context given to create. Colors that fail to parse fall back to
 * a fixed resource color.
 */
package cn.belrimex.app4parents.ui.sport;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.ExerciseDaily;
import cn.belrimex.app4parents.model.exercise.ExerciseDailyScore;
import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.Ranking;
import cn.belrimex.app4parents.model.exercise.rowspec.CaloriesSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.ExerciseDailyScoreSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.ExerciseDailySpec;
import cn.belrimex.app4parents.model.exercise.rowspec.StepsSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.SyncDateSpec;
import cn.belrimex.app4parents.ui.common.RowSpecsFactory;
import cn.belrimex.app4parents.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.galrara.utils.ListUtils;
import me.galrara.utils.text.TextUtilsEx;

public class SportsSpecsFactory extends RowSpecsFactory {

    protected SportsSpecsFactory(Context context) {
        super(context);
    }

    /**
     * Stores the application context, whose lifetime is not tied to the calling screen, since the
     * factory is held by the view model's subscription.
     */
    public static SportsSpecsFactory create(Context context) {
        return new SportsSpecsFactory(context.getApplicationContext());
    }

    /**
     * exerciseDaily itself must be non-null; only its sections are null-checked, each inside its
     * own builder.
     */
    public SportsSpecs createSpecs(ExerciseDaily exerciseDaily) {
        SportsSpecs specs = new SportsSpecs();
        specs.score = createExerciseDailyScoreSpec(exerciseDaily.tvScore);
        specs.summary = createExerciseDailySpec(exerciseDaily);
        specs.duration = createEffectiveDurationSpec(exerciseDaily.effectiveDuration);
        specs.steps = createStepsSpec(exerciseDaily.steps);
        specs.calories = createCaloriesSpec(exerciseDaily.calories);
        specs.syncDate = createSyncDateSpec(exerciseDaily.timestamp);
        return specs;
    }

    private ExerciseDailyScoreSpec createExerciseDailyScoreSpec(ExerciseDailyScore source) {
        ExerciseDailyScoreSpec target = new ExerciseDailyScoreSpec();
        // The bar reads the score unboxed, so a missing section shows 0.
        target.score = 0;
        if (source != null) {
            target.score = source.score;
            target.grade = source.grade;
            target.exerciseAmount = exerciseAmountAssess(source.exerciseAmountAssess);
            target.exerciseEfficiency = exerciseEfficiencyAssess(source.exerciseEfficiencyAssess);
        }
        return target;
    }

    /**
     * Clamps the assessment code into the resource array's bounds before indexing, so with four
     * entries -1 maps to the first text and 9 to the last.
     */
    private CharSequence exerciseAmountAssess(int exerciseAmountAssess) {
        String[] exerciseAmountAssesses = mContext.getResources().getStringArray(R.array.exercise_amount_assesses);
        int i = Math.max(0, exerciseAmountAssess);
        i = Math.min(exerciseAmountAssesses.length - 1, i);
        return exerciseAmountAssesses[i];
    }

    /**
     * Same clamping as the amount assessment, against its own string array.
     */
    private CharSequence exerciseEfficiencyAssess(int exerciseEfficiencyAssess) {
        String[] exerciseEfficiencyAssesses = mContext.getResources().getStringArray(R.array.exercise_efficiency_assesses);
        int i = Math.max(0, exerciseEfficiencyAssess);
        i = Math.min(exerciseEfficiencyAssesses.length - 1, i);
        return exerciseEfficiencyAssesses[i];
    }

    private ExerciseDailySpec createExerciseDailySpec(ExerciseDaily source) {
        ExerciseDailySpec target = new ExerciseDailySpec();
        // The raw duration is divided by 60 so the bolded number matches the minutes unit text
        // that follows it.
        target.exerciseDuration = Utils.makeNumericalValueBold(
                source.exerciseDuration / 60,
                mContext.getString(R.string.duration_minutes)
        );
        target.exerciseTimes = Utils.makeNumericalValueBold(
                source.exerciseTimes,
                mContext.getString(R.string.times)
        );
        target.heartRateAverage = Utils.makeNumericalValueBold(
                source.heartRateAverage,
                mContext.getString(R.string.heart_rate_times_per_minute)
        );
        return target;
    }

    private EffectiveDurationSpec createEffectiveDurationSpec(ExerciseDaily.EffectiveDuration source) {
        EffectiveDurationSpec target = new EffectiveDurationSpec();
        // The ranking sentence is built even when the section is null, and then shows "0%".
        target.surpassedPercent = getSurpassedPercent(source != null ? source.ranking : null);
        long completionDuration = 0L;
        if (source != null) {
            List<ExerciseDetail> details = source.details;
            if (!ListUtils.isEmpty(details)) {
                List<Float> durations = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                List<Integer> colors = new ArrayList<>();
                // Walks details from last to first, so the three chart lists come out in reverse
                // order of target.details, which keeps the source order; the lists stay
                // index-aligned with each other.
                for (int i = details.size() - 1; i >= 0; --i) {
                    ExerciseDetail detail = details.get(i);
                    // The total keeps the raw durations, while each chart entry becomes fractional
                    // minutes, e.g. 150 gives 2.5.
                    completionDuration += detail.duration;
                    durations.add(((float) detail.duration) / 60);
                    labels.add(detail.name);
                    colors.add(parseColorNoThrows(detail.color));
                }
                target.details = details;
                target.durations = durations;
                target.labels = labels;
                target.colors = colors;
            }
        }
        long exerciseGoal = source != null ? source.effectiveGoal : 0L;
        // Both totals are divided by 60 with long division before joining, so details of 150 and
        // 100 against a goal of 1800 give "4/30".
        target.completionProportion = Utils.makeNumericalValueBold(
                completionDuration / 60 + "/" + exerciseGoal / 60,
                mContext.getString(R.string.duration_minutes)
        );
        target.completionProportionLabel = mContext.getString(R.string.exercise_goal);
        // Uses the same whole-minute division as the proportion text, so the goal number and the
        // label agree.
        target.goal = exerciseGoal / 60;
        return target;
    }

    /**
     * Color.parseColor throws on text it cannot read; any exception it raises yields the
     * tiffany_blue resource color instead.
     */
    private int parseColorNoThrows(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception ignore) {
        }
        return ContextCompat.getColor(mContext, R.color.tiffany_blue);
    }

    private CharSequence getSurpassedPercent(Ranking ranking) {
        String rangeName = null;
        String surpassedPercentValue = null;
        if (ranking != null) {
            rangeName = ranking.rangeName;
            surpassedPercentValue = ranking.toSurpassedPercentValue();
        }
        // Defaults make a null ranking or empty fields read as "" plus "0%".
        rangeName = TextUtilsEx.defaultIfEmpty(rangeName, "");
        surpassedPercentValue = TextUtilsEx.defaultIfEmpty(surpassedPercentValue, "0%");
        // The range name is joined directly to the percent in the sentence, and only the percent
        // text is bolded.
        return Utils.makeContentBold(
                mContext.getString(R.string.students_surpassed_proportion_f, rangeName + surpassedPercentValue),
                surpassedPercentValue
        );
    }

    private StepsSpec createStepsSpec(ExerciseDaily.Steps source) {
        StepsSpec target = new StepsSpec();
        target.surpassedPercent = getSurpassedPercent(source != null ? source.ranking : null);
        String completionPercent = null;
        // completion and goal are set only from a present section; otherwise they keep the spec's
        // defaults.
        if (source != null) {
            target.completion = source.steps;
            target.goal = source.stepsGoal;
            completionPercent = Utils.computePercentValue(source.steps, source.stepsGoal);
        }
        // Falls back to "0%" when the section is missing or the percent helper returns empty text.
        target.completionPercent = TextUtilsEx.defaultIfEmpty(completionPercent, "0%");
        return target;
    }

    /**
     * Mirrors the steps builder with calorie fields, including the "0%" fallback.
     */
    private CaloriesSpec createCaloriesSpec(ExerciseDaily.Calories source) {
        CaloriesSpec target = new CaloriesSpec();
        target.surpassedPercent = getSurpassedPercent(source != null ? source.ranking : null);
        String completionPercent = null;
        if (source != null) {
            target.completion = source.calories;
            target.goal = source.caloriesGoal;
            completionPercent = Utils.computePercentValue(source.calories, source.caloriesGoal);
        }
        target.completionPercent = TextUtilsEx.defaultIfEmpty(completionPercent, "0%");
        return target;
    }

    private SyncDateSpec createSyncDateSpec(Long timestamp) {
        SyncDateSpec target = new SyncDateSpec();
        target.date = new Date();
        // A null timestamp leaves the date at the moment the spec was built.
        if (timestamp != null) {
            target.date.setTime(timestamp);
        }
        return target;
    }
}
