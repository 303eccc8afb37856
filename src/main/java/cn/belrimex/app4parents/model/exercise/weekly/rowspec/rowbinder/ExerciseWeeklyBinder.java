/*
 * Renders the weekly exercise summary row: score, grade badge, several preformatted statistics and
 * a radar chart, all from an ExerciseWeeklySpec. The binder passes its RadarChartCallback to every
 * holder it creates. The holder calls onChartCreate once when it is built, and onRadarDataCreate
 * on each bind after filling the chart data. The chart's x-axis labels come from the indicators
 * field, which bind refreshes before updating the chart. This lets one chart instance be reused
 * across rebinds of a recycled row.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.RadarChartSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseWeeklySpec;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;
import java.util.Map;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.ListUtils;

import mva3.adapter.ItemViewHolder;

public class ExerciseWeeklyBinder extends BaseDetailsFragment.RowBinder<ExerciseWeeklySpec, ExerciseWeeklyBinder.ViewHolder> {

    /**
     * Shared by every holder this binder creates. It lets the caller configure each chart when it
     * is built and adjust each data object before it is shown.
     */
    private RadarChartSpec.RadarChartCallback mCallback;

    public ExerciseWeeklyBinder(RadarChartSpec.RadarChartCallback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public ViewHolder createViewHolder(@NonNull ViewGroup viewGroup) {
        return ViewHolder.create(viewGroup, mCallback);
    }

    @Override
    public void bindViewHolder(@NonNull ViewHolder viewHolder, @NonNull ExerciseWeeklySpec exerciseWeeklySpec) {
        viewHolder.bind(exerciseWeeklySpec);
    }

    @Override
    public boolean canBindData(@NonNull Object data) {
        return data instanceof ExerciseWeeklySpec;
    }

    public static ExerciseWeeklyBinder create(RadarChartSpec.RadarChartCallback callback) {
        return new ExerciseWeeklyBinder(callback);
    }

    static class ViewHolder extends ItemViewHolder<ExerciseWeeklySpec> {
        TextView scoreText;
        ImageView gradeImage;
        TextView exerciseDaysText;
        TextView exerciseTimesText;
        TextView exerciseAmountText;
        TextView exerciseEfficiencyText;
        TextView exerciseDurationText;
        TextView mileageText;
        TextView caloriesText;
        RadarChart chart;

        RadarChartSpec.RadarChartCallback callback;

        int animTime;

        /**
         * Holds the indicator labels of the most recently bound spec. The axis formatter reads
         * this field at draw time, so bind must assign it before the chart is given new data or
         * redrawn.
         */
        List<String> indicators;

        static ViewHolder create(ViewGroup parent, RadarChartSpec.RadarChartCallback callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fr_sports_weekly_item_summary, parent, false);
            return new ViewHolder(itemView, callback);
        }

        ViewHolder(@NonNull View itemView, RadarChartSpec.RadarChartCallback callback) {
            super(itemView);
            scoreText = itemView.findViewById(R.id.score);
            gradeImage = itemView.findViewById(R.id.grade);
            exerciseDaysText = itemView.findViewById(R.id.days);
            exerciseTimesText = itemView.findViewById(R.id.times);
            exerciseAmountText = itemView.findViewById(R.id.amount);
            exerciseEfficiencyText = itemView.findViewById(R.id.efficiency);
            exerciseDurationText = itemView.findViewById(R.id.exercise_duration);
            mileageText = itemView.findViewById(R.id.mileage);
            caloriesText = itemView.findViewById(R.id.calories);
            chart = itemView.findViewById(R.id.radar_chart);

            this.callback = callback;

            Context context = itemView.getContext();
            Resources res = context.getResources();

            animTime = res.getInteger(R.integer.chart_animTime);

            //RadarChart init
            XAxis xAxis = chart.getXAxis();
            // Turns an x position into an indicator name, wrapping by the list size. With five
            // indicators, a value of 7.0 gives index 2. It returns null when ListUtils reports the
            // list empty.
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (ListUtils.isEmpty(indicators)) {
                        return null;
                    }
                    return indicators.get((int)value % indicators.size());
                }
            });
            // This is called once per holder, so any chart setup the callback does persists across
            // later rebinds of the same row.
            callback.onChartCreate(chart);
        }

        void bind(ExerciseWeeklySpec spec) {
            Context context = itemView.getContext();
            scoreText.setText(spec.score);
            gradeImage.setImageDrawable(getGradeDrawable(spec.grade));
            exerciseDaysText.setText(spec.exerciseDays);
            exerciseTimesText.setText(spec.exerciseTimes);
            exerciseAmountText.setText(spec.exerciseAmount);
            exerciseEfficiencyText.setText(spec.exerciseEfficiency);
            exerciseDurationText.setText(spec.exerciseDuration);
            mileageText.setText(spec.mileage);
            caloriesText.setText(spec.calories);
            indicators = spec.radarChartSpec.indicators;
            Map<String, List<RadarEntry>> values = spec.radarChartSpec.values;
            // When the holder was bound before, the chart's existing RadarData is reused. Clearing
            // it drops the previous spec's data sets so they do not mix with the new ones.
            RadarData data = chart.getData();
            if(data == null){
                data = new RadarData();
            }
            data.clearValues();
            // Adds one data set per map key, labeled with that key. The order of the data sets
            // follows the map's iteration order.
            for(String indicator : values.keySet()){
                data.addDataSet(new RadarDataSet(values.get(indicator), indicator));
            }
            // The callback sees the fully filled data before the chart is updated, so any styling
            // it applies is already in place at the next draw.
            callback.onRadarDataCreate(chart, data);
            // On the first bind, the new object is attached and drawn. On later binds the attached
            // object was changed in place, so both the data and the chart are told to recompute
            // their ranges before redrawing.
            if (chart.getData() == null) {
                chart.setData(data);
                chart.invalidate(); //更新数据
            } else {
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            }
        }

        /**
         * Compares the grade text against each entry of R.array.grades and returns the drawable
         * for the first match. It returns null for an empty grade or when nothing matches, which
         * clears the badge image.
         */
        private Drawable getGradeDrawable(CharSequence grade) {
            Context context = itemView.getContext();
            String[] grades = context.getResources().getStringArray(R.array.grades);
            if (!TextUtils.isEmpty(grade)) {
                for (int i = 0; i < grades.length; ++i) {
                    if (TextUtils.equals(grade, grades[i])) {
                        int resId = getGradeDrawableResId(i);
                        return ContextCompat.getDrawable(context, resId);
                    }
                }
            }
            return null;
        }

        private int getGradeDrawableResId(int gradeIndex) {
            int[] grades = new int[]{
                    R.drawable.grade0,
                    R.drawable.grade1,
                    R.drawable.grade2
            };
            // The index picks one of three drawables in array order. For example, a grade equal to
            // the second string in R.array.grades gives grade1.
            return gradeIndex != -1 ? grades[gradeIndex] : 0;
        }
    }
}
