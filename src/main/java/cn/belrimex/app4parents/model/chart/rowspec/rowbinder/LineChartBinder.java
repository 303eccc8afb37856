/*
 * Row binder that inflates a line chart row and fills it from a LineChartSpec. createViewHolder
 * builds a holder whose constructor lets the callback style the chart once; bindViewHolder then
 * rebuilds the chart's single data set from the spec each time a row is shown. The same LineData
 * object is reused across binds, so a recycled row replaces its old line instead of adding more,
 * and the holder keeps the last bound spec.
 */
package cn.belrimex.app4parents.model.chart.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.LineChartSpec;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

/**
 * LineChart RowBinder.
 */
public class LineChartBinder extends BaseDetailsFragment.RowBinder<LineChartSpec,
        LineChartBinder.ViewHolder> {

    private final LineChartSpec.LineChartCallback mCallback;

    /**
     * One holder per inflated row; the chart and its LineData live as long as the holder and are
     * reused when the row is recycled.
     */
    static class ViewHolder extends ItemViewHolder<LineChartSpec> {
        LineChartSpec.LineChartCallback callback;
        LineChart chart;
        int animTime;
        LineChartSpec spec;

        static ViewHolder create(ViewGroup parent, LineChartSpec.LineChartCallback callback) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_linechart, parent, false);
            return new ViewHolder(view, callback);
        }

        /**
         * animTime is read from resources once here and reused for every bind; the callback sees
         * the chart before any data is set.
         */
        ViewHolder(View view, LineChartSpec.LineChartCallback callback) {
            super(view);
            this.callback = callback;
            animTime = view.getContext().getResources().getInteger(R.integer.chart_animTime);
            chart = (LineChart) view.findViewById(R.id.bar_chart);
            this.callback.onChartCreate(chart);
        }

        /**
         * Reuses the chart's existing LineData when present, so binding a recycled holder replaces
         * values instead of creating a new data object.
         */
        void bind(LineChartSpec spec) {
            // Kept so the holder knows which spec it currently shows.
            this.spec = spec;
            final List<Entry> list = spec.values;
            String label = "mds";
            LineData data = chart.getLineData();

            if (data == null) {
                data = new LineData();
            }

            // Drops the previous data set so each bind shows exactly one line built from the
            // current spec.
            data.clearValues();
            data.addDataSet(new LineDataSet(list, label));
            // Runs after the data set is added and before the chart is refreshed, so styling done
            // here applies to this bind's data.
            this.callback.onLineDataCreate(chart, data);

            // On the first bind the chart has no data and is given it directly; later binds
            // mutated that same object in place, so its min and max are recomputed and the chart
            // is told its data changed.
            if (chart.getData() == null) {
                chart.setData(data);
                chart.invalidate();
            } else {
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            }

            // Replays the vertical animation on every bind, including rebinding a recycled row.
            chart.animateY(animTime);
        }
    }

    public LineChartBinder(LineChartSpec.LineChartCallback callback) {
        mCallback = callback;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent, mCallback);
    }

    @Override
    public void bindViewHolder(ViewHolder vh, LineChartSpec spec) {
        vh.bind(spec);
    }

    @Override
    public boolean canBindData(Object item) {
        // Only LineChartSpec items are taken by this binder.
        return (item instanceof LineChartSpec);
    }

    public static LineChartBinder create(LineChartSpec.LineChartCallback callback) {
        return new LineChartBinder(callback);
    }
}
