/*
 * Donut chart spec extended with ranking and expected heart-rate text. ExerciseDurationBinder
 * draws the chart from it and hides the heart-rate line when that text is empty.
 */
package cn.belrimex.app4parents.model.homework.rowspec;

import cn.belrimex.app4parents.model.chart.rowspec.DonutChartSpec;
import cn.belrimex.app4parents.model.homework.rowspec.rowbinder.ExerciseDurationBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class EffectiveDurationSpec extends DonutChartSpec {

    public String ranking;
    public String heartRateExpected;

    public static BaseDetailsFragment.RowBinder createBinder(DonutChartSpec.DonutChartCallback listener) {
        return ExerciseDurationBinder.create(listener);
    }

}
