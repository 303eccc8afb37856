/*
 * Data for one radar chart row: axis labels and named groups of points, plus a factory for the row
 * binder that draws them. Each map entry becomes one data set on the chart.
 */
package cn.belrimex.app4parents.model.chart.rowspec;

import cn.belrimex.app4parents.model.chart.rowspec.rowbinder.RadarChartBinder;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;
import java.util.Map;

import me.galrara.fragment.BaseDetailsFragment;

/**
 * Spec for the RadarChart.
 */
public class RadarChartSpec {

    /**
     * Used as axis labels by point index, wrapping with modulo when there are more points than
     * labels.
     */
    public List<String> indicators;
    /**
     * Each key becomes a data set label and its list the points of that set, added in the map's
     * iteration order.
     */
    public Map<String, List<RadarEntry>> values;

    public interface RadarChartCallback {
        void onChartCreate(RadarChart chart);
        void onRadarDataCreate(RadarChart chart, RadarData data);
    }

    public static BaseDetailsFragment.RowBinder createBinder(RadarChartCallback callback) {
        return RadarChartBinder.create(callback);
    }
}
