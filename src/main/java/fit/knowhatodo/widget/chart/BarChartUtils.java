package fit.knowhatodo.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * The bar chart styles of the sports screens. Default: values on the right axis from 0 and a
 * marker on touch. Simple: the same axes, no touch, the values drawn over the bars.
 */
public final class BarChartUtils {

    private BarChartUtils() {
    }

    public static void applyDefaultStyle(BarChart chart) {
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setAxisMinimum(0f);
        // Counts: whole steps on the value axis, one x label per bar at most.
        chart.getAxisRight().setGranularity(1f);
        chart.getXAxis().setGranularity(1f);
    }

    public static void applySimpleStyle(BarChart chart) {
        applyDefaultStyle(chart);
        chart.setTouchEnabled(false);
    }

    public static void applyDefaultBarDataStyle(BarChart chart, BarData data) {
        data.setBarWidth(0.5f);
        int color = getAccentColor(chart.getContext());
        for (IBarDataSet set : data.getDataSets()) {
            ((BarDataSet) set).setColor(color);
        }
        data.setDrawValues(false);
    }

    public static void applySimpleBarDataStyle(BarChart chart, BarData data) {
        applyDefaultBarDataStyle(chart, data);
        data.setDrawValues(true);
    }

    /** The theme's colorAccent, grey when the theme has none. */
    static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(
                androidx.appcompat.R.attr.colorAccent, value, true);
        return found ? value.data : Color.GRAY;
    }
}
