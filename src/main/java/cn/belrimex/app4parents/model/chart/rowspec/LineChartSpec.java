/*
 * Data for one line chart row, a list of Entry values plus a name, and a factory for the row
 * binder that inflates the chart and fills it from this spec.
 */
package cn.belrimex.app4parents.model.chart.rowspec;

import cn.belrimex.app4parents.model.chart.rowspec.rowbinder.LineChartBinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

/**
 * Spec for the LineChart.
 */
public class LineChartSpec {

    public List<Entry> values;
    public String name;

    /**
     * onChartCreate runs once per created view holder; onLineDataCreate runs on every bind, after
     * the data set is added and before the chart is refreshed.
     */
    public interface LineChartCallback {
        void onChartCreate(LineChart chart);
        void onLineDataCreate(LineChart chart, LineData data);
    }

    public static BaseDetailsFragment.RowBinder createBinder(LineChartSpec.LineChartCallback callback) {
        return LineChartBinder.create(callback);
    }
}
