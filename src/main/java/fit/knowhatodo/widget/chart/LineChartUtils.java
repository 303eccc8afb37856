package fit.knowhatodo.widget.chart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * The line chart style of the exercise report: values on the left axis, a filled line in the
 * theme's accent colour, and a marker on touch instead of value labels.
 */
public final class LineChartUtils {

    private LineChartUtils() {
    }

    public static void applyDefaultStyle(LineChart chart) {
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setGranularity(1f);
    }

    public static void applyDefaultLineDataStyle(LineChart chart, LineData data) {
        int color = BarChartUtils.getAccentColor(chart.getContext());
        for (ILineDataSet dataSet : data.getDataSets()) {
            LineDataSet set = (LineDataSet) dataSet;
            set.setColor(color);
            set.setLineWidth(2f);
            set.setDrawFilled(true);
            set.setFillColor(color);
        }
        data.setDrawValues(false);
    }
}
