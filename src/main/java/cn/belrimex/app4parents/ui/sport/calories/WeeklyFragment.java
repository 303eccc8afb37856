/*
 * Shows one student's weekly calorie details in three rows: calories, a bar chart and completion
 * days. The rows follow the week picked in the inherited week view. A WeeklyViewModel is built on
 * creation, and its week, state and result streams are bound once the view exists. Each new bundle
 * refills the rows. Changing the week hides the details and asks the view model for that week, and
 * the next result shows them again. The chart callbacks style the bar chart and label each bar by
 * the weekday of the time stored in its entry.
 */
package cn.belrimex.app4parents.ui.sport.calories;

import android.annotation.SuppressLint;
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

    private static final String KEY_CALORIES = "calories";
    private static final String KEY_CHART = "chart";
    private static final String KEY_COMPLETION_DAYS = "completion_days";

    private WeeklyViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModel();
    }

    private void initViewModel() {
        Context context = requireContext();
        String studentId = DefaultUserUtils.getWatchingStudentId(context);
        Date initialDate = getWeekStartDate();
        // The factory runs only when this fragment has no WeeklyViewModel yet. After a
        // configuration change the existing one is returned, so the student id and start date read
        // here take effect only on first creation.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                WeeklyViewModel vm = WeeklyViewModel.create(context);
                vm.setStudentId(studentId);
                vm.showWeekly(initialDate);
                return (T) vm;
            }
        }).get(WeeklyViewModel.class);
    }

    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        registerRowBinders(
                RowGroupSpec.createBinder(),
                RowSpec.createBinder(R.layout.row_styled),
                RowSpec.createBinder(R.layout.row_cardview_highlight),
                BarChartSpec.createBinder(this));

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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets row content draw outside the list's bounds instead of being clipped.
        getRecyclerView().setClipChildren(false);

        // The view model ignores this while a request is still running.
        setOnErrorButtonClickListener(v -> mViewModel.retrySyncFromRemote());

        bindViewModel();
    }

    @SuppressLint("CheckResult")
    private void bindViewModel() {
        Context context = requireContext();

        // The week stream replays its current value on subscribe, so onWeekChange runs at once and
        // hides the details. The distinctUntilChanged here stops the loop in which onWeekChange
        // pushes the same date back into the view model.
        mViewModel.getWeekStartDate()
                .distinctUntilChanged()
                // Handled at once, not posted: the echo hides the details before
                // the new result shows them, never after.
                .as(AutoDispose.autoDisposable(this))
                .subscribe(indicatorDate -> onWeekChange(indicatorDate, null));

        // States reach applyLoadingState on the UI thread, and only if
        // AuthenticationUtils.requireAuthorized lets them through.
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);

        // This subscription comes after the week stream. The last bundle replayed here therefore
        // arrives after the week echo has hidden the details, and shows them again.
        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSpecBundle);
    }

    public void applyLoadingState(State state) {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    public void setSpecBundle(CaloriesSpecBundle bundle) {
        // findRow depends on the keys added in onCreateRows, so a renamed key must change in both
        // places. All three rows are filled before the details are made visible.
        BaseDetailsFragment.Row caloriesRow = findRow(KEY_CALORIES);
        caloriesRow.set(bundle.calories);

        BaseDetailsFragment.Row chartRow = findRow(KEY_CHART);
        chartRow.set(bundle.chart);

        BaseDetailsFragment.Row completionDaysRow = findRow(KEY_COMPLETION_DAYS);
        completionDaysRow.set(bundle.completionDays);

        setDetailsVisible(true);
    }

    @Override
    public void onWeekChange(Date currentDate, @Nullable Date seekingDate) {
        super.onWeekChange(currentDate, seekingDate);

        // Details stay hidden until setSpecBundle runs for the new week. An equal date starts no
        // new request in the view model.
        setDetailsVisible(false);
        mViewModel.showWeekly(currentDate);
    }

    @Override
    public void onChartCreate(BarChart chart) {
        BarChartUtils.applyDefaultStyle(chart);

        Context context = requireContext();

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        // Up to seven x labels; false does not force exactly seven.
        xAxis.setLabelCount(7, false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setValueFormatter(createValueFormatter(chart));
        // Up to five right-axis labels, drawn as whole numbers.
        rightAxis.setLabelCount(5, false);

        // The marker reuses the x-axis formatter, so it names the same weekday as the axis, and it
        // shows the value with the kilocalorie unit.
        BarChartMarkerView marker = new BarChartMarkerView(context,
                xAxis.getValueFormatter(), createValueFormatterForMarkerView(chart));
        marker.setChartView(chart);
        chart.setMarker(marker);
    }

    @SuppressWarnings("ConstantConditions")
    private ValueFormatter createAxisValueFormatter(BarChart chart) {
        Context context = requireContext();
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The axis value is the bar's x position, truncated to an index into the first
                // data set, so 2.0 or 2.7 both read the third entry. Each entry's data must hold a
                // Long time, as the cast requires.
                BarEntry entry = ((BarDataSet) chart.getBarData().getDataSetByIndex(0))
                        .getValues().get((int) value);
                long time = (Long) entry.getData();
                return CalendarUtils.getWeekDayString(context, time, true);
            }
        };
    }

    private ValueFormatter createValueFormatter(BarChart chart) {
        // Zero decimals, so 12.6 shows as 13.
        return new DefaultValueFormatter(0);
    }

    private ValueFormatter createValueFormatterForMarkerView(BarChart chart) {
        Context context = requireContext();
        return new DefaultValueFormatter(0) {
            @Override
            public String getFormattedValue(float value) {
                // For example, 350.4 becomes 350 followed by the kilocalorie string.
                return super.getFormattedValue(value) + context.getString(R.string.calories_kilocalorie);
            }
        };
    }

    @Override
    public void onBarDataCreate(BarChart chart, BarData barData) {
        BarChartUtils.applyDefaultBarDataStyle(chart, barData);
    }
}
