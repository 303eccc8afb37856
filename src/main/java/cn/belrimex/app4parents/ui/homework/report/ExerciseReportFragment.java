/*
 * Shows the result of one finished exercise and uploads it to get a report. On first creation it
 * starts ExerciseReportService with the user, watched student and start datetime, passing a
 * DetachableResultReceiver. Result code 0 carries the report JSON, which setReport uses to fill
 * the duration and calorie header and the effects and heart-rate chart rows; any other code opens
 * a retry dialog whose positive button sends the request again. The received report survives
 * recreation as JSON in the saved state, and arguments are read lazily through ensureArgs by
 * whichever callback needs them first.
 */
package cn.belrimex.app4parents.ui.homework.report;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.chart.rowspec.LineChartSpec;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.HomeworkReport;
import cn.belrimex.app4parents.model.homework.rowspec.EffectsSpec;
import cn.belrimex.app4parents.service.ExerciseReportService;
import cn.belrimex.app4parents.ui.util.Dialogs;
import cn.belrimex.app4parents.util.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;

import fit.knowhatodo.receiver.DetachableResultReceiver;
import fit.knowhatodo.widget.ImmersiveUI;
import fit.knowhatodo.widget.chart.LineChartMarkerView;
import fit.knowhatodo.widget.chart.LineChartUtils;

import java.util.Date;
import java.util.List;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.text.DateFormats;
import me.galrara.utils.text.DurationFormat;

/**
 * <p>
 * Create {@link ExerciseReportFragment} with {@link #newInstance(Homework, Date, long)}
 * with arguments <i>homework</i>, <i>start_datetime</i> and <i>duration</i> as well.
 * </p>
 */
