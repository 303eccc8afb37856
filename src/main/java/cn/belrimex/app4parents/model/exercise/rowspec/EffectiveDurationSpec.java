/*
 * Describes the effective-duration row, whose donut chart draws one stacked segment per index
 * across the parallel durations, labels and colors lists, plus a per-exercise detail list and
 * proportion texts. Chart styling is left to a DonutChartCallback and clicks to a Listener, and
 * createBinder hands both to EffectiveDurationBinder.
 */
package cn.belrimex.app4parents.model.exercise.rowspec;

import android.view.View;

import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.rowspec.rowbinder.EffectiveDurationBinder;

import com.hookedonplay.decoviewlib.DecoView;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

public class EffectiveDurationSpec {

    public interface DonutChartCallback {
        void onChartCreate(final DecoView chart);

        void onBackgroundSeriesItemCreate(final DecoView chart, float goal);

        void onSeriesItemCreate(final DecoView chart, float goal,
                                float value, CharSequence label, int color);
    }

    public interface Listener {
        void onTooltipShow(View view, EffectiveDurationSpec spec);

        void onViewClick(View view, EffectiveDurationSpec spec);
    }

    /**
     * Read by position together with colors and durations; the binder draws only as many segments
     * as the shortest of the three lists.
     */
    public List<String> labels;
    public List<Integer> colors;
    public List<Float> durations;

    public List<ExerciseDetail> details;
    public CharSequence surpassedPercent;

    /**
     * Chart maximum, and also the denominator that splits the animation time among segments; a
     * goal of 0 gives every segment zero delay.
     */
    public long goal;
    public CharSequence completionProportion;
    public CharSequence completionProportionLabel;

    public static BaseDetailsFragment.RowBinder createBinder(DonutChartCallback callback, Listener listener) {
        return EffectiveDurationBinder.create(callback, listener);
    }
}
