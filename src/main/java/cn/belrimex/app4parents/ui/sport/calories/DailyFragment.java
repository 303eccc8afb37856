/*
 * Shows one day's calories as a total row, an hourly bar chart and a completion-days row, filled
 * from the CaloriesSpecBundle that DailyViewModel emits. The view model is built once per
 * fragment, through a factory seeded with the watched student's id and the starting date. The
 * fragment then subscribes to the model's date, loading-state and result streams, and each
 * subscription is disposed with the fragment's lifecycle. A date change hides the details and asks
 * the view model for that day; the next result shows them again. The chart callbacks style the
 * axes and the marker so that x labels read as hours.
 */
package cn.belrimex.app4parents.ui.sport.calories;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.detail.DailyDetailFragment;
import fit.knowhatodo.widget.chart.BarChartMarkerView;
import fit.knowhatodo.widget.chart.BarChartUtils;

import java.util.Date;
import java.util.Locale;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;

/**
 * 日消耗热量详情页面
 */
public class DailyFragment extends DailyDetailFragment implements BarChartSpec.BarChartCallback {

    /**
     * Same key that CaloriesActivity uses in each tab's argument Bundle.
     */
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Row keys; setSpecBundle looks rows up by these, so they must match the rows added in
     * onCreateRows.
     */
    private static final String KEY_CALORIES = "calories";
    private static final String KEY_CHART = "chart";
    private static final String KEY_COMPLETION_DAYS = "completion_days";

    /**
     * Set in onCreate; the error button and bindViewModel use it, so both rely on onCreate having
     * run first.
     */
    private DailyViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    private void initViewModel() {
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        // ViewModelProvider calls the factory only when no view model is kept for this fragment
        // yet, so a kept one keeps its earlier student and date.
        final Date initialDate = getDate();
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                DailyViewModel viewModel = DailyViewModel.create(context);
                viewModel.setStudentId(studentId);
                // With student id and date set, the view model's combined stream has all three
                // inputs and starts the first load.
                viewModel.showDaily(initialDate);
                return (T) viewModel;
            }
        }).get(DailyViewModel.class);
    }

    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        // Binders must cover every row layout the bundle uses: row_styled for calories,
        // row_cardview_highlight for completion days, and the chart binder that calls back into
        // this fragment.
        registerRowBinders(
                RowGroupSpec.createBinder(),
                RowSpec.createBinder(R.layout.row_styled),
                RowSpec.createBinder(R.layout.row_cardview_highlight),
                BarChartSpec.createBinder(this)
        );
        BaseDetailsFragment.Row caloriesRow = new BaseDetailsFragment.Row(KEY_CALORIES);
        caloriesRow.setUseDefaultDecorator(true);
        addRow(caloriesRow);
        BaseDetailsFragment.Row chartRow = new BaseDetailsFragment.Row(KEY_CHART);
        chartRow.setUseDefaultDecorator(true);
        addRow(chartRow);
        BaseDetailsFragment.Row completionDaysRow = new BaseDetailsFragment.Row(KEY_COMPLETION_DAYS);
        completionDaysRow.setUseDefaultDecorator(true);
        addRow(completionDaysRow);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Children of the list may draw past their own bounds instead of being clipped.
        getRecyclerView().setClipChildren(false);
        // The view model drops this retry while a load is still running.
        setOnErrorButtonClickListener(v ->
                mViewModel.retrySyncFromRemote()
        );
        bindViewModel();
    }

    private void bindViewModel() {
        Context context = requireContext();
        // onDateChange pushes the date back into the view model, which re-emits it here.
        // distinctUntilChanged stops that echo from reloading a second time.
        mViewModel.getDate()
                .distinctUntilChanged()
                // Handled at once, not posted: the echo hides the details before
                // the new result shows them, never after.
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onDateChange);
        // Only states that pass the authorization check reach the loading UI.
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);
        // Results arrive on the UI thread, since setSpecBundle changes rows.
        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSpecBundle);
    }

    public void applyLoadingState(State state) {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    public void setSpecBundle(CaloriesSpecBundle specBundle) {
        findRow(KEY_CALORIES).set(specBundle.calories);
        findRow(KEY_CHART).set(specBundle.chart);
        // For a daily bundle completionDays is null, so this row is set to null.
        findRow(KEY_COMPLETION_DAYS).set(specBundle.completionDays);
        setDetailsVisible(true);
    }

    @Override
    public void onDateChange(Date date) {
        super.onDateChange(date);
        // Details stay hidden until setSpecBundle gets the next result.
        setDetailsVisible(false);
        mViewModel.showDaily(date);
    }

    @Override
    public void onChartCreate(final BarChart barChart) {
        // Shared style first; the settings below then replace the axis formatters and label
        // counts.
        BarChartUtils.applyDefaultStyle(barChart);
        final Context context = requireContext();

        // x 坐标轴
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(barChart));
        // About 8 labels, not forced to exactly 8, across the hourly bars.
        xAxis.setLabelCount(8, false);

        // y 坐标轴
        YAxis yAxisRight = barChart.getAxisRight();
        // Right axis shows calorie values as whole numbers, with about five labels.
        yAxisRight.setValueFormatter(createValueFormatter(barChart));
        yAxisRight.setLabelCount(5, false);

        // marker view
        BarChartMarkerView markerView = new BarChartMarkerView(context,
                xAxis.getValueFormatter(), createValueFormatterForMarkerView(barChart));
        // The marker reuses the x-axis formatter, so it shows the same HH:00 text as the axis.
        markerView.setChartView(barChart);
        barChart.setMarker(markerView);
    }

    private ValueFormatter createAxisValueFormatter(final BarChart chart) {
        return new ValueFormatter() {
            @NonNull
            @Override
            public String getFormattedValue(float value) {
                // The axis value is used as an index into the first data set, and that entry's x
                // (the hour) is printed. Value 3 picks the fourth bar, and if that bar's x is 9
                // the label reads 09:00.
                BarDataSet dataSet = (BarDataSet) chart.getBarData().getDataSetByIndex(0);
                BarEntry barEntry = dataSet.getValues().get((int) value);
                return String.format(Locale.getDefault(), "%02d:00", (int) barEntry.getX());
            }
        };
    }

    private ValueFormatter createValueFormatterForMarkerView(BarChart chart) {
        final Context context = requireContext();
        return new DefaultValueFormatter(0) {
            @NonNull
            @Override
            public String getFormattedValue(float value) {
                // Zero decimals followed by the kilocalorie unit, so 350.0 shows as 350 with the
                // unit after it.
                return super.getFormattedValue(value) + context.getString(R.string.calories_kilocalorie);
            }
        };
    }

    private ValueFormatter createValueFormatter(BarChart chart) {
        return new DefaultValueFormatter(0);
    }

    @Override
    public void onBarDataCreate(BarChart barChart, BarData barData) {
        // Called for each new BarData to apply the shared bar style.
        BarChartUtils.applyDefaultBarDataStyle(barChart, barData);
    }

}