public class ExerciseReportFragment extends AutoDisposeDetailsFragment
        implements DetachableResultReceiver.Receiver,
        AlertDialogFragment.OnClickListener,
        LineChartSpec.LineChartCallback {

    /**
     * Argument keys filled by newInstance: the homework travels as JSON, the start datetime as a
     * Serializable Date and the duration as a long.
     */
    public static final String ARG_HOMEWORK = "homework.json";

    public static final String ARG_START_DATETIME = "start_datetime";

    public static final String ARG_DURATION = "duration";

    /**
     * Tag of the upload failure dialog; onClick checks it to tell which dialog was answered.
     */
    private static final String FRAGMENT_TAG_SUCCESS_ALERT = "alert:success";

    private static final String KEY_EFFECTS = "effects";

    private static final String KEY_HEART_RATE_CHART = "heart_rate_chart";

    private static final String STATE_REPORT = "report.json";

    private ExerciseReportSpecsFactory mSpecsFactory;

    private DurationFormat mDurationFormat;

    /**
     * The homework passed as argument.
     */
    private Homework mHomework;

    /**
     * The start datetime passed as argument.
     */
    private Date mStartDatetime;

    /**
     * The duration passed as argument.
     */
    private long mDuration;

    /**
     * Non-null if report on server successfully.
     */
    private HomeworkReport mReport;

    /**
     * Receives the service's result; its receiver is cleared in onDestroy so it stops pointing at
     * this fragment.
     */
    private DetachableResultReceiver mResultReceiver;

    /**
     * The homework is serialized to JSON because the arguments bundle holds it as a string;
     * ensureArgs reverses this.
     */
    public static ExerciseReportFragment newInstance(Homework homework, Date startDatetime, long duration) {
        Bundle args = new Bundle();
        args.putString(ARG_HOMEWORK, JSONUtils.toJson(homework));
        args.putSerializable(ARG_START_DATETIME, startDatetime);
        args.putLong(ARG_DURATION, duration);
        ExerciseReportFragment fragment = new ExerciseReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The report is restored before super.onCreate and before any row or view setup, so
        // onCreateRows and initViews can show it without asking the service again.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_REPORT) != null) {
            mReport = JSONUtils.fromJsonNoThrow(savedInstanceState.getString(STATE_REPORT), HomeworkReport.class);
        }
        super.onCreate(savedInstanceState);
        // The receiver is given a main-looper handler, so results are handed back on the UI
        // thread, where setReport touches views.
        Handler handler = new Handler(Looper.getMainLooper());
        mResultReceiver = new DetachableResultReceiver(handler);
        mResultReceiver.setReceiver(this);
        // Only a fresh creation sends the request; after recreation the saved report, if any, is
        // shown instead and no new upload starts.
        if (savedInstanceState == null) {
            attemptReport();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null report writes nothing, so after recreation the header falls back to the argument
        // duration and a no-data calorie placeholder.
        if (mReport != null) {
            outState.putString(STATE_REPORT, JSONUtils.toJson(mReport));
        }
    }

    private void attemptReport() {
        // Arguments are loaded here because on first creation this runs from onCreate, before
        // onCreateRows or onViewCreated have called ensureArgs.
        ensureArgs();

        Context context = requireContext();
        String userName = Accounts.getDefaultUserName(context);
        String studentId = DefaultUserUtils.getWatchingStudentId(context);

        Intent intent = new Intent(context, ExerciseReportService.class);
        intent.setAction(ExerciseReportService.ACTION_REPORT_SINGLE);
        intent.putExtra(ExerciseReportService.EXTRA_USER_NAME, userName);
        intent.putExtra(ExerciseReportService.EXTRA_STUDENT_ID, studentId);
        // The start datetime is what the service receives as the target id; the homework and
        // duration are not sent.
        intent.putExtra(ExerciseReportService.EXTRA_TARGET_ID, mStartDatetime);
        intent.putExtra(ExerciseReportService.EXTRA_RESULT_RECEIVER, mResultReceiver);
        context.startService(intent);
    }

    private void ensureArgs() {
        // Reloads only while the homework or start datetime is still null, and mDuration is set
        // only together with them. If the homework JSON fails to parse, mHomework stays null and
        // the arguments are read again on every call.
        if (mHomework == null || mStartDatetime == null) {
            Bundle args = getArguments();
            mHomework = JSONUtils.fromJsonNoThrow(args.getString(ARG_HOMEWORK), Homework.class);
            mStartDatetime = (Date) args.getSerializable(ARG_START_DATETIME);
            mDuration = args.getLong(ARG_DURATION);
        }
    }

    /**
     * Binders are registered before rows are added so each row spec has a binder. The effects row
     * starts empty and the chart row starts with an empty LineChartSpec; setReport later replaces
     * both, and is called here directly when a saved report was restored.
     */
    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        // Effects and heart rate chart rows
        registerRowBinders(EffectsSpec.createBinder(), LineChartSpec.createBinder(this));

        ensureArgs();

        addRow(new BaseDetailsFragment.Row(KEY_EFFECTS));
        BaseDetailsFragment.Row row = new BaseDetailsFragment.Row(KEY_HEART_RATE_CHART);
        row.set(createDefaultLineChartSpec());
        addRow(row);
        setDetailsVisible(true);
        if (mReport != null) {
            setReport(mReport);
        }
    }

    private LineChartSpec createDefaultLineChartSpec() {
        return new LineChartSpec();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The base view is nested in content_container of the report layout and the outer layout
        // is returned. The view passed to onViewCreated is therefore that outer layout, where the
        // toolbar and header views are looked up.
        View content = inflater.inflate(R.layout.homework_report_fragment, container, false);

        // Add child to content container
        FrameLayout contentContainer = content.findViewById(R.id.content_container);
        contentContainer.addView(v);

        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applySystemUiTheme(view);
        applyActionBar(view);
        initViews(view);
    }

    private void applySystemUiTheme(View view) {
        final Toolbar toolbar = view.findViewById(R.id.ab_toolbar);
        ImmersiveUI.with(this)
                .setToolbar(toolbar)
                .apply(this::applyAnchor);
    }

    /**
     * Half the overview's measured height becomes both the expanded title's bottom margin and the
     * scroll view's overlap of the app bar. For an overview 160 px tall, the title sits 80 px
     * above the bar's bottom edge and the content rises 80 px over it. The cast requires the
     * scroll view's behavior to be an AppBarLayout.ScrollingViewBehavior.
     */
    private void applyAnchor(View view) {
        int overviewHeight = view.findViewById(R.id.overview)
                .getMeasuredHeight();
        int margin = overviewHeight / 2;

        SubtitleCollapsingToolbarLayout abToolbarLayout = view.findViewById(R.id.ab_toolbar_layout);
        abToolbarLayout.setExpandedTitleMarginBottom(margin);

        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        ViewGroup.LayoutParams scrollViewLayoutParams = scrollView.getLayoutParams();
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) scrollViewLayoutParams)
                .getBehavior();

        ((AppBarLayout.ScrollingViewBehavior) behavior).setOverlayTop(margin);
    }

    private void applyActionBar(View view) {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        AppBarCompat.setActionBar(activity, (Toolbar) view.findViewById(R.id.ab_toolbar));
        AppBarCompat.applyHomeAsUpIndicator(activity);

        SubtitleCollapsingToolbarLayout abToobarLayout = view.findViewById(R.id.ab_toolbar_layout);
        // The title and subtitle come from the homework content, so mHomework must already have
        // been loaded by ensureArgs.
        abToobarLayout.setTitle(mHomework.content.title);
        abToobarLayout.setSubtitle(mHomework.content.remark);
    }

    /**
     * Called from onViewCreated and again from setReport. A received report supplies both values;
     * without one, the duration comes from the argument and the calories show a placeholder.
     */
    private void initViews(View view) {
        ensureArgs();
        ensureDurationFormat();

        TextView duration = view.findViewById(R.id.duration);
        TextView calories = view.findViewById(R.id.calories);
        if (mReport != null) {
            duration.setText(mDurationFormat.format(mReport.exerciseDurationInMillis));
            String suffix = getString(R.string.calories_kilocalorie);
            calories.setText(Utils.makeNumericalValueBold(mReport.calories, suffix));
        } else {
            duration.setText(mDurationFormat.format(mDuration));
            calories.setText(R.string.placeholder_no_data);
        }
    }

    private void ensureDurationFormat() {
        if (mDurationFormat == null) {
            // Three two-digit, zero-padded fields separated by colons, with the minute and second
            // fields set to always be formatted.
            mDurationFormat = DurationFormat.newInstance("%02d:", "%02d:", "%02d");
            mDurationFormat.setWillAlwaysFormatMinute(true);
            mDurationFormat.setWillAlwaysFormatSecond(true);
        }
    }

    @Override
    public void onChartCreate(LineChart chart) {
        LineChartUtils.applyDefaultStyle(chart);

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(createAxisValueFormatter(chart));

        YAxis yAxis = chart.getAxisLeft();
        // The left axis is fixed from 0 to 200 so every heart-rate chart shares one scale, and its
        // labels carry no decimals.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(200f);
        yAxis.setValueFormatter(createValueFormatter(chart));

        Context context = requireContext();
        // The marker reuses the x-axis formatter, so a highlighted point shows the same HH:mm time
        // as the axis.
        LineChartMarkerView marker = new LineChartMarkerView(
                context,
                xAxis.getValueFormatter(),
                createValueFormatterForMarkerView(chart));
        marker.setChartView(chart);
        chart.setMarker(marker);
    }

    /**
     * Chart x values are entry indexes set by ExerciseReportSpecsFactory, not times. The label is
     * found by taking the entry at that index in the first data set and formatting the timestamp
     * stored as its data; for x = 2.0, the third entry's time is shown.
     */
    private ValueFormatter createAxisValueFormatter(LineChart chart) {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float index) {
                LineDataSet dataSet = (LineDataSet)
                        chart.getLineData().getDataSetByIndex(0);
                List<Entry> values = dataSet.getValues();
                Entry value = values.get((int) index);
                long datetime = (Long) value.getData();

                // HH:mm
                DateFormats.applyDateFormatPattern("HH:mm");
                // The HH:mm pattern is applied to DateFormats on each call, right before
                // formatting.
                return DateFormats.format(datetime);
            }
        };
    }

    private ValueFormatter createValueFormatter(LineChart chart) {
        // Zero decimal digits, so a value of 72.0 is labelled 72.
        return new DefaultValueFormatter(0);
    }

    private ValueFormatter createValueFormatterForMarkerView(LineChart chart) {
        return new DefaultValueFormatter(0);
    }

    @Override
    public void onLineDataCreate(LineChart chart, LineData lineData) {
        LineChartUtils.applyDefaultLineDataStyle(chart, lineData);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 means success and carries the report JSON under RESULT; every other code is
        // treated as a failure with a Throwable under ERROR.
        switch (resultCode) {
            case 0: {
                String json = resultData.getString(ExerciseReportService.RESULT);
                HomeworkReport report = JSONUtils.fromJsonNoThrow(json, HomeworkReport.class);
                onPendingSuccess(report);
                break;
            }
            default: {
                Throwable error = (Throwable) resultData.getSerializable(ExerciseReportService.ERROR);
                onReportError(error);
                break;
            }
        }
    }

    private void onPendingSuccess(HomeworkReport report) {
        setReport(report);
    }

    /**
     * The report is stored first, so initViews and a later onSaveInstanceState see it. The header
     * is refreshed only when a view exists, while the rows are rebuilt either way; the effects row
     * may receive null when the report has no effects.
     */
    private void setReport(HomeworkReport report) {
        mReport = report;
        View content = getView();
        if (content != null) {
            initViews(content);
        }
        ensureSpecsFactory();
        ExerciseReportSpecs specs = mSpecsFactory.createSpecs(report);
        findRow(KEY_EFFECTS).set(specs.effects);
        findRow(KEY_HEART_RATE_CHART).set(specs.chart);
        setDetailsVisible(true);
    }

    private void ensureSpecsFactory() {
        if (mSpecsFactory == null) {
            mSpecsFactory = ExerciseReportSpecsFactory.create(requireContext());
        }
    }

    private void onReportError(Throwable error) {
        // The dialog cannot be dismissed by cancelling, so the user must choose retry or upload
        // later; the tag lets onClick recognise it.
        Dialogs.showDialog(this, FRAGMENT_TAG_SUCCESS_ALERT, () -> {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance();
            dialog.setTitle(getString(R.string.homework_video));
            dialog.setMessage(getString(R.string.prompt_homework_report_failed));
            dialog.setPositive(getString(R.string.retry));
            dialog.setNegative(getString(R.string.upload_later));
            dialog.setCancelable(false);
            return dialog;
        });
    }

    @Override
    public void onClick(AlertDialogFragment dialog, DialogInterface dialogInterface, int which) {
        String tag = dialog.getTag();
        // Only the positive button of the failure dialog starts another attempt; the negative
        // button leaves the fragment without a report.
        if (FRAGMENT_TAG_SUCCESS_ALERT.equals(tag) && DialogInterface.BUTTON_POSITIVE == which) {
            attemptReport();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and detaches the receiver from this fragment.
        mResultReceiver.setReceiver(null);
    }
}
