/*
 * Gson model of the extended weekly assessment: a duration breakdown, counts of exercise days and
 * sessions, amount and efficiency assessment codes, a grade, a score and suggestion text. The
 * static ints form two groups, EAA_* and EEA_*, and both use the values 0, 1 and 2. A stored code
 * therefore has to be compared against the group that belongs to its field.
 */
package cn.belrimex.app4parents.model.exercise.weekly;

import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.Ranking;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExerciseWeeklyExtention {
    public static int EAA_LIGHT = 0;
    public static int EAA_MODERATE = 1;
    public static int EAA_HEAVY = 2;
    public static int EEA_LOW = 0;
    public static int EEA_MIDDLE = 1;
    public static int EEA_HIGH = 2;

    @SerializedName("exercise_duration")
    public ExerciseDuration exerciseDuration;

    @SerializedName("exercise_days")
    public int exerciseDays;

    @SerializedName("exercise_times")
    public int exerciseTimes;

    @SerializedName("exercise_amount_assess")
    public int exerciseAmountAssess;

    @SerializedName("exercise_efficiency_assess")
    public int exerciseEfficiencyAssess;

    public String grade;

    public int score;

    public String suggestion;

    /**
     * Duration breakdown read from exercise_duration: total and effective durations, two rankings,
     * suggested targets, its own amount assessment code and per-item details. It repeats the EAA_*
     * values 0 to 2 for that code.
     */
    public static class ExerciseDuration {
        public static int EAA_LIGHT = 0;
        public static int EAA_MODERATE = 1;
        public static int EAA_HEAVY = 2;

        @SerializedName("total_duration")
        public int totalDuration;

        @SerializedName("effective_duration")
        public int effectiveDuration;

        public Ranking ranking;

        @SerializedName("efficiency_rank")
        public Ranking efficiencyRanking;

        @SerializedName("suggested_effective_duration")
        public int suggestedEffectiveDuration;

        @SerializedName("suggested_heart_rate_min")
        public int suggestedHeartRateMin;

        @SerializedName("suggested_weekly_effective_duration")
        public int suggestedWeeklyEffectiveDuration;

        @SerializedName("exercise_amount_assess")
        public int exerciseAmountAssess;

        public List<ExerciseDetail> details;
    }
}
