/*
 * Turns one ExerciseWeekly record into a SportsWeeklySpecs of display-ready strings, chart data
 * and sub-specs, using localized resources from the application context. createSpecs is the only
 * public entry point, and it runs each private builder in turn. Most builders read
 * stat.tvExtension and cope with it being null: they fall back to zeros, leave fields unset or
 * return null. The radar chart spec is built twice from the same data, once for specs.chart and
 * once inside the weekly spec. Assessment codes are clamped into the bounds of their string arrays
 * before lookup.
 */
package cn.belrimex.app4parents.ui.sport.weekly;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.Radar;
import cn.belrimex.app4parents.model.chart.rowspec.RadarChartSpec;
import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.Ranking;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeeklyExtention;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectsSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseDurationSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseWeeklySpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.SuggestionSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.VividEffectsSpec;
import cn.belrimex.app4parents.util.Measurements;
import cn.belrimex.app4parents.util.Utils;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.galrara.utils.ListUtils;
import me.galrara.utils.text.TextUtilsEx;

public class SportsWeeklySpecsFactory {

    /**
     * Set only through create, which passes the application context, so the factory keeps no
     * reference to an activity.
     */
    private Context mContext;

    public static SportsWeeklySpecsFactory create(Context context) {
        return new SportsWeeklySpecsFactory(context.getApplicationContext());
    }

    private SportsWeeklySpecsFactory(Context context) {
        mContext = context;
    }

    /**
     * stat is dereferenced and must be non-null. The effectiveDuration, effects and suggestion
     * sub-specs may come back null, so readers of the result must check them.
     */
    public SportsWeeklySpecs createSpecs(ExerciseWeekly stat) {
        SportsWeeklySpecs specs = new SportsWeeklySpecs();
        specs.rawData = stat;
        specs.weekly = createWeeklySpec(stat);
        specs.chart = createRadarChartSpec(stat.radar);
        specs.duration = createDurationSpec(stat.tvExtension);
        specs.effectiveDuration = createEffectiveDurationSpec(stat.tvExtension);
        specs.effects = createEffectsSpec(stat);
        specs.vividEffects = createVividEffectsSpec(stat);
        specs.suggestion = createSuggestionSpec(stat.tvExtension);
        return specs;
    }

    /**
     * Leaves the extension-derived fields unset when stat.tvExtension is null.
     */
    private ExerciseWeeklySpec createWeeklySpec(ExerciseWeekly stat) {
        ExerciseWeeklySpec spec = new ExerciseWeeklySpec();
        ExerciseWeeklyExtention extention = stat.tvExtension;
        if (extention != null) {
            spec.score = String.valueOf(extention.score);
            spec.grade = extention.grade;

            spec.exerciseDays = mContext.getString(R.string.days_f, extention.exerciseDays);

            spec.exerciseTimes = mContext.getString(R.string.times_f, extention.exerciseTimes);

            spec.exerciseAmount = mContext.getString(
                    R.string.exercise_amount_f,
                    exerciseAmountAssess(extention.exerciseAmountAssess));

            spec.exerciseEfficiency = mContext.getString(
                    R.string.exercise_efficiency_f,
                    exerciseEfficiencyAssess(extention.exerciseEfficiencyAssess));
        }

        // Divides by 60 and truncates toward zero through the int cast, so a value of 150 becomes
        // 2.
        spec.exerciseDuration = Utils.makeNumericalValueBold(
                (int)(stat.exerciseDuration / 60),
                mContext.getString(R.string.duration_minutes));

        spec.mileage = Utils.makeNumericalValueBold(
                Measurements.formatMileage(mContext, stat.mileage, 1000, false),
                mContext.getString(R.string.mileage_km));

        spec.calories = Utils.makeNumericalValueBold(
                stat.calories,
                mContext.getString(R.string.calories_kilocalorie));

        // Builds a second, separate RadarChartSpec from the same radar data that createSpecs
        // already uses for specs.chart.
        spec.radarChartSpec = createRadarChartSpec(stat.radar);
        return spec;
    }

    /**
     * Clamps the code into the array's range before indexing. With three entries, an assess of 5
     * picks index 2 and an assess of -1 picks index 0.
     */
    private CharSequence exerciseAmountAssess(int assess) {
        String[] ss = mContext.getResources()
                .getStringArray(R.array.exercise_amount_assesses);
        int index = Math.max(0, assess);
        index = Math.min(ss.length - 1, index);
        return ss[index];
    }

    /**
     * Uses the same clamping as exerciseAmountAssess, against the efficiency array.
     */
    private CharSequence exerciseEfficiencyAssess(int assess) {
        String[] ss = mContext.getResources()
                .getStringArray(R.array.exercise_efficiency_assesses);
        int index = Math.max(0, assess);
        index = Math.min(ss.length - 1, index);
        return ss[index];
    }

