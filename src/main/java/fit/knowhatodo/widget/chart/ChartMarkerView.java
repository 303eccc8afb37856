/*
 * Shows the touched chart entry as a dark rounded bubble with two lines: the x value through the
 * x-axis formatter, then the subclass's value label. The bubble is styled once in the constructor,
 * and each touch rewrites the text in refreshContent.
 */
package fit.knowhatodo.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import cn.belrimex.app4parents.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import me.galrara.utils.DisplayMetricsUtils;

/**
 * A marker showing the selected entry in two lines on a dark bubble: its x through the x axis
 * formatter, then its value.
 */
abstract class ChartMarkerView extends MarkerView {

    private final ValueFormatter mXAxisFormatter;
    private final TextView mText;

    ChartMarkerView(Context context, ValueFormatter xAxisFormatter) {
        super(context, R.layout.chart_marker);
        mXAxisFormatter = xAxisFormatter;

        // A 6 dp base unit serves as the corner radius and the vertical padding; the horizontal
        // padding is twice that, 12 dp.
        int padding = DisplayMetricsUtils.dip2px(context, 6);
        GradientDrawable background = new GradientDrawable();
        // ARGB colour with alpha 0xCC, about 80% opaque dark grey.
        background.setColor(0xCC333333);
        background.setCornerRadius(padding);
        mText = findViewById(android.R.id.text1);
        mText.setTextColor(Color.WHITE);
        // The plain setTextSize overload treats 12 as sp.
        mText.setTextSize(12);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(2 * padding, padding, 2 * padding, padding);
        mText.setBackground(background);
    }

    /** The value line of the entry. */
    abstract String getValueLabel(Entry e);

    @Override
    public void refreshContent(Entry e) {
        mText.setText(mXAxisFormatter.getFormattedValue(e.getX()) + "\n" + getValueLabel(e));
        // The text is set before super.refreshContent, so the marker is sized for the new text.
        super.refreshContent(e);
    }
}
