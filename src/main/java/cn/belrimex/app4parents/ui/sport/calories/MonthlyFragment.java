/*
 * Shows one month's calories as a total row, a chart with one bar per day of the month and a
 * completion-days row, all filled from the CaloriesSpecBundle that MonthlyViewModel emits. Setup
 * follows the daily page: a view model seeded with the watched student and the starting month,
 * subscriptions to its month, state and result streams, and month changes that hide the details
 * until the next result arrives. A Calendar field tracks the shown month, so the marker can turn a
 * bar's day number back into a full date.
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
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.detail.MonthlyDetailFragment;
import fit.knowhatodo.widget.chart.BarChartMarkerView;
import fit.knowhatodo.widget.chart.BarChartUtils;

import java.util.Calendar;
import java.util.Date;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.calendar.CalendarUtils;

/**
 * 月消耗热量详情页面
 */
public class MonthlyFragment extends MonthlyDetailFragment implements BarChartSpec.BarChartCallback {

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
     * Set to the shown month in onMonthChange; the marker formatter writes its day field and
     * formats it.
     */
    private Calendar mCalendar;
    private MonthlyViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before bindViewModel runs, because month emissions write into it.
        mCalendar = CalendarUtils.getCalendar(requireContext());
        initViewModel();
    }

    private void initViewModel() {
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        // ViewModelProvider calls the factory only when no view model is kept for this fragment
        // yet, so a kept one keeps its earlier student and month.
        final Date initialYearMonth = getYearMonth();
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                MonthlyViewModel viewModel = MonthlyViewModel.create(context);
                viewModel.setStudentId(studentId);
                viewModel.showYearMonth(initialYearMonth);
                return (T) viewModel;
            }
        }).get(MonthlyViewModel.class);

    }

    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        // Binders must cover every row layout the bundle uses: row_styled, row_cardview_highlight
        // and the chart binder that calls back into this fragment.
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
        setOnErrorButtonClickListener(v ->
                mViewModel.retrySyncFromRemote()
        );
        bindViewModel();
    }

    private void bindViewModel() {
        Context context = requireContext();
        // The month echoed back by the view model is deduplicated, so the same month is not
        // handled twice in a row.
        mViewModel.getYearMonth()
                .distinctUntilChanged()
                // Handled at once, not posted: the echo hides the details before
                // the new result shows them, never after.
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onMonthChange);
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
        // completionDays is null when the month's goals or calories are missing, and the row then
        // gets null.
        findRow(KEY_COMPLETION_DAYS).set(specBundle.completionDays);
        setDetailsVisible(true);
    }

    @Override
    public void onMonthChange(Date yearMonth) {
        super.onMonthChange(yearMonth);
        // Details stay hidden until setSpecBundle gets the next result.
        setDetailsVisible(false);
        // Moves the marker's calendar to this month, so day numbers resolve inside it.
        mCalendar.setTime(yearMonth);
        mViewModel.showYearMonth(yearMonth);
    }

    @Override
    public void onChartCreate(BarChart barChart) {
        BarChartUtils.applyDefaultStyle(barChart);
        Context context = requireContext();

        // x 坐标轴
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(barChart));
        // About 10 labels, not forced to exactly 10, across the up to 31 day bars.
        xAxis.setLabelCount(10, false);

        // y 坐标轴
        YAxis yAxisRight = barChart.getAxisRight();
        // Right axis shows calorie values as whole numbers, with about five labels.
        yAxisRight.setValueFormatter(createValueFormatter(barChart));
        yAxisRight.setLabelCount(5, false);

        // marker view
        BarChartMarkerView markerView = new BarChartMarkerView(context,
                createAxisValueFormatterForMarkerView(barChart),
                createValueFormatterForMarkerView(barChart));
        // The marker has its own x formatter that prints a full date, while the axis shows the
        // bare day number.
        markerView.setChartView(barChart);
        barChart.setMarker(markerView);
    }

    private ValueFormatter createAxisValueFormatter(BarChart barChart) {
        // Axis labels are the bars' x values, the day numbers, printed with no decimals, so x = 5
        // shows as 5.
        return new DefaultAxisValueFormatter(0);
    }

    private ValueFormatter createValueFormatter(BarChart barChart) {
        return new DefaultValueFormatter(0);
    }

    private ValueFormatter createAxisValueFormatterForMarkerView(BarChart chart) {
        final Context context = requireContext();
        return new DefaultAxisValueFormatter(0) {
            @NonNull
            @Override
            public String getFormattedValue(float value) {
                // Sets the day on the shared calendar and formats that moment; with mCalendar in a
                // given month, value 5 gives day 5 of that month. This also leaves mCalendar's day
                // field changed.
                mCalendar.set(Calendar.DAY_OF_MONTH, (int) value);
                return CalendarUtils.formatDate(context, mCalendar.getTimeInMillis());
            }
        };
    }

    private ValueFormatter createValueFormatterForMarkerView(BarChart chart) {
        final Context context = requireContext();
        return new DefaultValueFormatter(0) {
            @NonNull
            @Override
            public String getFormattedValue(float value) {
                // Zero decimals followed by the kilocalorie unit.
                return super.getFormattedValue(value) + context.getString(R.string.calories_kilocalorie);
            }
        };
    }

    @Override
    public void onBarDataCreate(BarChart barChart, BarData barData) {
        // Called for each new BarData to apply the shared bar style.
        BarChartUtils.applyDefaultBarDataStyle(barChart, barData);
    }

}
