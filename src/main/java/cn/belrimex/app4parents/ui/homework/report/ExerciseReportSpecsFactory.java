/*
 * Turns a HomeworkReport into the effects and heart-rate chart row specs shown by the report
 * fragment, holding the application context.
 */
package cn.belrimex.app4parents.ui.homework.report;

import android.content.Context;

import cn.belrimex.app4parents.model.chart.rowspec.LineChartSpec;
import cn.belrimex.app4parents.model.homework.HomeworkReport;
import cn.belrimex.app4parents.model.homework.rowspec.EffectsSpec;
import cn.belrimex.app4parents.ui.common.RowSpecsFactory;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import me.galrara.utils.ListUtils;

public class ExerciseReportSpecsFactory extends RowSpecsFactory {

    public static ExerciseReportSpecsFactory create(Context context) {
        return new ExerciseReportSpecsFactory(context.getApplicationContext());
    }

    protected ExerciseReportSpecsFactory(Context context) {
        super(context);
    }

    public ExerciseReportSpecs createSpecs(HomeworkReport report) {
        ExerciseReportSpecs specs = new ExerciseReportSpecs();
        specs.effects = createEffectsSpec(report);
        specs.chart = createLineChartSpec(report.heartRates);
        return specs;
    }

    /**
     * Returns null when ListUtils.isEmpty reports no effects. Otherwise the reference is the last
     * effect with a non-negative duration, because the loop does not stop at the first match: for
     * durations -1, 300, 0, the third effect is chosen. If none qualifies, the reference is left
     * unset.
     */
    private EffectsSpec createEffectsSpec(HomeworkReport report) {
        List<HomeworkReport.Effect> effect = report.effect;
        if (ListUtils.isEmpty(effect)) {
            return null;
        } else {
            EffectsSpec spec = new EffectsSpec();
            spec.list = effect;

            // Search the reference
            for (HomeworkReport.Effect item : effect) {
                if (item.durationInMillis >= 0) {
                    spec.reference = item;
                }
            }
            return spec;
        }
    }

    /**
     * Timestamps and rates are paired by index up to the shorter list, so 3 timestamps with 2
     * rates give 2 points. Each entry uses the index as x, the rate as y and the timestamp as
     * data, which the fragment's axis formatter reads back. A null series or list yields a spec
     * with no values.
     */
    private LineChartSpec createLineChartSpec(HomeworkReport.HeartRateSeries series) {
        List<Entry> values = new ArrayList<>();
        if (series != null) {
            List<Long> datetimes = series.datetimes;
            List<Integer> rates = series.values;
            if (datetimes != null && rates != null) {
                int size = Math.min(datetimes.size(), rates.size());
                for (int i = 0; i < size; i++) {
                    int rate = rates.get(i);
                    long datetime = datetimes.get(i);
                    values.add(new Entry(i, rate, datetime));
                }
            }
        }

        LineChartSpec spec = new LineChartSpec();
        spec.values = values;
        return spec;
    }
}
