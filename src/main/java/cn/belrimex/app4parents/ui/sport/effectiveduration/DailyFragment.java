/*
 * Shows one day of effective exercise as a list of rows: a total-duration row, an hourly bar
 * chart, a group holding the exercise details, and a completion-days row. onCreate gets a
 * DailyViewModel seeded with the watched student and the fragment's date. onCreateRows registers
 * binders and adds the keyed rows empty, and onViewCreated subscribes to the model's date, state
 * and result streams. Each result bundle fills the rows by key and shows the details, while each
 * date change hides them and asks the model for that day. As the chart callback, it styles the
 * chart and supplies hour, minute and duration formatters.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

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

import fit.knowhatodo.app.detail.DailyDetailFragment;
import fit.knowhatodo.widget.chart.BarChartMarkerView;
import fit.knowhatodo.widget.chart.BarChartUtils;

import java.util.Date;
import java.util.Locale;

import me.galrara.fragment.BaseDetailsFragment.Row;
import me.galrara.fragment.BaseDetailsFragment.RowGroup;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.text.DurationFormat;

/**
 * 展示单日有效运动详情
 */
public class DailyFragment extends DailyDetailFragment implements BarChartSpec.BarChartCallback {


    /**
     * Argument key for the starting date; EffectiveDurationActivity puts each tab's initial date
     * in the arguments under this key.
     */
    public static final String ARG_INITIAL_DATE = "initial_date";
    /**
     * These keys tie each row added in onCreateRows to the spec that setSpecBundle later finds
     * with findRow, so both sides must use the same keys.
     */
    private static final String GROUP_KEY_DETAILS = "group.details";
    private static final String KEY_EXERCISE_DURATION = "exercise_duration";
    private static final String KEY_CHART = "chart";
    private static final String KEY_DETAILS = "details";
    private static final String KEY_COMPLETION_DAYS = "completion_days";

