/*
 * Data for the effective-duration row: a goal, per-item details, and parallel-indexed durations,
 * labels and colors drawn as a stacked donut chart, plus a surpassed-percent text. createBinder
 * returns an EffectiveDurationBinder wired to a DonutChartCallback, through which the host styles
 * the chart.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec;

import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder.EffectiveDurationBinder;

import com.hookedonplay.decoviewlib.DecoView;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

public class EffectiveDurationSpec {
    /**
     * The binder uses this as the chart's maximum value; a goal of 0 makes every item animation
     * zero-length.
     */
    public long goal;

    public List<ExerciseDetail> details;

    public List<Float> durations;

    public List<String> labels;

    public List<Integer> colors;

    public CharSequence surpassedPercent;

    public static BaseDetailsFragment.RowBinder createBinder(DonutChartCallback callback) {
        return EffectiveDurationBinder.create(callback);
    }

    /**
     * EffectiveDurationBinder calls onChartCreate once per view holder. On each bind it calls
     * onBackgroundSeriesItemCreate once with the goal, then onSeriesItemCreate once per drawn item
     * in list order, passing that item's duration as initValue.
     */
    public interface DonutChartCallback {
        // onBackgroundSeriesItemCreate 设置背景圆弧
        // onSeriesItemCreate 为每个 item 设置样式
        // 能保证不变的，放在 onBackgroundSeriesItemCreate 中
        // 会变的，放在 onSeriesItemCreate 中

        void onChartCreate(DecoView decoView);

        void onBackgroundSeriesItemCreate(DecoView decoView, float maxValue);

        void onSeriesItemCreate(DecoView decoView, float maxValue, float initValue, CharSequence label, int color);
    }
}
