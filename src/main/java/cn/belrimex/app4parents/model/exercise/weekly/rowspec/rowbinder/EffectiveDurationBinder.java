/*
 * Renders an EffectiveDurationSpec as an animated, stacked donut chart with a list of per-item
 * details. The binder passes the host's DonutChartCallback into every holder it creates, and the
 * holder calls onChartCreate once when it is built. On each bind the holder swaps in the details
 * and clears the chart, adds the background series and a show event, then adds one series per item
 * with a chain of DecoView events that grow the arcs one after another. A nested adapter lists
 * each ExerciseDetail with a tinted drawable and its duration in whole minutes.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectiveDurationSpec;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.ListUtils;

import mva3.adapter.ItemViewHolder;

public class EffectiveDurationBinder extends
        BaseDetailsFragment.RowBinder<EffectiveDurationSpec, EffectiveDurationBinder.ViewHolder> {
    /**
     * Shared by every holder this binder creates; it must be non-null because the holder
     * constructor calls it right away.
     */
    private EffectiveDurationSpec.DonutChartCallback mCallback;

    public EffectiveDurationBinder(EffectiveDurationSpec.DonutChartCallback callback) {
        mCallback = callback;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent, mCallback);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, EffectiveDurationSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof EffectiveDurationSpec;
    }

    public static EffectiveDurationBinder create(EffectiveDurationSpec.DonutChartCallback callback) {
        return new EffectiveDurationBinder(callback);
    }

    static class ViewHolder extends ItemViewHolder<EffectiveDurationSpec> {
        DecoView chart;
        RecyclerView recyclerView;
        DetailAdapter adapter;

        EffectiveDurationSpec.DonutChartCallback callback;
        EffectiveDurationSpec spec;

        /**
         * Full-circle animation time read from resources. Each item animates for the share of this
         * time that its duration is of the goal.
         */
        int animTime;

        static ViewHolder create(ViewGroup parent, EffectiveDurationSpec.DonutChartCallback callback) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fr_sports_weekly_item_effective_duration, parent, false);
            return new ViewHolder(view, callback);
        }

        ViewHolder(View view, EffectiveDurationSpec.DonutChartCallback callback) {
            super(view);
            this.callback = callback;

            Context context = view.getContext();
            Resources resources = context.getResources();
            animTime = resources.getInteger(R.integer.chart_animTime);

            adapter = new DetailAdapter();

            recyclerView = view.findViewById(R.id.details);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);

            chart = view.findViewById(R.id.donut_chart);
            callback.onChartCreate(chart);
        }

        void bind(EffectiveDurationSpec spec) {
            this.spec = spec;

            // The details list is swapped before the chart work, so it still updates when bind
            // returns early because of empty chart lists.
            adapter.swap(spec.details);

            // Holders are recycled, so the chart is cleared first; otherwise series from the
            // previous spec would remain and the event indexes i + 1 used below could point at
            // them.
            chart.executeReset();
            chart.deleteAll();

            float maxValue = spec.goal;
            callback.onBackgroundSeriesItemCreate(chart, maxValue);
            chart.addEvent(createShowEvent());

            List<Float> durations = spec.durations;
            List<String> labels = spec.labels;
            List<Integer> colors = spec.colors;
            // The background series and show event are already added, so a null or empty list
            // still shows the empty ring; only the item series and their events are skipped.
            if (ListUtils.isEmpty(durations)
                    || ListUtils.isEmpty(labels)
                    || ListUtils.isEmpty(colors)) {
                return;
            }
            // Taking the shortest of the three lists keeps get(i) in range when their lengths
            // differ; for example, 3 durations, 2 labels and 3 colors draw 2 items.
            int size = Math.min(Math.min(durations.size(), labels.size()), colors.size());
            List<Float> currentPositions = new ArrayList<>();
            long delay = 0L;
            for (int i = 0; i < size; i++) {
                Float duration = durations.get(i);
                CharSequence label = labels.get(i);
                int color = colors.get(i);
                callback.onSeriesItemCreate(chart, maxValue, duration, label, color);

                long animDuration = 0;
                // A goal of 0 leaves the duration at 0 instead of dividing by zero. Example:
                // animTime 1000, goal 300 and duration 60 give (long) (1000 * 60 / 300) = 200.
                if (maxValue != 0) {
                    animDuration = (long) (animTime * duration / maxValue);
                }

                // 之前的 series 依次叠加当前 duration，形成堆叠效果
                for (int j = 0; j < i; j++) {
                    // Example with durations 10, 20 and 30. Item 0 moves series 1 to 10. Item 1
                    // moves series 1 to 30 and series 2 to 20. Item 2 moves series 1 to 60, series
                    // 2 to 50 and series 3 to 30. Series 1 therefore ends at the sum of all
                    // durations and the last series at its own value.
                    float currentPosition = currentPositions.get(j) + duration;
                    currentPositions.set(j, currentPosition);
                    chart.addEvent(createEvent(currentPosition, j + 1, delay, animDuration));
                }
                // The current item's position is added only after the loop above, so that loop
                // touches only earlier series.
                chart.addEvent(createEvent(duration, i + 1, delay, animDuration));
                currentPositions.add(duration);

                // The delay accumulates, so each item's events start when the previous item's
                // animation ends. All events of one item share the same delay and duration, and
                // the stacked arcs move together.
                delay += animDuration;
            }
        }

        /**
         * A zero-duration show event that makes the chart visible at once; it is queued before any
         * value events.
         */
        DecoEvent createShowEvent() {
            return new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                    .setDuration(0).build();
        }

        /**
         * Builds an event that moves the series at the given index to value after delay, animating
         * over duration.
         */
        DecoEvent createEvent(float value, int index, long delay, long duration) {
            return new DecoEvent.Builder(value)
                    .setIndex(index)
                    .setDelay(delay)
                    .setDuration(duration).build();
        }
    }

    /**
     * Lists ExerciseDetail entries, each as one text line with a start drawable tinted to the
     * detail's color.
     */
    static class DetailAdapter extends RecyclerArrayAdapter<ExerciseDetail, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder)holder).bind(getItem(position));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView text;

            static ViewHolder create(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_fr_sports_row_item_2, parent, false);
                return new ViewHolder(view);
            }

            public ViewHolder(View view) {
                super(view);
                text = view.findViewById(android.R.id.text1);
            }

            void bind(ExerciseDetail detail) {
                Context context = itemView.getContext();

                int color;
                // A null color string or one Color.parseColor rejects falls back to the
                // tiffany_blue resource instead of failing the bind.
                try {
                    color = Color.parseColor(detail.color);
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                    color = ContextCompat.getColor(context, R.color.tiffany_blue);
                }
                // The row layout must define a start compound drawable, because index 0 is wrapped
                // and tinted without a null check.
                Drawable drawable = TextViewCompat.getCompoundDrawablesRelative(text)[0];
                // mutate() 避免着色影响共享同一状态的其他 drawable
                drawable = DrawableCompat.wrap(drawable);
                drawable.mutate();
                DrawableCompat.setTint(drawable, color);
                TextViewCompat.setCompoundDrawablesRelative(text, drawable, null,
                        null, null);

                // Integer division treats duration as seconds and drops the remainder, so 150
                // shows as 2 minutes.
                long durationInMinute = detail.duration / 60;
                String unit = context.getString(R.string.duration_minutes);
                text.setText(context.getString(R.string.item_detail_f, detail.name,
                        durationInMinute, unit));
            }
        }
    }
}
