/*
 * Holds a day's score, grade, timestamp and two assess values; the EAA_ constants (light,
 * moderate, heavy) and the EEA_ constants (low, middle, high) each run from 0 to 2.
 */
package cn.belrimex.app4parents.model.exercise;

import com.google.gson.annotations.SerializedName;

public class ExerciseDailyScore {

    public static int EAA_LIGHT = 0;
    public static int EAA_MODERATE = 1;
    public static int EAA_HEAVY = 2;

    public static int EEA_LOW = 0;
    public static int EEA_MIDDLE = 1;
    public static int EEA_HIGH = 2;

    @SerializedName("exercise_efficiency_assess")
    public int exerciseEfficiencyAssess;

    @SerializedName("exercise_amount_assess")
    public int exerciseAmountAssess;

    public int score;

    public String grade;

    public Long timestamp;

}