    /**
     * When the extension or its exerciseDuration is missing, every number stays 0, so the strings
     * show zeros and assess is left unset.
     */
    private ExerciseDurationSpec createDurationSpec(ExerciseWeeklyExtention extention) {
        ExerciseDurationSpec spec = new ExerciseDurationSpec();

        String[] assesses = mContext.getResources()
                .getStringArray(R.array.assesses);

        ExerciseWeeklyExtention.ExerciseDuration exerciseDuration =
                extention != null ? extention.exerciseDuration : null;

        CharSequence surpassedDurationRankingString = null;
        CharSequence surpassedEfficiencyRankingString = null;
        int suggestedEffectiveDurationInMinutes = 0;
        int suggestedValue = 0;
        int amount = 0;
        int amountInSeconds = 0;
        int effectiveness = 0;
        int effectivenessInSeconds = 0;
        int earlyExercise = 0;
        // -1 marks "no assessment" so that spec.assess is only assigned when exerciseDuration was
        // present.
        int assessIndex = -1;
        if (exerciseDuration != null) {
            amountInSeconds = exerciseDuration.totalDuration;
            amount = amountInSeconds / 60;
            effectivenessInSeconds = exerciseDuration.effectiveDuration;
            effectiveness = effectivenessInSeconds / 60;

            // Both operands are already truncated to whole minutes. With 130 s total and 70 s
            // effective, the result is 2 − 1 = 1.
            earlyExercise = amount - effectiveness;

            int index = Math.max(0, exerciseDuration.exerciseAmountAssess);
            index = Math.min(assesses.length - 1, index);
            assessIndex = index;

            surpassedDurationRankingString = getRankingString(exerciseDuration.ranking);

            surpassedEfficiencyRankingString = getRankingString(exerciseDuration.efficiencyRanking);

            suggestedEffectiveDurationInMinutes = exerciseDuration.suggestedEffectiveDuration / 60;
            suggestedValue = exerciseDuration.suggestedHeartRateMin;
        }

        spec.duration = mContext.getString(R.string.duration_minutes_f, amount);
        spec.durationInSeconds = amountInSeconds;
        spec.effectiveDuration = String.valueOf(effectiveness);
        spec.effectiveDurationInSeconds = effectivenessInSeconds;
        spec.noneffectiveDuration = String.valueOf(earlyExercise);

        if (assessIndex != -1) {
            spec.assess = assesses[assessIndex];
        }

        spec.surpassedPercent = mContext.getString(
                R.string.effective_exercise_surpassed_proportion_f,
                surpassedDurationRankingString,
                surpassedEfficiencyRankingString);

        // The minutes number and its unit are joined into one string for the format. The bare
        // number strings are passed separately, as the substrings that makeContentBold highlights
        // in the indigo colour.
        String durationMinutesString = suggestedEffectiveDurationInMinutes
                + mContext.getString(R.string.duration_minutes);
        String heartRateMinString = String.valueOf(suggestedValue);
        spec.suggestion = Utils.makeContentBold(
                mContext.getString(
                        R.string.exercise_daily_suggestion_f,
                        durationMinutesString, suggestedValue),
                ContextCompat.getColor(mContext, R.color.indigo_blue_light),
                String.valueOf(suggestedEffectiveDurationInMinutes), heartRateMinString);

        return spec;
    }

    /**
     * Builds the optional range name followed by the surpassed-percent text. A null ranking, or an
     * empty name or value, falls back to "" and "0%", so a null ranking yields "0%".
     */
    private CharSequence getRankingString(@Nullable Ranking ranking) {
        String rangeName = null;
        String value = null;
        if (ranking != null) {
            rangeName = ranking.rangeName;
            value = ranking.toSurpassedPercentValue();
        }
        return TextUtilsEx.defaultIfEmpty(rangeName, "") +
                TextUtilsEx.defaultIfEmpty(value, "0%");
    }

    /**
     * Returns null unless both the extension and its exerciseDuration exist. If details is empty,
     * a spec is still returned, with goal 0 and the list fields left unset.
     */
    @Nullable
    private EffectiveDurationSpec createEffectiveDurationSpec(ExerciseWeeklyExtention extention) {
        long goalInSecond = 0;
        EffectiveDurationSpec result = null;
        if (extention != null && extention.exerciseDuration != null) {
            EffectiveDurationSpec spec = new EffectiveDurationSpec();
            List<ExerciseDetail> details = extention.exerciseDuration.details;
            if (!ListUtils.isEmpty(details)) {
                List<Float> floats = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                List<Integer> colors = new ArrayList<>();

                // Walks details backwards, so durations, labels and colors are three parallel
                // lists in reverse order, while spec.details keeps the original order. Per-item
                // minutes keep fractions (90 → 1.5), and the summed seconds are kept for goal.
                for (int i = details.size() - 1; i >= 0; i--) {
                    ExerciseDetail detail = details.get(i);
                    goalInSecond += detail.duration;
                    floats.add(detail.duration / 60f);
                    labels.add(detail.name);
                    colors.add(parseColorNoThrows(detail.color, mContext));
                }
                spec.durations = floats;
                spec.labels = labels;
                spec.colors = colors;

                spec.details = details;
            }
            // Integer division of the total: 90 s plus 100 s gives 190 s, which becomes a goal of
            // 3.
            spec.goal = goalInSecond / 60;
            result = spec;
        }
        return result;
    }

