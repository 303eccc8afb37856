/*
 * Renders the effective-duration row: a card with a donut chart whose segments animate in stacked
 * order, a nested list of per-exercise details, and text fields. createViewHolder builds the
 * holder once, which runs the chart callback's onChartCreate and wires clicks to the Listener;
 * bindViewHolder then clears the chart, asks the callback for a background series and one series
 * per segment, and queues DecoView events that grow the segments one after another. The holder
 * keeps the last bound spec so the click handlers can pass it on.
 */
package cn.belrimex.app4parents.model.exercise.rowspec.rowbinder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.rowspec.EffectiveDurationSpec;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.ListUtils;

import mva3.adapter.ItemViewHolder;

public class EffectiveDurationBinder extends BaseDetailsFragment.RowBinder<EffectiveDurationSpec, EffectiveDurationBinder.ViewHolder> {

    /**
     * Adapter for the nested list, one line per ExerciseDetail with a tinted marker and a name
     * plus whole minutes.
     */
    static class DetailAdapter extends RecyclerArrayAdapter<ExerciseDetail, RecyclerView.ViewHolder> {

        static class ViewHolder extends RecyclerView.ViewHolder {

            static ViewHolder create(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_fr_sports_row_item_2, parent, false);
                return new ViewHolder(view);
            }

            TextView text;

            public ViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(android.R.id.text1);
            }

