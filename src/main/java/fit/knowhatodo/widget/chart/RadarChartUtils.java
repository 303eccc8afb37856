package fit.knowhatodo.widget.chart;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;

/**
 * The radar chart style of the weekly report, whose values are percents: the radius runs from
 * 0 to 100, and the polygons carry no value labels.
 */
public final class RadarChartUtils {

    private RadarChartUtils() {
    }

    public static void applyDefaultStyle(RadarChart chart) {
        chart.getYAxis().setAxisMinimum(0f);
        chart.getYAxis().setAxisMaximum(100f);
    }

    public static void applyDefaultRadarDataStyle(RadarChart chart, RadarData data) {
        data.setDrawValues(false);
    }
}
