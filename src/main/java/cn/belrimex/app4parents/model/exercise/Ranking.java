/*
 * Holds a rank, a range name and a ranking base, and turns them into a label for the percent of
 * the base that the rank surpasses.
 */
package cn.belrimex.app4parents.model.exercise;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

import me.galrara.utils.math.NumberUtils;

public class Ranking {

    public int ranking;

    @SerializedName("range_name")
    public String rangeName;

    @SerializedName("ranking_base")
    public int rankingBase;

    public String toSurpassedPercentValue() {
        // Both values must be positive, or null is returned.
        if (ranking > 0 && rankingBase > 0) {
            // A rank above the base is clamped to the base, giving 0; for example, ranking 3 of
            // base 40 gives (40 - 3) * 100 / 40 = 92.5.
            float surpassedPercent = (rankingBase - Math.min(ranking, rankingBase)) * 100f / rankingBase;
            float rounded = NumberUtils.round(surpassedPercent, 1, 0f);
            // Shows at most one fraction digit and drops a zero one, so 92.5 prints as "92.5%" and
            // 50.0 as "50%".
            DecimalFormat decimalFormat = new DecimalFormat("0.#");
            String surpassedPercentString = decimalFormat.format(rounded);
            return surpassedPercentString + "%";
        } else {
            return null;
        }
    }

}
