package fit.knowhatodo.widget.chart;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The marker of a line chart: the point's x through xAxisFormatter, and its y through
 * valueFormatter.
 */
public class LineChartMarkerView extends ChartMarkerView {

    private final ValueFormatter mValueFormatter;

    public LineChartMarkerView(Context context, ValueFormatter xAxisFormatter,
            ValueFormatter valueFormatter) {
        super(context, xAxisFormatter);
        mValueFormatter = valueFormatter;
    }

    @Override
    String getValueLabel(Entry e) {
        return mValueFormatter.getFormattedValue(e.getY());
    }
}
