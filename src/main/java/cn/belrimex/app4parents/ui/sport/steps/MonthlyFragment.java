/*
 * Shows one month of a student's step data in rows keyed steps, chart and completion_days, driven
 * by a MonthlyViewModel. The view model is created once with the watched student and starting
 * month. A month change hides the details and passes the month on, and each result fills the rows
 * and shows them. A shared Calendar follows the shown month so that the chart marker can turn a
 * bar's x value, read as a day of that month, into a full date.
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

public class MonthlyFragment extends MonthlyDetailFragment implements BarChartSpec.BarChartCallback {

    /**
     * Bundle key under which StepsActivity puts the starting Date for this tab.
     */
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Row keys shared by onCreateRows and setSpecBundle; both must use the same values.
     */
    private static final String KEY_STEPS = "steps";
    private static final String KEY_CHART = "chart";
    private static final String KEY_COMPLETION_DAYS = "completion_days";

    private MonthlyViewModel mViewModel;

    /**
     * Moved to the shown month by onMonthChange; the marker formatter then changes only its day
     * field, so it has to follow the same month as the chart data.
     */
    private Calendar mCalendar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before bindViewModel replays the month into onMonthChange, which writes into
        // it.
        mCalendar = CalendarUtils.getCalendar(requireContext());
        initViewModel();
    }

    /**
     * The factory runs only when no MonthlyViewModel exists for this fragment, so the captured
     * student and month seed only the first instance; after a configuration change the existing
     * view model keeps its own month.
     */
    private void initViewModel() {
        Context context = requireContext();
        String studentId = DefaultUserUtils.getWatchingStudentId(context);
        Date initialDate = getYearMonth();

        ViewModelProvider.Factory viewModelFactory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                MonthlyViewModel viewModel = MonthlyViewModel.create(context);
                // The query waits until both the student id and the month have been set.
                viewModel.setStudentId(studentId).showYearMonth(initialDate);
                return (T) viewModel;
            }
        };

        mViewModel = new ViewModelProvider(this, viewModelFactory).get(MonthlyViewModel.class);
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

        // Lets row children draw past their bounds instead of being clipped by the list.
        getRecyclerView().setClipChildren(false);
        // Retries the query; the view model ignores it while a load is running.
        setOnErrorButtonClickListener(v -> mViewModel.retrySyncFromRemote());

        bindViewModel();
    }

    /**
     * Each subscription is scoped to this fragment through AutoDispose. The month and result
     * streams replay their latest value, so rebinding after a configuration change refills the
     * rows without a new query, and distinctUntilChanged ends the loop in which onMonthChange
     * sends the month back in.
     */
    private void bindViewModel() {
        Context context = requireContext();

        mViewModel.getYearMonth()
                .distinctUntilChanged()
                // Handled at once, not posted: the echo hides the details before
                // the new result shows them, never after.
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onMonthChange);

        // States move to the main thread and must pass the requireAuthorized filter before
        // applyLoadingState runs.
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
     * Sets all three rows before showing the details, so they appear together.
     */
    public void setSpecBundle(StepsSpecBundle specBundle) {
        findRow(KEY_STEPS).set(specBundle.steps);
        findRow(KEY_CHART).set(specBundle.chart);
        findRow(KEY_COMPLETION_DAYS).set(specBundle.completionDays);
        setDetailsVisible(true);
    }

    @Override
    public void onMonthChange(Date date) {
        super.onMonthChange(date);
        setDetailsVisible(false);
        mCalendar.setTime(date);
        mViewModel.showYearMonth(date);
    }

    @Override
    public void onChartCreate(BarChart chart) {
        BarChartUtils.applyDefaultStyle(chart);

        Context context = requireContext();

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        xAxis.setLabelCount(10, false);

        YAxis yAxis = chart.getAxisRight();
        yAxis.setValueFormatter(createValueFormatter(chart));
        yAxis.setLabelCount(5, false);

        BarChartMarkerView marker = new BarChartMarkerView(context,
                createAxisValueFormatterForMarkerView(chart),
                createValueFormatterForMarkerView(chart));
        marker.setChartView(chart);
        chart.setMarker(marker);
    }

    /**
     * Axis labels are the plain x values with no decimals, for example 12.0 becomes 12.
     */
    private ValueFormatter createAxisValueFormatter(BarChart chart) {
        return new DefaultAxisValueFormatter(0);
    }

    private ValueFormatter createValueFormatter(BarChart chart) {
        return new DefaultValueFormatter(0);
    }

    /**
     * Reads the x value as a day of month: for 15.0 the calendar's day field becomes 15 within the
     * month set by onMonthChange, and that instant is formatted with CalendarUtils.formatDate. The
     * day written here stays in mCalendar until the next call or month change.
     */
    private ValueFormatter createAxisValueFormatterForMarkerView(BarChart chart) {
        Context context = requireContext();
        return new DefaultAxisValueFormatter(0) {
            @Override
            public String getFormattedValue(float value) {
                mCalendar.set(Calendar.DATE, (int) value);
                return CalendarUtils.formatDate(context, mCalendar.getTimeInMillis());
            }
        };
    }

    /**
     * Marker values are shown without decimals followed by the mileage_step string.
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
