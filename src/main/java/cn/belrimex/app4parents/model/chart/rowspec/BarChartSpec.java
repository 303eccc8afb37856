/*
 * Data for one bar chart row, a list of BarEntry values plus a name, and a factory for the row
 * binder that inflates the chart and fills it from this spec.
 */
package cn.belrimex.app4parents.model.chart.rowspec;

import cn.belrimex.app4parents.model.chart.rowspec.rowbinder.BarChartBinder;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

/**
 * Spec for the BarChart.
 */
public class BarChartSpec {

    public List<BarEntry> values;
    public String name;

    /**
     * onChartCreate runs once per created view holder to style the chart; onBarDataCreate runs on
     * every bind, after the data set is added and before the chart is refreshed.
     */
    public interface BarChartCallback {
        void onChartCreate(BarChart chart);
        void onBarDataCreate(BarChart chart, BarData data);
    }

    public static BaseDetailsFragment.RowBinder createBinder(BarChartSpec.BarChartCallback callback) {
        return BarChartBinder.create(callback);
    }


}
