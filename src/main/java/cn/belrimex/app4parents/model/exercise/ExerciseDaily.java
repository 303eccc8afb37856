/*
 * Holds one day's exercise summary: exercise count, duration and average heart rate, plus nested
 * effective-duration, steps and calories blocks that each carry a goal and a Ranking. The
 * SerializedName annotations map snake_case JSON keys onto these fields. Two instances are equal
 * when they are the same object or their JSON forms match.
 */
package cn.belrimex.app4parents.model.exercise;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import me.galrara.utils.json.JSONUtils;

public class ExerciseDaily {

    public Long timestamp;

    public Date tvDate;

    @SerializedName("exercise_times")
    public int exerciseTimes;

    @SerializedName("exercise_duration")
    public long exerciseDuration;

    @SerializedName("heart_rate_average")
    public int heartRateAverage;

    public static class EffectiveDuration {

        public List<ExerciseDetail> details;

        public Ranking ranking;

        @SerializedName("effective_exercise_goal")
        public long effectiveGoal;

    }

    @SerializedName("effective_exercise_duration")
    public EffectiveDuration effectiveDuration;

    public static class Steps {

        public int steps;

        @SerializedName("steps_goal")
        public int stepsGoal;

        public Ranking ranking;

        public float mileage;

    }

    public Steps steps;

    public static class Calories {

        /**
         * Total consumed calories
         */
        public int calories;

        @SerializedName("calories_goal")
        public int caloriesGoal;

        public Ranking ranking;

    }

    public Calories calories;

    public ExerciseDailyScore tvScore;

    @Override
    public boolean equals(Object obj) {
        // Object.equals is an identity check, so the same instance returns here without
        // serializing.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof ExerciseDaily) {
            ExerciseDaily that = (ExerciseDaily) obj;
            // Compares the JSON text, so every serialized field takes part, including nested
            // blocks and lists; TextUtils.equals also treats two null strings as equal.
            return TextUtils.equals(JSONUtils.toJson(this), JSONUtils.toJson(that));
        } else {
            return false;
        }
    }

}
