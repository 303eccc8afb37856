/*
 * Shows one day of a student's step data in three rows keyed steps, chart and completion_days, and
 * keeps them in step with a DailyViewModel. The view model is built once per fragment owner from
 * the watched student and the starting date. After the view exists, the fragment listens to the
 * view model's date, loading state and result streams. A date change hides the details and passes
 * the date back to the view model, and each new result fills the rows by key and shows them again,
 * while the chart row calls back here to style the bar chart.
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

import fit.knowhatodo.app.detail.DailyDetailFragment;
import fit.knowhatodo.widget.chart.BarChartMarkerView;
import fit.knowhatodo.widget.chart.BarChartUtils;

import java.util.Date;
import java.util.Locale;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;

public class DailyFragment extends DailyDetailFragment implements BarChartSpec.BarChartCallback {

    /**
     * Bundle key under which StepsActivity puts the starting Date for this tab.
     */
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Row keys: onCreateRows adds rows under them and setSpecBundle finds the same rows by them,
     * so each key must match in both places.
     */
    private static final String KEY_STEPS = "steps";
    private static final String KEY_CHART = "chart";
    private static final String KEY_COMPLETION_DAYS = "completion_days";

    /**
     * Set in onCreate and read by every later callback; ViewModelProvider keeps the same instance
     * across configuration changes.
     */
    private DailyViewModel mViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    /**
     * The factory runs only when ViewModelProvider holds no DailyViewModel for this fragment yet,
     * so the student id and date captured here seed only the first instance; a recreated fragment
     * gets the existing view model with whatever date it last held.
     */
    private void initViewModel() {
        Context context = requireContext();
        String studentId = DefaultUserUtils.getWatchingStudentId(context);
        Date initialDate = getDate();

        ViewModelProvider.Factory viewModelFactory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                DailyViewModel viewModel = DailyViewModel.create(context);
                // Both inputs are needed before any query runs, because the view model waits for a
                // student id, a date and a trigger together.
                viewModel.setStudentId(studentId).showDaily(initialDate);
                return (T) viewModel;
            }
        };

        mViewModel = new ViewModelProvider(this, viewModelFactory).get(DailyViewModel.class);
    }

    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        registerRowBinders(
                RowGroupSpec.createBinder(),
                RowSpec.createBinder(R.layout.row_styled),
                RowSpec.createBinder(R.layout.row_cardview_highlight),
                BarChartSpec.createBinder(this)
        );

        BaseDetailsFragment.Row steps = new BaseDetailsFragment.Row(KEY_STEPS);
        steps.setUseDefaultDecorator(true);
        addRow(steps);

        BaseDetailsFragment.Row chart = new BaseDetailsFragment.Row(KEY_CHART);
        chart.setUseDefaultDecorator(true);
        addRow(chart);

        BaseDetailsFragment.Row completionDays = new BaseDetailsFragment.Row(KEY_COMPLETION_DAYS);
        completionDays.setUseDefaultDecorator(true);
        addRow(completionDays);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets row children draw past their own bounds instead of being clipped by the list.
        getRecyclerView().setClipChildren(false);
        // The error button reruns the query; the view model ignores it while a load is still
        // running.
        setOnErrorButtonClickListener(v -> mViewModel.retrySyncFromRemote());

        bindViewModel();
    }

    /**
     * Each subscription is scoped to this fragment through AutoDispose. The date and result
     * streams both replay their latest value, so binding again after a configuration change
     * refills the rows without a new query, and distinctUntilChanged on the date stops the loop in
     * which onDateChange sends the same date back in.
     */
    private void bindViewModel() {
        Context context = requireContext();

        mViewModel.getDate()
                .distinctUntilChanged()
                // Handled at once, not posted: the echo hides the details before
                // the new result shows them, never after.
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onDateChange);

        // States are moved to the main thread and must pass the
        // AuthenticationUtils.requireAuthorized filter before applyLoadingState sees them.
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);

        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSpecBundle);
    }

    public void applyLoadingState(State state) {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    /**
     * All three rows are set before the details are shown, so they appear together; findRow relies
     * on the keys added in onCreateRows.
     */
    public void setSpecBundle(StepsSpecBundle specBundle) {
        findRow(KEY_STEPS).set(specBundle.steps);
        findRow(KEY_CHART).set(specBundle.chart);
        findRow(KEY_COMPLETION_DAYS).set(specBundle.completionDays);
        setDetailsVisible(true);
    }

    @Override
    public void onDateChange(Date date) {
        super.onDateChange(date);
        setDetailsVisible(false);
        mViewModel.showDaily(date);
    }

    @Override
    public void onChartCreate(BarChart chart) {
        BarChartUtils.applyDefaultStyle(chart);

        Context context = requireContext();

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        xAxis.setLabelCount(8, false);

        YAxis yAxis = chart.getAxisRight();
        yAxis.setValueFormatter(createValueFormatter(chart));
        yAxis.setLabelCount(5, false);

        BarChartMarkerView marker = new BarChartMarkerView(
                context,
                xAxis.getValueFormatter(),
                createValueFormatterForMarkerView(chart));
        marker.setChartView(chart);
        chart.setMarker(marker);
    }

    /**
     * Reads the axis value as a position in the first data set and labels it with that entry's own
     * x as an hour: 7.6 truncates to position 7, and if that entry's x is 14 the label reads
     * 14:00. The chart must already hold bar data whose first set covers that position, or the
     * lookup throws.
     */
    private ValueFormatter createAxisValueFormatter(BarChart chart) {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                BarDataSet dataSet = (BarDataSet) chart.getBarData().getDataSetByIndex(0);
                BarEntry entry = dataSet.getValues().get((int) value);
                return String.format(Locale.getDefault(), "%02d:00", (int) entry.getX());
            }
        };
    }

    /**
     * Right-axis values are shown without decimals and with no unit.
     */
    private ValueFormatter createValueFormatter(BarChart chart) {
        return new DefaultValueFormatter(0);
    }

    /**
     * Marker values are shown without decimals followed by the mileage_step string, so 1234.4 is
     * shown as 1234 and then that string.
     */
    private ValueFormatter createValueFormatterForMarkerView(BarChart chart) {
        Context context = requireContext();
        return new DefaultValueFormatter(0) {
            @Override
            public String getFormattedValue(float value) {
                return super.getFormattedValue(value) + context.getString(R.string.mileage_step);
            }
        };
    }

    @Override
    public void onBarDataCreate(BarChart chart, BarData barData) {
        BarChartUtils.applyDefaultBarDataStyle(chart, barData);
    }
}