    /**
     * Color.parseColor throws on malformed or unknown strings, and catching RuntimeException also
     * covers a null string. Either way the tiffany_blue resource is used as the fallback.
     */
    private static int parseColorNoThrows(String color, Context fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException ignore) {
        }
        return ContextCompat.getColor(fallback, R.color.tiffany_blue);
    }

    @Nullable
    private EffectsSpec createEffectsSpec(ExerciseWeekly stat) {
        ExerciseWeeklyExtention extention = stat.tvExtension;
        List<ExerciseWeekly.Effect> effects = stat.effect;
        // Returns null only when both the extension and the effect list are absent. Otherwise a
        // spec is built, and its list may be null or empty.
        if (extention == null && ListUtils.isEmpty(effects)) {
            return null;
        }

        EffectsSpec spec = new EffectsSpec();
        spec.list = effects;

        int suggestedEffectiveDurationInMinutes = 0;
        ExerciseWeeklyExtention.ExerciseDuration exerciseDuration =
                extention != null ? extention.exerciseDuration : null;
        if (exerciseDuration != null) {
            // Weekly suggested duration is converted to whole minutes by truncating division. It
            // stays 0 when exerciseDuration is missing.
            int suggestedWeeklyEffectiveDuration = exerciseDuration.suggestedWeeklyEffectiveDuration;
            suggestedEffectiveDurationInMinutes = suggestedWeeklyEffectiveDuration / 60;
        }
        String durationMinutesString = suggestedEffectiveDurationInMinutes
                + mContext.getString(R.string.duration_minutes);
        spec.suggestion = Utils.makeContentBold(
                mContext.getString(R.string.exercise_weekly_suggestion_f,
                        durationMinutesString),
                ContextCompat.getColor(mContext, R.color.indigo_blue_light),
                String.valueOf(suggestedEffectiveDurationInMinutes));
        return spec;
    }

    /**
     * Copies the three fields straight across with no conversion and never returns null.
     */
    private VividEffectsSpec createVividEffectsSpec(ExerciseWeekly stat) {
        VividEffectsSpec spec = new VividEffectsSpec();
        spec.exerciseDurationEffectVivid = stat.exerciseDurationEffectVivid;
        spec.mileageEffectVivid = stat.mileageEffectVivid;
        spec.caloriesEffectVivid = stat.caloriesEffectVivid;
        return spec;
    }

    /**
     * Always returns a spec, with empty lists and map when radar is null. Each series value
     * becomes a percentage of the indicator maximum at the same index.
     */
    private RadarChartSpec createRadarChartSpec(Radar radar) {
        List<String> indicators = new ArrayList<>();
        List<Integer> maxValues = new ArrayList<>();
        Map<String, List<RadarEntry>> values = new LinkedHashMap<>();
        if (radar != null) {
            List<Radar.Indicator> list = radar.indicators;
            if (!ListUtils.isEmpty(list)) {
                for (Radar.Indicator indicator : list) {
                    indicators.add(indicator.name);
                    maxValues.add(indicator.max);
                }
            }

            List<Radar.Series> data = radar.series;
            if (!ListUtils.isEmpty(data)) {
                // Series are inserted in reverse order, so the LinkedHashMap's order is reversed
                // from the input. For duplicate names, the entry first seen in the input is
                // written last and wins, at the position of its last input occurrence.
                for (int i = data.size() - 1; i >= 0; i--) {
                    Radar.Series series = data.get(i);

                    List<RadarEntry> entries = new ArrayList<>();
                    // The entry list is put before the empty check, so a series without values
                    // still appears with an empty list.
                    values.put(series.name, entries);

                    List<Integer> raw = series.value;
                    if (ListUtils.isEmpty(raw)) {
                        continue;
                    }

                    for (int j = 0; j < raw.size(); j++) {
                        // Values beyond the number of indicators are dropped.
                        if (j < maxValues.size()) {
                            float v;
                            // A value of 45 against a maximum of 60 gives 75, and 80 against 60 is
                            // capped at 100. A maximum of 0 maps straight to 100, which avoids
                            // division by zero.
                            if (maxValues.get(j) != 0) {
                                float percent = raw.get(j) * 100f / maxValues.get(j);
                                v = Math.min(percent, 100f);
                            } else {
                                v = 100f;
                            }
                            entries.add(new RadarEntry(v));
                        }
                    }
                }
            }
        }

        RadarChartSpec spec = new RadarChartSpec();
        spec.indicators = indicators;
        spec.values = values;
        return spec;
    }

    /**
     * Returns null when the extension is missing or its suggestion text is null or empty.
     * Otherwise that text becomes the chartlet URL.
     */
    private SuggestionSpec createSuggestionSpec(ExerciseWeeklyExtention weekly) {
        if (weekly != null && !TextUtils.isEmpty(weekly.suggestion)) {
            SuggestionSpec spec = new SuggestionSpec();
            spec.chartletUrl = weekly.suggestion;
            return spec;
        }
        return null;
    }
}
