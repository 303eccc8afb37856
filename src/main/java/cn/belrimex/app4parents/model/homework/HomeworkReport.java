/*
 * Gson-mapped result of one homework session. It holds the duration, date, calories, optional
 * start and end times, a list of Effect bands that each have a heart-rate range, and the raw
 * heart-rate series.
 */
package cn.belrimex.app4parents.model.homework;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Report of a homework result.
 */
public class HomeworkReport {

    @SerializedName("exercise_duration")
    public long exerciseDurationInMillis;

    public long date;

    public List<Effect> effect;

    public int calories;

    /**
     * Boxed, so these stay null when the JSON omits them.
     */
    @SerializedName("start_datetime")
    public Long startDatetime;

    @SerializedName("end_datetime")
    public Long endDatetime;

    @SerializedName("heart_rates")
    public HeartRateSeries heartRates;

    public static class Effect {

        public long durationInMillis;

        @SerializedName("heart_rate_min")
        public int heartRateMin;

        @SerializedName("heart_rate_max")
        public int heartRateMax;

        public String name;
        public String color;

    }

    /**
     * Two lists kept side by side, one of timestamps and one of heart-rate values.
     */
    public static class HeartRateSeries {

        public List<Long> datetimes;
        public List<Integer> values;

    }

}
