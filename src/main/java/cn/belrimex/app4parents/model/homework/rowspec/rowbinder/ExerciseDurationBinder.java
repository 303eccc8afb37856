/*
 * Binds the effective-duration row by combining a donut chart with heart-rate and ranking text.
 * Each row holder inflates its own layout and builds a DonutChartBinder holder inside the
 * donut_chart_layout container. On bind it passes the same EffectiveDurationSpec to that chart
 * holder, since the spec extends DonutChartSpec. The chart callback given to the binder travels to
 * every chart holder it creates.
 */
package cn.belrimex.app4parents.model.homework.rowspec.rowbinder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.DonutChartSpec;
import cn.belrimex.app4parents.model.chart.rowspec.rowbinder.DonutChartBinder;
import cn.belrimex.app4parents.model.homework.rowspec.EffectiveDurationSpec;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class ExerciseDurationBinder extends BaseDetailsFragment.RowBinder<EffectiveDurationSpec,
        ExerciseDurationBinder.ViewHolder> {

    /**
     * Passed unchanged to each chart holder created by createViewHolder.
     */
    private DonutChartSpec.DonutChartCallback mCallback;

    public ExerciseDurationBinder(DonutChartSpec.DonutChartCallback callback) {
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

    public static ExerciseDurationBinder create(DonutChartSpec.DonutChartCallback callback) {
        return new ExerciseDurationBinder(callback);
    }

    public static class ViewHolder extends ItemViewHolder<EffectiveDurationSpec> {

        DonutChartBinder.ViewHolder donutChartViewHolder;

        TextView heartRateText;
        TextView rankingText;

        public static ViewHolder create(ViewGroup parent, DonutChartSpec.DonutChartCallback callback) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.homework_row_effective_duration, parent, false);
            return new ViewHolder(itemView, callback);
        }

        public ViewHolder(View itemView, DonutChartSpec.DonutChartCallback callback) {
            super(itemView);

            // The chart holder is created with the container as its parent, and its view is then
            // added to that container explicitly.
            ViewGroup chartLayout = itemView.findViewById(R.id.donut_chart_layout);
            donutChartViewHolder = DonutChartBinder.ViewHolder.create(chartLayout, callback);
            chartLayout.addView(donutChartViewHolder.itemView);

            heartRateText = itemView.findViewById(R.id.heart_rate);
            rankingText = itemView.findViewById(R.id.ranking);
        }

        public void bind(EffectiveDurationSpec data) {
            donutChartViewHolder.bind(data);

            // TextUtils.isEmpty treats null and the empty string alike. Visibility is set in both
            // branches because holders are reused, so a row hidden for one spec must show again
            // for the next.
            if (TextUtils.isEmpty(data.heartRateExpected)) {
                heartRateText.setVisibility(View.GONE);
            } else {
                heartRateText.setVisibility(View.VISIBLE);
                heartRateText.setText(data.heartRateExpected);
            }
            // Set without a check; a null ranking leaves the text empty.
            rankingText.setText(data.ranking);
        }

    }

}
