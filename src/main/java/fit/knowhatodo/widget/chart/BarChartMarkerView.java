package fit.knowhatodo.widget.chart;

import android.content.Context;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The marker of a bar chart: the bar's x through xAxisFormatter, and its label through
 * valueFormatter's getBarLabel.
 */
public class BarChartMarkerView extends ChartMarkerView {

    private final ValueFormatter mValueFormatter;

    public BarChartMarkerView(Context context, ValueFormatter xAxisFormatter,
            ValueFormatter valueFormatter) {
        super(context, xAxisFormatter);
        mValueFormatter = valueFormatter;
    }

    @Override
    String getValueLabel(Entry e) {
        return mValueFormatter.getBarLabel((BarEntry) e);
    }
}
