/*
 * Gson model of a weekly exercise summary. Mileage, calories and exercise duration each come with
 * an icon string and a vivid effect text, all read from snake_case JSON keys. It also holds an
 * extension object, radar chart data and a list of effects.
 */
package cn.belrimex.app4parents.model.exercise.weekly;

import cn.belrimex.app4parents.model.chart.Radar;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExerciseWeekly {
    public float mileage;
    @SerializedName("mileage_icon")
    public String mileageIcon;
    @SerializedName("mileage_effect_vivid")
    public String mileageEffectVivid;

    public int calories;
    @SerializedName("calories_icon")
    public String caloriesIcon;
    @SerializedName("calories_effect_vivid")
    public String caloriesEffectVivid;

    @SerializedName("exercise_duration")
    public long exerciseDuration;
    @SerializedName("exercise_duration_icon")
    public String exerciseDurationIcon;
    @SerializedName("exercise_duration_effect_vivid")
    public String exerciseDurationEffectVivid;

    /**
     * This field has no SerializedName, so Gson reads it from the JSON key tvExtension under its
     * own field name.
     */
    public ExerciseWeeklyExtention tvExtension;

    public Radar radar;

    public List<Effect> effect;

    /**
     * One effect entry; EffectsBinder shows the icon, the name as title, and the quantity joined
     * to the unit as summary.
     */
    public static class Effect {
        public String name;
        public int quantity;
        public String icon;
        public String unit;
    }
}
