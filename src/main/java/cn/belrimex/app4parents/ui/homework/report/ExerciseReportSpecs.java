/*
 * Holds the effects and heart-rate chart row specs built together from one report; the effects
 * spec may be null.
 */
package cn.belrimex.app4parents.ui.homework.report;

import cn.belrimex.app4parents.model.chart.rowspec.LineChartSpec;
import cn.belrimex.app4parents.model.homework.rowspec.EffectsSpec;

public class ExerciseReportSpecs {
    public EffectsSpec effects;
    public LineChartSpec chart;
}
