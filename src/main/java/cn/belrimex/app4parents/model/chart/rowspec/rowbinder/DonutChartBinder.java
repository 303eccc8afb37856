/*
 * Row binder that inflates a donut chart row and rebuilds it from a DonutChartSpec on every bind.
 * The holder's constructor lets the callback style the DecoView once; each bind resets the chart,
 * has the callback add a background series, then queues one timed event per value so segments
 * animate one after another. Two text views show the spec's proportion and its label beside the
 * chart.
 */
package cn.belrimex.app4parents.model.chart.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.DonutChartSpec;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.ListUtils;

import mva3.adapter.ItemViewHolder;

/**
 * RowBinder for Donut.
 *
 * @hide
 */
public class DonutChartBinder extends BaseDetailsFragment.RowBinder<DonutChartSpec,
        DonutChartBinder.ViewHolder> {

    private DonutChartSpec.DonutChartCallback mCallback;

    /**
     * Holds the chart and both text views for one inflated row; animTime is the total time a value
     * equal to seriesMax takes to animate.
     */
    public static class ViewHolder extends ItemViewHolder<DonutChartSpec> {

        DecoView chart;
        DonutChartSpec.DonutChartCallback callback;
        int animTime;

        TextView proportionText;
        TextView proportionLabelText;

        public static ViewHolder create(ViewGroup parent, DonutChartSpec.DonutChartCallback callback) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_donutchart, parent, false);
            return new ViewHolder(view, callback);
        }

        /**
         * The callback styles the chart before any series exist; the text views are looked up once
         * and reused on every bind.
         */
        public ViewHolder(View view, DonutChartSpec.DonutChartCallback callback) {
            super(view);

            this.callback = callback;
            animTime = view.getContext().getResources().getInteger(R.integer.chart_animTime);
            chart = (DecoView) view.findViewById(R.id.donut_chart);
            callback.onChartCreate(chart);

            proportionText = (TextView) view.findViewById(R.id.proportion);
            proportionLabelText = (TextView) view.findViewById(R.id.proportion_label);
        }

        /**
         * Resets and deletes all series first, so a recycled holder does not stack old series or
         * pending events under the new ones.
         */
        public void bind(DonutChartSpec spec) {
            chart.executeReset();
            chart.deleteAll();

            // background
            float seriesMax = spec.seriesMax;
            // The callback adds the background series for this bind; the show event queued next
            // makes the chart visible at once with zero duration.
            callback.onBackgroundSeriesItemCreate(chart, seriesMax);
            // show event
            chart.addEvent(createShowEvent());

            // series event
            List<Float> values = spec.values;
            List<String> labels = spec.labels;
            // With either list empty, only the background and show event are queued, and the texts
            // are still set below.
            if (!ListUtils.isEmpty(values) && !ListUtils.isEmpty(labels)) {
                // delay accumulates each segment's duration so segments play in sequence; index is
                // pre-incremented, so the first event targets index 1, the second 2.
                long delay = 0;
                int index = 0;
                // Pairs values and labels by position; extra entries in the longer list are
                // ignored.
                int length = Math.min(values.size(), labels.size());
                for (int i = 0; i < length; i++) {
                    float value = values.get(i);
                    CharSequence label = labels.get(i);

                    // The callback is expected to add the series that the event below targets at
                    // this index.
                    callback.onSeriesItemCreate(chart, seriesMax, value, label);

                    long duration = 0;
                    // Duration is this value's share of animTime, truncated to whole milliseconds.
                    // Example: animTime 1000, seriesMax 100, values 30 then 50 give durations 300
                    // and 500 with delays 0 and 300. A seriesMax of zero gives zero duration.
                    if (seriesMax != 0) {
                        duration = (long) (animTime * value / seriesMax);
                    }
                    chart.addEvent(createEvent(value, ++index, delay, duration));

                    // The next segment starts only once this one has finished.
                    delay += duration;
                }
            }

            // text
            proportionText.setText(spec.proportion);
            // Set on every bind so a recycled row shows this spec's texts; a null value clears the
            // view.
            proportionLabelText.setText(spec.proportionLabel);
        }

        DecoEvent createShowEvent() {
            // Show event with zero duration, so the chart appears without fading in.
            return new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true).setDuration(0).build();
        }

        DecoEvent createEvent(float value, int index, long delay, long duration) {
            return new DecoEvent.Builder(value).setIndex(index).setDelay(delay).setDuration
                    (duration).build();
        }
    }

    public DonutChartBinder(DonutChartSpec.DonutChartCallback callback) {
        mCallback = callback;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent, mCallback);
    }

    @Override
    public void bindViewHolder(DonutChartBinder.ViewHolder vh, DonutChartSpec spec) {
        vh.bind(spec);
    }

    @Override
    public boolean canBindData(Object item) {
        // Only DonutChartSpec items are taken by this binder.
        return (item instanceof DonutChartSpec);
    }

    public static DonutChartBinder create(DonutChartSpec.DonutChartCallback callback) {
        return new DonutChartBinder(callback);
    }
}
