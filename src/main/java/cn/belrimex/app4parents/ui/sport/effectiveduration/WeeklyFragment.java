/*
 * Shows one week of a watched student's effective exercise duration as keyed rows: a duration
 * header, a bar chart, a titled details group and a completion-days row. A WeeklyViewModel, seeded
 * with the student id and week start, drives three things. A changed week start hides the details
 * and asks the model for that week. Loading states drive the loading and error display. Each
 * result bundle fills the four rows and shows the details. Chart labels come from the bars
 * themselves: each entry's pair names the weekday with its first value and gives the marker's
 * duration with its second.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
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
import me.galrara.utils.text.DurationFormat;

public class WeeklyFragment
    extends WeeklyDetailFragment
    implements BarChartSpec.BarChartCallback
{
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Row keys used both when rows are added in onCreateRows and when setSpecBundle looks them up,
     * so each pair must stay identical.
     */
    private static final String KEY_EXERCISE_DURATION = "exercise_duration";
    private static final String KEY_CHART = "chart";
    private static final String KEY_DETAILS = "details";
    private static final String KEY_COMPLETION_DAYS = "completion_days";
    private static final String GROUP_KEY_DETAILS = "group.details";

    /**
     * Kept by ViewModelProvider across configuration changes, so the week, state and result
     * survive a rebuilt view.
     */
    private WeeklyViewModel mViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    private void initViewModel()
    {
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        final Date initialDate = getWeekStartDate();
        // Runs only when no WeeklyViewModel is stored for this fragment yet; otherwise the
        // existing model keeps its student and week.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory()
        {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
            {
                WeeklyViewModel model = WeeklyViewModel.create(context);
                // Student first, then week: the week supplies the last input the model's
                // combineLatest waits for, so the first query starts here.
                model.setStudentId(studentId);
                model.showWeekly(initialDate);
                // Unchecked cast, valid because get is only called with WeeklyViewModel.class.
                return (T)model;
            }
        };

        mViewModel = new ViewModelProvider(this, factory).get(WeeklyViewModel.class);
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

        BaseDetailsFragment.Row chart = new BaseDetailsFragment.Row(KEY_CHART);
        chart.setUseDefaultDecorator(true);
        addRow(chart);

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
         * Practicing days
         */

        BaseDetailsFragment.Row completionDays = new BaseDetailsFragment.Row(KEY_COMPLETION_DAYS);
        completionDays.setUseDefaultDecorator(true);
        addRow(completionDays);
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

        // The model's week is replayed on subscription, so onWeekChange runs at once for the
        // starting week with no threshold. Its call to showWeekly with the same date comes
        // straight back and is dropped by distinctUntilChanged.
        mViewModel
            .getWeekStartDate()
            .distinctUntilChanged()
            // Handled at once, not posted: the echo hides the details before
            // the new result shows them, never after.
            .as(AutoDispose.autoDisposable(this))
            .subscribe(date -> onWeekChange(date, null));

        // Switched to the UI thread; states that fail the authorization check are never applied.
        mViewModel
            .getState()
            .observeOn(SchedulerProvider.ui())
            .filter(AuthenticationUtils.requireAuthorized(context))
            .as(AutoDispose.autoDisposable(this))
            .subscribe(this::applyLoadingState);

        // The latest bundle is replayed on subscription, so a rebuilt view is filled without a new
        // request.
        mViewModel
            .getResult()
            .observeOn(SchedulerProvider.ui())
            .as(AutoDispose.autoDisposable(this))
            .subscribe(this::setSpecBundle);
    }

    public void applyLoadingState(@NonNull State state)
    {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    public void setSpecBundle(@NonNull EffectiveDurationSpecBundle bundle)
    {
        // Each bundle field goes to the row with the matching key; all four rows must exist from
        // onCreateRows.
        findRow(KEY_EXERCISE_DURATION).set(bundle.duration);
        findRow(KEY_CHART).set(bundle.chart);
        findRow(KEY_DETAILS).set(bundle.details);
        findRow(KEY_COMPLETION_DAYS).set(bundle.completionDays);
        // Details reappear only here, after onWeekChange hid them for the new week.
        setDetailsVisible(true);
    }

    @Override
    public void onWeekChange(@NonNull Date weekStartDate, @Nullable Date currentThreshold)
    {
        super.onWeekChange(weekStartDate, currentThreshold);
        setDetailsVisible(false);
        // The model drops an unchanged week start, so repeating the current week makes no new
        // query.
        mViewModel.showWeekly(weekStartDate);
    }

    @Override
    public void onChartCreate(@NonNull BarChart chart)
    {
        BarChartUtils.applyDefaultStyle(chart);
        Context context = requireContext();

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        // Aims at seven x labels; the count is not forced.
        xAxis.setLabelCount(7, false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setValueFormatter(createValueFormatter(chart));
        rightAxis.setLabelCount(5, false);

        // Reuses the x-axis formatter, so the marker names the same weekday as the axis below the
        // bar.
        BarChartMarkerView marker = new BarChartMarkerView(
            context,
            xAxis.getValueFormatter(),
            createValueFormatterForMarkerView(chart)
        );
        marker.setChartView(chart);
        chart.setMarker(marker);
    }

    private ValueFormatter createAxisValueFormatter(BarChart chart)
    {
        final Context context = requireContext();

        return new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // The x value is an index into the first data set's entries, so 2.0 reads the
                // third bar, whose data must be a Pair of Longs; its first value is turned into a
                // weekday name. The chart is read on every call, so labels follow whatever bar
                // data it holds, and each x value must be a valid index into that set.
                int entryIndex = (int)value;
                BarEntry barEntry = ((BarDataSet)chart
                    .getBarData()
                    .getDataSetByIndex(0))
                    .getValues()
                    .get(entryIndex);
                Pair<Long, Long> pair = (Pair<Long, Long>)barEntry.getData();
                return CalendarUtils.getWeekDayString(context, pair.first, true);
            }
        };
    }

    private ValueFormatter createValueFormatter(BarChart chart)
    {
        return new DefaultValueFormatter(0);
    }

    private ValueFormatter createValueFormatterForMarkerView(BarChart chart)
    {
        final DurationFormat format = createDurationFormatForMarkerView();

        return new DefaultValueFormatter(0)
        {
            @Override
            public String getBarLabel(BarEntry barEntry)
            {
                // Only the pair's second value is formatted, scaled by 1000: a second value of
                // 1800 is passed as 1800000.
                Pair<Long, Long> pair = (Pair<Long, Long>)barEntry.getData();
                long value = pair.second * 1000L;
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