    /**
     * Set in onCreate and used by onViewCreated and onDateChange, so the model exists before the
     * view is bound.
     */
    private DailyViewModel mViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    /**
     * ViewModelProvider calls the factory's create only when this fragment has no DailyViewModel
     * yet. The student id and first date are therefore pushed once, and a retained model keeps
     * whatever date it was last given.
     */
    private void initViewModel() {
        // These values are read here in onCreate and captured by the factory, so create uses them
        // rather than reading them again later.
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        final Date initialDate = getDate();

        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                DailyViewModel viewModel = DailyViewModel.create(context);
                viewModel.setStudentId(studentId);
                viewModel.showDaily(initialDate);
                // The unchecked cast holds because this factory is only used by the get call
                // below, which asks for DailyViewModel.class.
                return (T) viewModel;
            }
        };
        mViewModel = new ViewModelProvider(this, factory).get(DailyViewModel.class);
    }

    /**
     * Registers one binder per spec type that a bundle can carry, then adds the rows with no
     * content. setSpecBundle fills them later by key.
     */
    @Override
    public void onCreateRows(@Nullable Bundle savedInstanceState) {
        // region Register row binders

        registerRowBinders(
                RowGroupSpec.createBinder(),
                RowSpec.createBinder(R.layout.row_default),
                RowSpec.createBinder(R.layout.row_cardview_highlight),
                BarChartSpec.createBinder(this),
                ExerciseDetailsSpec.createBinder()
        );

        // endregion

        // region Create rows

        // 运动时长
        Row rowDuration = new Row(KEY_EXERCISE_DURATION);
        rowDuration.setUseDefaultDecorator(true);
        addRow(rowDuration);

        // 有效运动时长分布图
        Row rowChart = new Row(KEY_CHART);
        rowChart.setUseDefaultDecorator(true);
        addRow(rowChart);

        // 运动详情
        RowGroup rowGroupDetails = new RowGroup(GROUP_KEY_DETAILS);
        // The details row is nested in a group whose header spec is set below, so the group and
        // its row use separate keys.
        Row rowDetails = new Row(KEY_DETAILS);
        rowDetails.setUseDefaultDecorator(true);
        rowGroupDetails.addRow(rowDetails);
        addRow(rowGroupDetails);

        // 按天模式——运动详情——列表主体
        RowGroupSpec groupSpec = RowGroupSpec.create();
        groupSpec.setIcon(R.drawable.ic_flag);
        groupSpec.setTitle(R.string.exercise_details);
        rowGroupDetails.set(groupSpec);

        // 达标天数
        Row rowCompletionDays = new Row(KEY_COMPLETION_DAYS);
        // This row is added in daily mode too, but the daily bundle never sets completionDays, so
        // setSpecBundle passes null to it.
        rowCompletionDays.setUseDefaultDecorator(true);
        addRow(rowCompletionDays);

        // endregion
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置图表滑动区域不被边界遮挡
        getRecyclerView().setClipChildren(false);

        // 异常页面重试按钮
        setOnErrorButtonClickListener(v -> mViewModel.retrySyncFromRemote());

        // Bound after super.onViewCreated, so the view and rows exist before the behavior subjects
        // replay their last date, state and result.
        bindViewModel();
    }

    /**
     * Makes three subscriptions, each ended through AutoDispose. distinctUntilChanged on the date
     * stream is needed because onDateChange calls showDaily, which pushes the same date back into
     * this stream; the filter drops that repeat and stops the loop. State and result are moved to
     * the UI scheduler before they touch views, and states reach applyLoadingState only if they
     * pass the authorization filter.
     */
    private void bindViewModel() {
        final Context context = requireContext();

        // 当前时间
        mViewModel.getDate()
                .distinctUntilChanged()
                // Handled at once, not posted: the echo hides the details before
                // the new result shows them, never after.
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onDateChange);

        // 加载状态
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);

        // 数据
        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSpecBundle);
    }

    public void applyLoadingState(@NonNull State state) {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    /**
     * 设置各行数据并显示详情
     *
     * @param bundle: {@link EffectiveDurationSpecBundle}
     */
    public void setSpecBundle(final EffectiveDurationSpecBundle bundle) {
        findRow(KEY_EXERCISE_DURATION).set(bundle.duration);
        findRow(KEY_CHART).set(bundle.chart);
        findRow(KEY_DETAILS).set(bundle.details);
        // For a daily bundle this value is null; the other three rows get specs built by
        // EffectiveDurationSpecBundle.from.
        findRow(KEY_COMPLETION_DAYS).set(bundle.completionDays);

        // Details become visible only after all four rows hold the new specs, which reverses the
        // hide done in onDateChange.
        setDetailsVisible(true);
    }

    @Override
    public void onDateChange(Date date) {
        super.onDateChange(date);

        // Hides the previous day's rows while the new day loads; setSpecBundle shows them again
        // when the result arrives.
        setDetailsVisible(false);

        // The model drops a date equal to its current one through distinctUntilChanged, so only a
        // different day starts a new load.
        mViewModel.showDaily(date);
    }

    // BarChartCallback

    @Override
    public void onChartCreate(BarChart chart) {
        // The default style is applied first, so the axis and marker settings below are set on top
        // of it.
        BarChartUtils.applyDefaultStyle(chart);

        final Context context = requireContext();

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));
        // Sets up to eight x labels without forcing the count, so the chart may draw fewer.
        xAxis.setLabelCount(4 * 2, false);

        YAxis yAxisRight = chart.getAxisRight();
        // Bar heights are whole minutes, so the right axis prints them with zero decimals and
        // about five labels.
        yAxisRight.setValueFormatter(createValueFormatter(chart));
        yAxisRight.setLabelCount(5, false);

        // marker view
        BarChartMarkerView markerView = new BarChartMarkerView(
                context,
                xAxis.getValueFormatter(),
                createValueFormatterForMarkerView(chart)
        );
        // The marker gets the x-axis hour formatter and a duration formatter, so a highlighted bar
        // shows its hour and exact duration instead of its height in minutes.
        markerView.setChartView(chart);
        chart.setMarker(markerView);
    }

    @Override
    public void onBarDataCreate(BarChart chart, BarData data) {
        BarChartUtils.applyDefaultBarDataStyle(chart, data);
    }

    /**
     * Treats the axis value as a position in the first data set's entry list and prints that
     * entry's x as a zero-padded hour. For example, a value of 2.0 picks the third entry, and if
     * that entry's x is 7 the label is 07:00.
     */
    private ValueFormatter createAxisValueFormatter(final BarChart chart) {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                BarDataSet dataSet = (BarDataSet) chart.getBarData().getDataSetByIndex(0);
                BarEntry entry = dataSet.getValues().get((int) value);
                return String.format(Locale.getDefault(), "%02d:00", (int) entry.getX());
            }
        };
    }

    private ValueFormatter createValueFormatter(BarChart chart) {
        return new DefaultValueFormatter(0);
    }

    /**
     * Reads the seconds that createChartSpecForDaily stores as each bar's data and formats them as
     * milliseconds. For example, 5400 s becomes 5400000 ms.
     */
    private ValueFormatter createValueFormatterForMarkerView(BarChart chart) {
        final DurationFormat format = createDurationFormatForMarkerView();
        return new DefaultValueFormatter(0) {
            @Override
            public String getBarLabel(BarEntry barEntry) {

                // 考虑运动时长大于 1 天的情况
                final Long duration = (Long) barEntry.getData();
                return format.format(duration * 1000L);
            }
        };
    }

    /**
     * Uses the same four unit strings and the same minute setting as
     * EffectiveDurationSpecBundle.createDurationFormat, so the marker and the duration row format
     * durations alike.
     */
    private DurationFormat createDurationFormatForMarkerView() {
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

}
