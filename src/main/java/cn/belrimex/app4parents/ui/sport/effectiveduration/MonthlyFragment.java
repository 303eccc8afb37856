/*
 * Shows one month of a watched student's effective exercise duration as keyed rows: a duration
 * header, a bar chart, a titled details group and a completion-days row. The fragment seeds a
 * MonthlyViewModel with the student id and starting month, then listens to three of its streams. A
 * changed month hides the details and asks the model for that month. Loading states drive the
 * loading and error display. Each result bundle fills the four rows and shows the details again. A
 * shared Calendar is moved to the shown month, so the chart marker can turn a bar's x value into a
 * day of that month.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;
import cn.belrimex.app4parents.model.exercise.effectiveduration.rowspec.ExerciseDetailsSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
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
import me.galrara.utils.text.DurationFormat;

public class MonthlyFragment
    extends MonthlyDetailFragment
    implements BarChartSpec.BarChartCallback
{
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Row keys used both when rows are added in onCreateRows and when setSpecBundle looks them up
     * with findRow, so each pair must stay identical.
     */
    private static final String KEY_EXERCISE_DURATION = "exercise_duration";
    private static final String KEY_CHART = "chart";
    private static final String KEY_DETAILS = "details";
    private static final String KEY_COMPLETION_DAYS = "completion_days";
    private static final String GROUP_KEY_DETAILS = "group.details";

    /**
     * Kept by ViewModelProvider across configuration changes, so its subjects still hold the last
     * month, state and result when the view is rebuilt.
     */
    private MonthlyViewModel mViewModel;
    /**
     * Holds the shown month: onMonthChange resets its whole time, while the marker's date
     * formatter overwrites only its day field.
     */
    private Calendar mCalendar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before the view exists because onMonthChange, reached from bindViewModel, calls
        // setTime on it.
        mCalendar = CalendarUtils.getCalendar(requireContext());
        initViewModel();
    }

    private void initViewModel()
    {
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        final Date initialDate = getYearMonth();
        // The factory runs only when no MonthlyViewModel is stored for this fragment yet; a
        // recreated fragment gets the existing model back with its student and month unchanged,
        // not re-seeded.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory()
        {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
            {
                MonthlyViewModel model = MonthlyViewModel.create(context);
                // Student first, then month: the month supplies the last input the model's
                // combineLatest waits for, so the first repository query starts here, inside the
                // factory.
                model.setStudentId(studentId);
                model.showYearMonth(initialDate);
                // Unchecked cast, valid because get is only called with MonthlyViewModel.class.
                return (T)model;
            }
        };

        mViewModel = new ViewModelProvider(this, factory).get(MonthlyViewModel.class);
    }

    @Override
    public void onCreateRows(@Nullable Bundle savedInstanceState)
    {
        // BarChartSpec's binder receives this fragment as its callback, which is how onChartCreate
        // and onBarDataCreate get called.
        registerRowBinders(
            RowGroupSpec.createBinder(),
            RowSpec.createBinder(R.layout.row_default),
            RowSpec.createBinder(R.layout.row_cardview_highlight),
            BarChartSpec.createBinder(this),
            ExerciseDetailsSpec.createBinder()
        );

        // Rows are added in this order and get no spec here; setSpecBundle fills them once a
        // result arrives.
        BaseDetailsFragment.Row header = new BaseDetailsFragment.Row(KEY_EXERCISE_DURATION);
        header.setUseDefaultDecorator(true);
        addRow(header);

        BaseDetailsFragment.Row completion = new BaseDetailsFragment.Row(KEY_CHART);
        completion.setUseDefaultDecorator(true);
        addRow(completion);

        /*
         * Details header
         */

        // Create a group wrapping details and print a header
        BaseDetailsFragment.RowGroup detailsGroup = new BaseDetailsFragment.RowGroup(GROUP_KEY_DETAILS);

        BaseDetailsFragment.Row details = new BaseDetailsFragment.Row(KEY_DETAILS);
        details.setUseDefaultDecorator(true);
        detailsGroup.addRow(details);
        addRow(detailsGroup);

        // Set a header for the details group
        RowGroupSpec detailsGroupSpecs = RowGroupSpec.create();
        detailsGroupSpecs.setIcon(R.drawable.ic_flag);
        detailsGroupSpecs.setTitle(R.string.exercise_details);
        detailsGroup.set(detailsGroupSpecs);

        /*
         * Completion days
         */

        BaseDetailsFragment.Row logs = new BaseDetailsFragment.Row(KEY_COMPLETION_DAYS);
        logs.setUseDefaultDecorator(true);
        addRow(logs);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Lets rows draw outside their own bounds instead of being clipped by the list.
        getRecyclerView().setClipChildren(false);
        // The error button re-runs the current query; the model ignores it while a task is still
        // running.
        setOnErrorButtonClickListener(v -> mViewModel.retrySyncFromRemote());
        bindViewModel();
    }

    private void bindViewModel()
    {
        final Context context = requireContext();

        // The model's BehaviorSubject replays its month on subscription, so onMonthChange runs
        // right away for the starting month. Its call to showYearMonth with the same date comes
        // straight back here and is dropped by distinctUntilChanged, which stops a feedback loop.
        mViewModel
            .getYearMonth()
            .distinctUntilChanged()
            // Handled at once, not posted: the echo hides the details before
            // the new result shows them, never after.
            .as(AutoDispose.autoDisposable(this))
            .subscribe(this::onMonthChange);

        // Switched to the UI thread; states that fail the authorization check are never applied.
        mViewModel
            .getState()
            .observeOn(SchedulerProvider.ui())
            .filter(AuthenticationUtils.requireAuthorized(context))
            .as(AutoDispose.autoDisposable(this))
            .subscribe(this::applyLoadingState);

        // The latest bundle is replayed on subscription, so a rebuilt view gets its rows filled
        // without a new request.
        mViewModel
            .getResult()
            .observeOn(SchedulerProvider.ui())
            .as(AutoDispose.autoDisposable(this))
            .subscribe(this::setSpecBundle);
    }

    @VisibleForTesting
    public void applyLoadingState(@NonNull State state)
    {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    @VisibleForTesting
    public void setSpecBundle(@NonNull EffectiveDurationSpecBundle bundle)
    {
        // Each field of the bundle goes to the row with the matching key; all four rows must
        // already have been added in onCreateRows.
        findRow(KEY_EXERCISE_DURATION).set(bundle.duration);
        findRow(KEY_CHART).set(bundle.chart);
        findRow(KEY_DETAILS).set(bundle.details);
        findRow(KEY_COMPLETION_DAYS).set(bundle.completionDays);
        // Details reappear only here, so between a month switch and its result they stay hidden.
        setDetailsVisible(true);
    }

    @Override
    public void onMonthChange(@NonNull Date yearMonthDate)
    {
        super.onMonthChange(yearMonthDate);
        setDetailsVisible(false);
        // Moves the shared calendar to the new month before the marker formats any day of it.
        mCalendar.setTime(yearMonthDate);
        // The model drops an unchanged date, so repeating the current month starts no new query.
        mViewModel.showYearMonth(yearMonthDate);
    }

    @Override
    public void onChartCreate(@NonNull BarChart chart)
    {
        BarChartUtils.applyDefaultStyle(chart);
        Context context = requireContext();

        XAxis xAxis = chart.getXAxis();
        // Axis labels show the x value with no decimals, so 12.0 becomes "12"; about ten labels
        // are drawn because the count is not forced.
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        xAxis.setLabelCount(10, false);
        YAxis rightAxis = chart.getAxisRight();
        // Right-axis values also use zero decimals, aiming at five labels without forcing the
        // count.
        rightAxis.setValueFormatter(createValueFormatter(chart));
        rightAxis.setLabelCount(5, false);

        // The marker gets its own formatters, so it shows a full date and a duration where the
        // axes show plain numbers.
        BarChartMarkerView marker = new BarChartMarkerView(
            context,
            createAxisValueFormatterForMarkerView(chart),
            createValueFormatterForMarkerView(chart)
        );
        marker.setChartView(chart);
        chart.setMarker(marker);
    }

    private ValueFormatter createAxisValueFormatter(BarChart chart)
    {
        return new DefaultAxisValueFormatter(0);
    }

    private ValueFormatter createValueFormatter(BarChart chart)
    {
        return new DefaultValueFormatter(0);
    }

    private ValueFormatter createAxisValueFormatterForMarkerView(BarChart chart)
    {
        Context context = requireContext();

        return new DefaultAxisValueFormatter(0)
        {
            @Override
            public String getFormattedValue(float value)
            {
                // The x value is taken as a day of the month: 5.0 sets day 5 of the month last set
                // in onMonthChange, and that date is formatted. Only the day field changes, so the
                // month stays right for the next bar.
                int entryIndex = (int)value;
                mCalendar.set(Calendar.DAY_OF_MONTH, entryIndex);
                return CalendarUtils.formatDate(context, mCalendar.getTimeInMillis());
            }
        };
    }

    private ValueFormatter createValueFormatterForMarkerView(BarChart chart)
    {
        final DurationFormat format = createDurationFormatForMarkerView();

        return new DefaultValueFormatter(0)
        {
            @Override
            public String getBarLabel(BarEntry barEntry)
            {
                // Each entry must carry a Long in its data; the value is scaled by 1000 before
                // formatting, so 90 is passed as 90000.
                long value = (Long)barEntry.getData() * 1000L;
                return format.format(value);
            }
        };
    }

    private DurationFormat createDurationFormatForMarkerView()
    {
        // Built once per marker formatter from localized day, hour, minute and second patterns.
        DurationFormat format = DurationFormat.newInstance(
            getString(R.string.duration_days_f),
            getString(R.string.duration_hours_f),
            getString(R.string.duration_minutes_f),
            getString(R.string.duration_seconds_f),
            null
        );
        format.setWillAlwaysFormatMinute(true);
        return format;
    }

    @Override
    public void onBarDataCreate(@NonNull BarChart chart, @NonNull BarData data)
    {
        // Called back through the BarChartSpec binder registered in onCreateRows; it only applies
        // the shared default bar style.
        BarChartUtils.applyDefaultBarDataStyle(chart, data);
    }
}