            /**
             * Builds one detail line: resolves the marker color, tints the start drawable, then
             * fills the formatted text.
             */
            void bind(ExerciseDetail detail) {
                final Context context = itemView.getContext();
                int color;
                // A color string that is null or not parseable falls back to the tiffany_blue
                // resource instead of aborting the bind.
                try {
                    color = Color.parseColor(detail.color);
                } catch (IllegalArgumentException | NullPointerException ex) {
                    ex.printStackTrace();
                    color = ContextCompat.getColor(context, R.color.tiffany_blue);
                }

                // tint the start compound drawable
                final int compoundDrawableIndex = 0;
                // Takes the start drawable in relative order, so it sits on the left in
                // left-to-right layouts and on the right in right-to-left ones.
                Drawable drawable = DrawableCompat.wrap(
                        TextViewCompat.getCompoundDrawablesRelative(text)[compoundDrawableIndex]);
                // Mutating first gives this view its own drawable state; without it the tint could
                // spread to other views sharing the same resource.
                drawable.mutate();
                DrawableCompat.setTint(drawable, color);
                // Only the start slot is set back; top, end and bottom are passed as null.
                TextViewCompat.setCompoundDrawablesRelative(text, drawable, null, null, null);

                // set the text
                final long durationMinutes = detail.duration / 60;
                final String minuteUnit = context.getString(R.string.duration_minutes);
                text.setText(context.getString(
                        R.string.item_detail_f, detail.name, durationMinutes, minuteUnit));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bind(getItem(position));
        }

    }

    /**
     * Holder for the whole card; it owns one DetailAdapter and one chart, which are reused and
     * rebuilt on every bind.
     */
    static class ViewHolder extends ItemViewHolder<EffectiveDurationSpec> {

        static ViewHolder create(ViewGroup parent,
                                 EffectiveDurationSpec.DonutChartCallback callback) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sports_row_2, parent, false);
            return new ViewHolder(view, callback);
        }

        DetailAdapter adapter;
        CardView contentView;
        View cardViewOverlay;

        TextView titleText;
        RecyclerView recyclerView;
        TextView surpassedPercentText;
        DecoView chart;
        TextView proportionText;
        TextView proportionLabelText;

        int animTime;
        EffectiveDurationSpec.DonutChartCallback callback;
        EffectiveDurationSpec spec;

        ViewHolder(View itemView,
                   EffectiveDurationSpec.DonutChartCallback chartCallback) {
            super(itemView);
            callback = chartCallback;
            // Total animation time for a full goal, read once from resources and split among
            // segments in bind.
            animTime = itemView.getContext().getResources().getInteger(R.integer.chart_animTime);
            titleText = itemView.findViewById(android.R.id.title);
            contentView = itemView.findViewById(R.id.content);
            surpassedPercentText = itemView.findViewById(R.id.surpassed_percent);

            adapter = new DetailAdapter();
            recyclerView = itemView.findViewById(R.id.details);
            // The nested list lives inside a scrolling list, so nested scrolling is turned off and
            // the outer list handles all scrolling.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);

            cardViewOverlay = itemView.findViewById(R.id.overlay);

            // setup donut chart
            chart = itemView.findViewById(R.id.donut_chart);
            // The chart callback runs once per holder, before any bind, so one-time chart setup
            // belongs there and not in onBackgroundSeriesItemCreate.
            chartCallback.onChartCreate(chart);
            proportionText = itemView.findViewById(R.id.proportion);
            proportionLabelText = itemView.findViewById(R.id.proportion_label);
        }

        /**
         * Rebuilds the chart from scratch for the given spec, then queues animation events so
         * segments appear one after another in list order.
         */
        void bind(EffectiveDurationSpec spec) {
            this.spec = spec;

            surpassedPercentText.setText(spec.surpassedPercent);
            // The nested list is replaced wholesale with this spec's details.
            adapter.swap(spec.details);
            // A recycled holder still carries the previous spec's series and events; resetting and
            // deleting them first keeps segments from two specs from piling up.
            chart.executeReset();
            chart.deleteAll();
            final float goal = (float) spec.goal;
            // The background series is requested before any value series, and before the show
            // event, so it is created first.
            callback.onBackgroundSeriesItemCreate(chart, goal);
            chart.addEvent(createShowEvent());

            List<Float> durations = spec.durations;
            List<String> labels = spec.labels;
            List<Integer> colors = spec.colors;
            long accumlativeDelay = 0;
            // If any of the three lists is null or empty, no segments are drawn, but the
            // background and texts are still set.
            if (!(ListUtils.isEmpty(durations)
                    || ListUtils.isEmpty(labels)
                    || ListUtils.isEmpty(colors))) {
                // Mismatched lengths are cut to the shortest list; durations of 3 items with 2
                // labels give 2 segments.
                final int size = Math.min(Math.min(durations.size(), labels.size()), colors.size());
                List<Float> lastDurations = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    final Float durationValue = durations.get(i);
                    final String label = labels.get(i);
                    final Integer color = colors.get(i);
                    callback.onSeriesItemCreate(chart, goal, durationValue, label, color);

                    // Each segment's animation time is its share of the goal: with animTime 1000
                    // and goal 60, a duration of 30 gets 500 and 15 gets 250.
                    long delay = 0;
                    if (goal != 0) {
                        delay = (long)(animTime * durationValue / goal);
                    }
                    // Running total, so each segment starts where the previous one ended;
                    // accumlativeDelay - delay is this segment's start time.
                    accumlativeDelay += delay;

                    // earlier series grow by this item's value so the segments stack
                    for (int j = 0; j < i; j++) {
                        float lastDuration = lastDurations.get(j);
                        final float newDuration = lastDuration + durationValue;
                        lastDurations.set(j, newDuration);
                        // Continuing the example with durations 30 then 15: at i = 1 series 1
                        // grows from 30 to 45 starting at 500 over 250, so it keeps enclosing the
                        // new segment.
                        DecoEvent event = createEvent(newDuration, j + 1, accumlativeDelay - delay, delay);
                        chart.addEvent(event);
                    }

                    // The new series animates to its own value in the same window, so both grow
                    // together; event indices are i + 1, so index 0 is never animated by this
                    // loop.
                    chart.addEvent(createEvent(durationValue, i + 1, accumlativeDelay - delay, delay));
                    // Record the new series' current end so later segments can add to it.
                    lastDurations.add(durationValue);
                }
            }
            proportionText.setText(spec.completionProportion);
            proportionLabelText.setText(spec.completionProportionLabel);

        }

        /**
         * Zero duration makes the chart visible at once rather than fading in.
         */
        DecoEvent createShowEvent() {
            return new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                    .setDuration(0)
                    .build();
        }

        /**
         * One animated move of the series at index to value, starting after delay and lasting
         * duration milliseconds.
         */
        DecoEvent createEvent(float value, int index, long delay, long duration) {
            return new DecoEvent
                    .Builder(value)
                    .setIndex(index)
                    .setDelay(delay)
                    .setDuration(duration)
                    .build();
        }
    }

    private EffectiveDurationSpec.DonutChartCallback mCallback;

    private EffectiveDurationSpec.Listener mListener;

    public EffectiveDurationBinder(EffectiveDurationSpec.DonutChartCallback callback,
                                   EffectiveDurationSpec.Listener listener) {
        mCallback = callback;
        mListener = listener;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        ViewHolder holder = ViewHolder.create(parent, mCallback);
        // Listeners are attached once per holder and read holder.spec when clicked, so they always
        // report the spec bound most recently.
        holder.titleText.setOnClickListener(v -> mListener.onTooltipShow(v, holder.spec));
        // Clicks on the overlay rather than the card itself go to onViewClick.
        holder.cardViewOverlay.setOnClickListener(v -> mListener.onViewClick(v, holder.spec));
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, EffectiveDurationSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object o) {
        return o instanceof EffectiveDurationSpec;
    }

    public static EffectiveDurationBinder create(EffectiveDurationSpec.DonutChartCallback callback,
                                                 EffectiveDurationSpec.Listener listener) {
        return new EffectiveDurationBinder(callback, listener);
    }

}
