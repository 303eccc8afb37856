/*
 * Shows one day's homework on a calendar-styled details screen: a homework row that opens
 * DetailsActivity for the selected date, and an effective-duration row. The fragment seeds a
 * HomeworkViewModel with the watched student, the selected date and the start of its week. It then
 * forwards later date and week changes to that view model and renders its specs, loading state and
 * calendar schemes. It also serves as the callback for donut and bar charts, styling their series,
 * axes and value labels. When resumed or shown again, it refreshes the homework row and re-syncs
 * only if the selected day is today.
 */
package cn.belrimex.app4parents.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;
import cn.belrimex.app4parents.model.chart.rowspec.DonutChartSpec;
import cn.belrimex.app4parents.model.homework.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.homework.rowspec.HomeworkSpec;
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.detail.DefaultCalendarStyledDetailsFragment;
import fit.knowhatodo.widget.chart.BarChartUtils;

import java.util.Calendar;
import java.util.Date;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.DisplayMetricsUtils;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.recyclerview.RecyclerViewHelper;

public class HomeworkFragment extends DefaultCalendarStyledDetailsFragment
        implements BarChartSpec.BarChartCallback, DonutChartSpec.DonutChartCallback,
        BaseDetailsFragment.OnRowClickListener {

    private static final String KEY_HOMEWORK = "homework";
    private static final String KEY_EXERCISE_DURATION = "exercise_duration";
    private static final String KEY_COMPLETION = "completion";
    private static final String KEY_WEEK_COMPLETION = "week_completion";
    private static final String KEY_RANKING = "ranking";

    private static final String GROUP_KEY_COMPLETION = "group.completion";
    private static final String GROUP_KEY_WEEK_COMPLETION = "group.week_completion";

    /**
     * Set in onCreate, so it is ready for every view callback that follows.
     */
    private HomeworkViewModel mViewModel;

    public static HomeworkFragment newInstance() {
         return new HomeworkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initViewModel();
    }

    private void initViewModel() {
        Context context = requireContext();

        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        final Date date = getDate();
        final Date startDayOfWeek = getStartDayOfWeekForSelection();

        // The factory runs only when this fragment's store has no HomeworkViewModel yet. On
        // re-creation the existing one is returned, and the seed values captured here go unused.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                HomeworkViewModel viewModel = HomeworkViewModel.create(context);
                viewModel.setStudentId(studentId);
                viewModel.showHomework(date);
                viewModel.showWeeklyCalendar(startDayOfWeek);
                // The cast is unchecked; it holds because get asks for HomeworkViewModel.class.
                return (T) viewModel;
            }
        }).get(HomeworkViewModel.class);
    }

    /**
     * Reduces the selected date to year, month and week-of-month, then reuses getStartDayOfWeek.
     * This way the first load and later onWeekChanged calls compute the week start the same way.
     */
    private Date getStartDayOfWeekForSelection() {
        Calendar calendar = getCalendar();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
        return getStartDayOfWeek(year, month, weekOfMonth);
    }

    /**
     * month is zero-based, as in Calendar. Setting DAY_OF_WEEK to the calendar's first day picks
     * that week's first day: with Monday first and a Wednesday selected, the result is that week's
     * Monday.
     */
    private Date getStartDayOfWeek(int year, int month, int weekOfMonth) {
        Calendar calendar = getCalendarForUtils();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        // Clearing the time fields gives midnight, so two calls for the same week return equal
        // dates.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public void onCreateRows(@Nullable Bundle savedInstanceState) {
        registerRowBinders(HomeworkSpec.createBinder(),
                EffectiveDurationSpec.createBinder(this));

        // Only the homework row gets a click listener; the duration row is for display only.
        Row homework = new Row(KEY_HOMEWORK);
        homework.setUseDefaultDecorator(true);
        homework.setOnRowClickListener(this);
        addRow(homework);

        Row exerciseDuration = new Row(KEY_EXERCISE_DURATION);
        exerciseDuration.setUseDefaultDecorator(true);
        addRow(exerciseDuration);
    }

    @Override
    public void onChartCreate(DecoView decoView) {
        // Nothing to do.
    }

    /**
     * The background ring spans low to maxValue and starts full. With maxValue 0 the range is -1
     * to 0 rather than 0 to 0, so it never has zero width; maxValue 60 gives 0 to 60, starting at
     * 60.
     */
    @Override
    public void onBackgroundSeriesItemCreate(DecoView decoView, float maxValue) {
        Context context = requireContext();

        float low = -1;

        if (maxValue > 0) {
            low = 0;
        }

        int color = ContextCompat.getColor(context, R.color.donut_chart_color);

        SeriesItem seriesItem = new SeriesItem.
                Builder(color).
                setRange(low, maxValue, maxValue).
                setInitialVisibility(false).
                setLineWidth(DisplayMetricsUtils.dip2px(context, 30)).
                build();

        decoView.addSeries(seriesItem);
    }

    /**
     * The foreground ring starts empty and runs up to value, drawn with a 20dp line, narrower than
     * the 30dp background. A value of 0 yields the range -1 to 0 for the same non-zero-width
     * reason, and no point is drawn while the ring is empty.
     */
    @Override
    public void onSeriesItemCreate(DecoView decoView, float value, float maxValue, CharSequence text) {
        Context context = requireContext();

        int color1 = ContextCompat.getColor(context, R.color.donut_chart_color1);
        int color2 = ContextCompat.getColor(context, R.color.donut_chart_color2);

        float low = -1;
        if (value > 0) {
            low = 0;
        }

        SeriesItem seriesItem = new SeriesItem.
                Builder(color1, color2).
                setRange(low, value, 0).
                setInitialVisibility(false).
                setShowPointWhenEmpty(false).
                setLineWidth(DisplayMetricsUtils.dip2px(context, 20)).
                setCapRounded(true).
                build();

        decoView.addSeries(seriesItem);
    }

    /**
     * Seven x labels, one per weekday, and five whole-number labels on the right axis.
     */
    @Override
    public void onChartCreate(BarChart chart) {
        BarChartUtils.applySimpleStyle(chart);

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        xAxis.setLabelCount(7, false);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setValueFormatter(createValueFormatter(chart));
        yAxisRight.setLabelCount(5, false);
    }

    /**
     * Each x value is used as an index into the first data set's entries, and that entry's data is
     * read as a Long timestamp. A non-Long data value or an index past the entries throws. For
     * example, x value 2.0 labels the weekday of the third entry's timestamp.
     */
    private ValueFormatter createAxisValueFormatter(BarChart chart) {
        Context context = requireContext();

        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                BarData data = chart.getBarData();
                IBarDataSet set = data.getDataSetByIndex(0);
                BarEntry entry = ((BarDataSet) set).getValues().get((int) value);
                long timestamp = (long) entry.getData();
                return CalendarUtils.getWeekDayString(context, timestamp, true);
            }
        };
    }

    /**
     * Zero decimal places, so right-axis values print as whole numbers.
     */
    private ValueFormatter createValueFormatter(BarChart chart) {
        return new DefaultValueFormatter(0);
    }

    @Override
    public void onBarDataCreate(BarChart chart, BarData data) {
        BarChartUtils.applySimpleBarDataStyle(chart, data);
        // An empty string for zero bars hides their value labels; other values print with no
        // decimals, so 3.0 prints as "3".
        data.setValueFormatter(new DefaultValueFormatter(0) {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0) {
                    return "";
                }

                return super.getFormattedValue(value);
            }
        });
    }

    @Override
    public void onRowClicked(Row row) {
        Context context = requireContext();

        // Only the homework row opens the details screen, passing the currently selected date.
        if (TextUtils.equals(KEY_HOMEWORK, row.getKey())) {
            Intent intent = new Intent(context, DetailsActivity.class);
            intent.putExtra(DetailsActivity.EXTRA_DATE, getDate());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindViewModel();
    }

    private void initViews(View view) {
        RecyclerView listView = getListView();
        // Turning off clipping lets row content draw outside its own bounds and into the list
        // padding.
        listView.setClipChildren(false);
        listView.setClipToPadding(false);

        RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        itemAnimator.setChangeDuration(0); // 禁用动画

        // The error button retries the homework load through the view model.
        setOnErrorButtonClickListener(button -> mViewModel.syncFromRemote());
    }

    private void bindViewModel() {
        // Each stream is delivered on the UI scheduler and disposed through AutoDispose scoped to
        // this fragment. State changes must pass requireAuthorized before they update the loading
        // view.
        Context context = requireContext();

        mViewModel.getDate()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::selectDate);

        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSpecs);

        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);

        mViewModel.getCalendarSchemes()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::addSchemes);
    }

    public void applyLoadingState(State state) {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    /**
     * The rows were added in onCreateRows, so findRow finds them here; only content and
     * effectiveDuration are used. Showing the details undoes the hiding done in onDateChanged.
     */
    public void setSpecs(HomeworkSpecs specs) {
        Row homework = findRow(KEY_HOMEWORK);
        homework.set(specs.content);

        Row exerciseDuration = findRow(KEY_EXERCISE_DURATION);
        exerciseDuration.set(specs.effectiveDuration);

        setDetailsVisible(true);
    }

    @Override
    public void onDateChanged(int year, int month, int dayOfMonth) {
        super.onDateChanged(year, month, dayOfMonth);

        // Details stay hidden, and the list returns to the top, until setSpecs delivers the new
        // day's specs.
        setDetailsVisible(false);
        RecyclerViewHelper.scrollToPosition(getListView(), 0, true);
        mViewModel.showHomework(getDate());
    }

    @Override
    public void onWeekChanged(int year, int month, int weekOfMonth) {
        super.onWeekChanged(year, month, weekOfMonth);
        // The view model gets the same midnight week start that initViewModel computed for the
        // first week.
        mViewModel.showWeeklyCalendar(getStartDayOfWeek(year, month, weekOfMonth));
    }

    /**
     * When the fragment is shown again, it refreshes just as onResume does, because onResume
     * returns early for a hidden fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            return;
        }

        updateViews();
        refreshDataSource();
    }

    private void updateViews() {
        findRow(KEY_HOMEWORK).refresh();
    }

    /**
     * Only today's data is re-synced; past days are not fetched again when the screen returns.
     */
    private void refreshDataSource() {
        if (CalendarUtils.isThisDay(requireContext(), getTimeInMillis())) {
            mViewModel.syncFromRemote();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment waits for onHiddenChanged(false) to refresh instead.
        if (isHidden()) {
            return;
        }

        updateViews();
        refreshDataSource();
    }

}
