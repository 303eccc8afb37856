/*
 * Data for one donut chart row: labels paired by index with values, a full-circle maximum, and two
 * texts shown beside the chart. The factory yields a row binder that rebuilds the donut's series
 * and animation from this spec on every bind.
 */
package cn.belrimex.app4parents.model.chart.rowspec;

import cn.belrimex.app4parents.model.chart.rowspec.rowbinder.DonutChartBinder;

import com.hookedonplay.decoviewlib.DecoView;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;

/**
 * SPEC for donut chart.
 *
 * @hide
 */
public class DonutChartSpec {

    public List<String> labels;
    /**
     * Full-circle value; each value's share of it scales its animation time, and zero turns
     * animation off.
     */
    public float seriesMax;
    public List<Float> values;
    public CharSequence proportion;
    public CharSequence proportionLabel;

    /**
     * The binder calls onChartCreate once per view holder, then on each bind the background
     * callback once and onSeriesItemCreate once per paired value and label.
     */
    public interface DonutChartCallback {
        void onChartCreate(DecoView chart);
        void onBackgroundSeriesItemCreate(DecoView decoView, float seriesMax);
        void onSeriesItemCreate(DecoView decoView, float seriesMax, float series, CharSequence
                label);
    }

    public static BaseDetailsFragment.RowBinder createBinder(DonutChartCallback callback) {
        return DonutChartBinder.create(callback);
    }
}
