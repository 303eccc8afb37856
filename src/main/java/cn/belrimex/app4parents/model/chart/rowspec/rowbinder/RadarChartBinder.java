/*
 * Row binder that inflates a radar chart row and fills it from a RadarChartSpec, with one data set
 * per map entry. The holder's constructor installs an x-axis formatter that reads the holder's
 * indicators field, which bind refreshes before the data is set, so labels always match the
 * current spec. The same RadarData object is reused across binds, so a recycled row replaces its
 * old sets instead of adding more.
 */
package cn.belrimex.app4parents.model.chart.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.RadarChartSpec;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;
import java.util.Map;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.ListUtils;

import mva3.adapter.ItemViewHolder;

/**
 * RadarChart RowBinder.
 */
public class RadarChartBinder extends BaseDetailsFragment.RowBinder<RadarChartSpec,
        RadarChartBinder.ViewHolder> {

    private RadarChartSpec.RadarChartCallback mCallback;

    /**
     * indicators is shared between bind, which writes it, and the axis formatter, which reads it
     * whenever the chart draws its labels.
     */
    static class ViewHolder extends ItemViewHolder<RadarChartSpec> {
        RadarChartSpec.RadarChartCallback callback;
        RadarChart chart;
        int animTime;
        List<String> indicators;

        static ViewHolder create(ViewGroup parent, RadarChartSpec.RadarChartCallback callback) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_radarchart, parent, false);
            return new ViewHolder(view, callback);
        }

        /**
         * The formatter is installed before the callback runs, so a callback that sets its own
         * x-axis formatter replaces this one.
         */
        ViewHolder(View view, RadarChartSpec.RadarChartCallback callback) {
            super(view);
            this.callback = callback;
            animTime = view.getContext().getResources().getInteger(R.integer.chart_animTime);
            chart = (RadarChart) view.findViewById(R.id.radar_chart);
            chart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Maps a point index to its label, wrapping with modulo: with three
                    // indicators, value 4 gives indicators.get(1). With no indicators the label is
                    // null.
                    if (ListUtils.isEmpty(indicators)) return null;
                    else return indicators.get(((int) value) % indicators.size());
                }
            });
            this.callback.onChartCreate(chart);
        }

        void bind(RadarChartSpec spec) {
            // Updated before the data is set, so the formatter already sees the new labels when
            // the chart redraws.
            indicators = spec.indicators;
            final Map<String, List<RadarEntry>> map = spec.values;
            // Reuses the chart's existing RadarData when present, so binding a recycled holder
            // replaces sets instead of creating a new data object.
            RadarData data = chart.getData();

            if (data == null) {
                data = new RadarData();
            }

            // Drops all previous sets; each key in the map then adds one set labelled with that
            // key. A null map throws NullPointerException here.
            data.clearValues();
            for (String s : map.keySet()) {
                data.addDataSet(new RadarDataSet(map.get(s), s));
            }
            // Runs after all sets are added and before the chart is refreshed, so styling done
            // here applies to this bind's data.
            this.callback.onRadarDataCreate(chart, data);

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
        }
    }

    public RadarChartBinder(RadarChartSpec.RadarChartCallback callback) {
        mCallback = callback;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent, mCallback);
    }

    @Override
    public void bindViewHolder(ViewHolder vh, RadarChartSpec spec) {
        vh.bind(spec);
    }

    @Override
    public boolean canBindData(Object item) {
        // Only RadarChartSpec items are taken by this binder.
        return (item instanceof RadarChartSpec);
    }

    public static RadarChartBinder create(RadarChartSpec.RadarChartCallback callback) {
        return new RadarChartBinder(callback);
    }
}
