/*
 * Row specs for one day of the homework screen. HomeworkFragment.setSpecs binds content and
 * effectiveDuration to its two rows, and any field left unset stays null.
 */
package cn.belrimex.app4parents.ui.homework;

import cn.belrimex.app4parents.model.chart.rowspec.DonutChartSpec;
import cn.belrimex.app4parents.model.homework.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.homework.rowspec.HomeworkSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;

public class HomeworkSpecs {

    public DonutChartSpec chart;

    public EffectiveDurationSpec effectiveDuration;

    public HomeworkSpec content;

    public RowSpec ranking;

}
