/*
 * Shows one week of a watched student's step data as three rows: totals, a bar chart with weekday
 * labels, and goal-completion days. onCreate builds a WeeklyViewModel seeded with the student id
 * and week start. onCreateRows registers the binders and three keyed rows, and onViewCreated then
 * subscribes to the view model's streams. A week change reaching onWeekChange hides the details
 * and asks the view model for that week. Each new StepsSpecBundle then fills the rows by key and
 * shows the details again.
 */
package cn.belrimex.app4parents.ui.sport.steps;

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

import fit.knowhatodo.app.detail.WeeklyDetailFragment;
import fit.knowhatodo.widget.chart.BarChartMarkerView;
import fit.knowhatodo.widget.chart.BarChartUtils;

import java.util.Date;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.calendar.CalendarUtils;

public class WeeklyFragment extends WeeklyDetailFragment implements BarChartSpec.BarChartCallback {

    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Row keys that setSpecBundle looks up again, so both places must use the same strings.
     */
    private static final String KEY_STEPS = "steps";
    private static final String KEY_CHART = "chart";
    private static final String KEY_COMPLETION_DAYS = "completion_days";

    private WeeklyViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModel();
    }

    /**
     * The factory's create runs only when this fragment has no retained WeeklyViewModel yet. The
     * student id and start date captured here therefore seed only a fresh model. After a
     * configuration change, the existing model keeps its own week.
     */
    private void initViewModel() {
        Context context = requireContext();
        String studentId = DefaultUserUtils.getWatchingStudentId(context);
        Date initialDate = getWeekStartDate();
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                WeeklyViewModel viewModel = WeeklyViewModel.create(context);
                viewModel.setStudentId(studentId);
                viewModel.showWeekly(initialDate);
                //noinspection unchecked
                return (T) viewModel;
            }
        }).get(WeeklyViewModel.class);
    }

    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        // The binders must cover every layout the spec bundle uses: row_styled for the totals row,
        // row_cardview_highlight for the completion row, and the chart binder, which calls back
        // into this fragment to style the chart.
        registerRowBinders(
                RowGroupSpec.createBinder(),
                RowSpec.createBinder(R.layout.row_styled),
                RowSpec.createBinder(R.layout.row_cardview_highlight),
                BarChartSpec.createBinder(this)
        );

        // Rows are added in display order and stay empty until setSpecBundle fills them.
        BaseDetailsFragment.Row rowSteps = new BaseDetailsFragment.Row(KEY_STEPS);
        rowSteps.setUseDefaultDecorator(true);
        addRow(rowSteps);

        BaseDetailsFragment.Row rowChart = new BaseDetailsFragment.Row(KEY_CHART);
        rowChart.setUseDefaultDecorator(true);
        addRow(rowChart);

        BaseDetailsFragment.Row rowCompletionDays = new BaseDetailsFragment.Row(KEY_COMPLETION_DAYS);
        rowCompletionDays.setUseDefaultDecorator(true);
        addRow(rowCompletionDays);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getRecyclerView().setClipChildren(false);
        // The view model ignores this retry while a load is still running.
        setOnErrorButtonClickListener(v -> {
            mViewModel.retrySyncFromRemote();
        });

        bindViewModel();
    }

    private void bindViewModel() {
        Context context = requireContext();

        // The view model's BehaviorSubject replays the current week on subscribe, so onWeekChange
        // runs once right after the view is created. onWeekChange calls showWeekly with the same
        // date, and the distinctUntilChanged here and in the view model stop that echo from
        // looping.
        mViewModel.getWeekStartDate()
                .distinctUntilChanged()
                // Handled at once, not posted: the echo hides the details before
                // the new result shows them, never after.
                .as(AutoDispose.autoDisposable(this))
                .subscribe(date -> {
                    onWeekChange(date, null);
                });

        // Loading state moves to the main thread before it touches views, and only states that
        // pass the authorization filter reach applyLoadingState.
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);

        // Because mResult is a BehaviorSubject, a recreated view gets the last bundle at once.
        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSpecBundle);
    }

    public void applyLoadingState(State state) {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    /**
     * completionDays may be null. The details become visible only here, which pairs with
     * onWeekChange hiding them until the new week's data arrives.
     */
    public void setSpecBundle(StepsSpecBundle specBundle) {
        findRow(KEY_STEPS).set(specBundle.steps);
        findRow(KEY_CHART).set(specBundle.chart);
        findRow(KEY_COMPLETION_DAYS).set(specBundle.completionDays);

        setDetailsVisible(true);
    }

    @Override
    public void onWeekChange(Date weekStartDate, Date weekEndDate) {
        super.onWeekChange(weekStartDate, weekEndDate);

        setDetailsVisible(false);

        mViewModel.showWeekly(weekStartDate);
    }

    @Override
    public void onChartCreate(BarChart chart) {
        BarChartUtils.applyDefaultStyle(chart);

        Context context = requireContext();
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        // Asks for seven x labels, one per weekday, without forcing the count, so the chart may
        // show fewer.
        xAxis.setLabelCount(7, false);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setValueFormatter(createValueFormatter(chart));
        yAxisRight.setLabelCount(5, false);

        // The marker reuses the axis formatter, so its header shows the same weekday as the bar's
        // axis label.
        BarChartMarkerView markerView = new BarChartMarkerView(
                context,
                xAxis.getValueFormatter(),
                createValueFormatterForMarkerView(chart)
        );
        markerView.setChartView(chart);
        chart.setMarker(markerView);
    }

    private ValueFormatter createAxisValueFormatter(BarChart chart) {
        Context context = requireContext();
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Reads the chart's first data set, whose entries have x equal to their list
                // index. The float x is cast to an index, so x = 3.0 reads the fourth entry and
                // its stored timestamp.
                BarDataSet set = (BarDataSet) chart.getBarData().getDataSetByIndex(0);
                BarEntry entry = set.getValues().get((int) value);
                long time = (long) entry.getData();
                return CalendarUtils.getWeekDayString(context, time, true);
            }
        };
    }

    private ValueFormatter createValueFormatterForMarkerView(BarChart chart) {
        Context context = requireContext();
        // Formats with zero decimal digits and appends the step unit string, so a bar value shows
        // as a whole number followed by the unit.
        return new DefaultValueFormatter(0) {
            @Override
            public String getFormattedValue(float value) {
                return super.getFormattedValue(value) + context.getString(R.string.mileage_step);
            }
        };
    }

    /**
     * Whole-number labels for the right y axis.
     */
    private ValueFormatter createValueFormatter(BarChart chart) {
        return new DefaultValueFormatter(0);
    }

    @Override
    public void onBarDataCreate(BarChart chart, BarData barData) {
        BarChartUtils.applyDefaultBarDataStyle(chart, barData);
    }
}
