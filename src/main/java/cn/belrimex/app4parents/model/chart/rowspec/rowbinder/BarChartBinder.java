/*
 * Row binder that inflates a bar chart row and fills it from a BarChartSpec. createViewHolder
 * builds a holder whose constructor lets the callback style the chart once; bindViewHolder then
 * rebuilds the chart's single data set from the spec each time a row is shown. The same BarData
 * object is reused across binds, so a recycled row replaces its old bars instead of adding more.
 */
package cn.belrimex.app4parents.model.chart.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

/**
 * BarChart RowBinder.
 */
public class BarChartBinder extends BaseDetailsFragment.RowBinder<BarChartSpec, BarChartBinder
        .ViewHolder> {

    private BarChartSpec.BarChartCallback mCallback;

    /**
     * One holder per inflated row; the chart and its BarData live as long as the holder and are
     * reused when the row is recycled.
     */
    static class ViewHolder extends ItemViewHolder<BarChartSpec> {
        BarChartSpec.BarChartCallback callback;
        BarChart chart;
        int animTime;
        BarChartSpec spec;

        static ViewHolder create(ViewGroup parent, BarChartSpec.BarChartCallback callback) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_barchart, parent, false);
            return new ViewHolder(view, callback);
        }

        /**
         * animTime is read from resources once here and reused for every bind; the callback sees
         * the chart before any data is set.
         */
        ViewHolder(View view, BarChartSpec.BarChartCallback callback) {
            super(view);
            this.callback = callback;
            animTime = view.getContext().getResources().getInteger(R.integer.chart_animTime);
            chart = (BarChart) view.findViewById(R.id.bar_chart);
            this.callback.onChartCreate(chart);
        }

        /**
         * Reuses the chart's existing BarData when present, so binding a recycled holder replaces
         * values instead of creating a new data object.
         */
        void bind(BarChartSpec spec) {
            final List<BarEntry> list = spec.values;
            String label = "mds";
            BarData data = chart.getBarData();

            if (data == null) {
                data = new BarData();
            }

            // Drops the previous data set so each bind shows exactly one set built from the
            // current spec.
            data.clearValues();
            data.addDataSet(new BarDataSet(list, label));
            // Runs after the data set is added and before the chart is refreshed, so styling done
            // here applies to this bind's data.
            this.callback.onBarDataCreate(chart, data);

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

    public BarChartBinder(BarChartSpec.BarChartCallback callback) {
        mCallback = callback;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent, mCallback);
    }

    @Override
    public void bindViewHolder(ViewHolder vh, BarChartSpec spec) {
        vh.bind(spec);
    }

    @Override
    public boolean canBindData(Object item) {
        // Only BarChartSpec items are taken by this binder; the adapter can offer other items to
        // other binders.
        return (item instanceof BarChartSpec);
    }

    public static BarChartBinder create(BarChartSpec.BarChartCallback callback) {
        return new BarChartBinder(callback);
    }
}
