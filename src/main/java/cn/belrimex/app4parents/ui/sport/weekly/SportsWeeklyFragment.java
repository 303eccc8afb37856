/*
 * Shows one watched student's exercise report for a single Monday-to-Sunday week as a list of
 * rows, and lets the user pick another week or export the visible report as a poster image. The
 * selected week is held in two Calendar fields, start and end, which adjustWeek keeps six days
 * apart. onCreate seeds these fields from the argument before the ViewModel is built with that
 * start date. Once the view exists, the ViewModel's week, loading-state and result streams drive
 * the header label, the loading UI, the poster menu item and the row specs. Picker choices and
 * week updates from the stream both end in onWeekChange, which normalizes the week and asks the
 * ViewModel to load it.
 */
package cn.belrimex.app4parents.ui.sport.weekly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.chart.rowspec.RadarChartSpec;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectsSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseDurationSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.ExerciseWeeklySpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.SuggestionSpec;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.VividEffectsSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.ui.sport.weekly.poster.SportsWeeklyPosterActivity;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.picker.WeekPickerDialogFragment;
import fit.knowhatodo.widget.chart.RadarChartUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.DisplayMetricsUtils;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.graphics.BitmapUtils;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.recyclerview.RecyclerViewHelper;

public class SportsWeeklyFragment extends AutoDisposeDetailsFragment
        implements View.OnClickListener, WeekPickerDialogFragment.OnWeekSetListener,
        RadarChartSpec.RadarChartCallback, EffectiveDurationSpec.DonutChartCallback {

    /**
     * Tag of the picker in the child fragment manager; showWeekPickerDialog looks it up so only
     * one picker is open at a time.
     */
    private static final String FRAGMENT_TAG_WEEK_PICKER = "mds.week_picker";

    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Radar data sets take these colors in turn by index: set 0 uses the first color, set 1 the
     * second, and set 2 the first again.
     */
    private static final int[] RADAR_CHART_COLORS = {
            R.color.radar_chart_color1, R.color.radar_chart_color2
    };

    private static final String GROUP_KEY_EFFECTS = "group.details";
    private static final String GROUP_KEY_VIVID_EFFECTS = "group.vivid_effects";

    private static final String KEY_WEEKLY = "weekly";
    private static final String KEY_CHART = "chart";
    private static final String KEY_DURATION = "exercise_duration";
    private static final String KEY_EFFECTIVE_DURATION = "effective_duration";
    private static final String KEY_EFFECTS = "effects";
    private static final String KEY_VIVID_EFFECTS = "vivid_effects";
    private static final String KEY_SUGGESTION = "suggestion";

    private static final String KEY_EFFECT_PREFIX = "effect_";

    private SportsWeeklyViewModel mViewModel;
    private ViewGroup mContentContainer;
    private TextView mWeekPickerButton;

    /**
     * True once the load state is success or finished; onPrepareOptionsMenu reads it to show or
     * hide the download item.
     */
    private boolean mCanMakePoster;
    /**
     * Raw data from the latest result, serialized to JSON when the poster screen is opened.
     */
    private ExerciseWeekly mWeekly;

    /**
     * After adjustWeek, the start is the Monday of the selected week and the end is the same time
     * of day six days later.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;

    public static SportsWeeklyFragment newInstance(Date initialDate) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_INITIAL_DATE, initialDate);
        SportsWeeklyFragment fragment = new SportsWeeklyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Context context = requireContext();
        mStartCalendar = CalendarUtils.getCalendar(context);
        mEndCalendar = CalendarUtils.getCalendar(context);
        // Without an argument, the start calendar keeps the time it was created with.
        Date initialDate = getInitialDateFromArgs();
        if (initialDate != null) {
            mStartCalendar.setTime(initialDate);
        }
        // Must run before initViewModel, which reads the normalized start date for the ViewModel's
        // first load.
        adjustWeek();

        initViewModel();
    }

    @Nullable
    protected Date getInitialDateFromArgs() {
        Bundle args = getArguments();
        return args != null ? (Date) args.getSerializable(ARG_INITIAL_DATE) : null;
    }

    /**
     * Moves the start to the Monday of its week while keeping the time of day, then derives the
     * end by adding six days. For example, with weeks beginning on Monday, Thursday the 11th at
     * 09:00 becomes Monday the 8th at 09:00, and the end becomes Sunday the 14th at 09:00. Calling
     * it again changes nothing, since a Monday stays a Monday.
     */
    private void adjustWeek() {
        mStartCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
        mEndCalendar.add(Calendar.DAY_OF_MONTH, 6);
    }

    private void initViewModel() {
        Context context = requireContext();
        String studentId = DefaultUserUtils.getWatchingStudentId(context);
        Date initialDate = getWeekStartDate();
        // The factory only runs when the provider holds no SportsWeeklyViewModel for this fragment
        // yet. After a configuration change, the retained model keeps its student and week, and
        // showWeekly is not called a second time. Student id and start date are captured when
        // initViewModel runs.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                SportsWeeklyViewModel model = SportsWeeklyViewModel.create(context);
                model.setStudentId(studentId);
                model.showWeekly(initialDate);
                //noinspection unchecked
                return (T) model;
            }
        };
        ViewModelProvider provider = new ViewModelProvider(this, factory);
        mViewModel = provider.get(SportsWeeklyViewModel.class);
    }

    @Override
    public int getDefaultThemeOverlay() {
        return R.style.MDSSportWeeklyFragmentThemeOverlay;
    }

    @Override
    public void onCreateRows(@Nullable Bundle savedInstanceState) {
        // Binders are registered first, then one empty row per key is added. setSportsWeeklySpecs
        // later fills these rows by looking them up with the same keys.
        registerRowBinders(
                RowGroupSpec.createBinder(),
                ExerciseWeeklySpec.createBinder(this),
                ExerciseDurationSpec.createBinder(),
                EffectiveDurationSpec.createBinder(this),
                EffectsSpec.createBinder(),
                VividEffectsSpec.createBinder(),
                SuggestionSpec.createBinder());
        addRow(createWeeklyRow());
        addRow(createExerciseDurationRow());
        addRow(createEffectiveDurationRow());
        addRow(createEffectsRow());
        addRow(createVividEffectsRow());
        addRow(createSuggestionRow());
    }

    private Row createWeeklyRow() {
        return new Row(KEY_WEEKLY);
    }

    private Row createExerciseDurationRow() {
        return new Row(KEY_DURATION);
    }

    private Row createEffectiveDurationRow() {
        return new Row(KEY_EFFECTIVE_DURATION);
    }

    private Row createEffectsRow() {
        return new Row(KEY_EFFECTS);
    }

    private Row createVividEffectsRow() {
        // Unlike the other rows, which are added bare, the vivid effects row is wrapped in a group
        // that carries an icon and a title.
        RowGroup group = new RowGroup(GROUP_KEY_VIVID_EFFECTS);

        Row row = new Row(KEY_VIVID_EFFECTS);
        row.setUseDefaultDecorator(true);
        group.addRow(row);

        RowGroupSpec spec = RowGroupSpec.create();
        spec.setIcon(R.drawable.ic_honour);
        spec.setTitle(R.string.exercise_vivid_effects_of_week);
        group.set(spec);

        return group;
    }

    private Row createSuggestionRow() {
        return new Row(KEY_SUGGESTION);
    }

    @Override
    public void onChartCreate(RadarChart chart) {
        RadarChartUtils.applyDefaultStyle(chart);
    }

    @Override
    public void onRadarDataCreate(RadarChart chart, RadarData data) {
        // Applies the shared defaults first, then overrides each data set's line width, highlight
        // and fill. Line and fill use the same color, and a fill alpha of 76 out of 255 gives
        // roughly 30 percent opacity.
        RadarChartUtils.applyDefaultRadarDataStyle(chart, data);
        Context context = requireContext();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            RadarDataSet dataSet = (RadarDataSet) data.getDataSetByIndex(i);
            dataSet.setLineWidth(4);
            dataSet.setDrawHighlightCircleEnabled(true);
            dataSet.setDrawHighlightIndicators(false);
            int color = ContextCompat.getColor(context, RADAR_CHART_COLORS[i % RADAR_CHART_COLORS.length]);
            dataSet.setColor(color);
            dataSet.setDrawFilled(true);
            dataSet.setFillColor(color);
            dataSet.setFillAlpha(76);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This container is also the area that makePoster renders into the poster bitmap.
        mContentContainer = view.findViewById(R.id.listview_container);
        mWeekPickerButton = view.findViewById(R.id.week_picker);
        mWeekPickerButton.setOnClickListener(this);

        RecyclerView listView = getListView();
        listView.setClipChildren(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setNestedScrollingEnabled(false);

        // On error, the button asks the ViewModel to sync again from the remote source.
        setOnErrorButtonClickListener(v -> mViewModel.retrySyncFromRemote());
        // Bound only after the views are found, because the week stream calls onWeekChange, which
        // needs the picker button to update its label.
        bindViewModel();
    }

    private void bindViewModel() {
        Context context = requireContext();

        // distinctUntilChanged drops repeated equal dates. Each remaining date reaches
        // onWeekChange with a null end, since the end is recomputed from the start there anyway.
        mViewModel.getWeekStartDate().distinctUntilChanged()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(date -> onWeekChange(date, null));

        // State updates are filtered through AuthenticationUtils.requireAuthorized before reaching
        // applyLoadingState. All three streams are observed on the UI thread and disposed with
        // this fragment through AutoDispose.
        mViewModel.getState().observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);

        mViewModel.getResult().observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSportsWeeklySpecs);
    }

    /**
     * Besides updating the loading UI, records whether a poster can be made. invalidateOptionsMenu
     * makes onPrepareOptionsMenu run again, which shows or hides the download item.
     */
    public void applyLoadingState(State state) {
        Fragments.applyLoadingStateFor(this, state, true);
        mCanMakePoster = state.isSuccess() || state.isFinished();
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Copies each spec into the row with the matching key, so every key used here must have been
     * added in onCreateRows. The details that onWeekChange hid when a new week started loading are
     * shown again, and the list is laid out anew.
     */
    public void setSportsWeeklySpecs(SportsWeeklySpecs specs) {
        mWeekly = specs.rawData;
        findRow(KEY_WEEKLY).set(specs.weekly);
        findRow(KEY_DURATION).set(specs.duration);
        findRow(KEY_EFFECTIVE_DURATION).set(specs.effectiveDuration);
        findRow(KEY_EFFECTS).set(specs.effects);
        findRow(KEY_VIVID_EFFECTS).set(specs.vividEffects);
        findRow(KEY_SUGGESTION).set(specs.suggestion);

        setDetailsVisible(true);
        getListView().requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.week_picker) {
            showWeekPickerDialog();
        }
    }

    private void showWeekPickerDialog() {
        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(FRAGMENT_TAG_WEEK_PICKER);
        // Returns early if a picker is still attached, for example after a second tap before the
        // first dialog is dismissed.
        if (f instanceof WeekPickerDialogFragment) {
            return;
        }

        // The month is Calendar's zero-based month, and the week is the start date's week of the
        // month.
        WeekPickerDialogFragment dialog = WeekPickerDialogFragment.newInstance(
                mStartCalendar.get(Calendar.YEAR),
                mStartCalendar.get(Calendar.MONTH),
                mStartCalendar.get(Calendar.WEEK_OF_MONTH));
        dialog.show(fm, FRAGMENT_TAG_WEEK_PICKER);
    }

    @Override
    public void onWeekSet(WeekPickerDialogFragment dialog, int year, int month, int weekOfMonth) {
        mStartCalendar.set(Calendar.YEAR, year);
        mStartCalendar.set(Calendar.MONTH, month);
        mStartCalendar.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
        adjustWeek();
        notifyWeekChanged();
    }

    /**
     * Calendar.getTime returns new Date objects, so onWeekChange can overwrite them without
     * touching the calendars.
     */
    private void notifyWeekChanged() {
        onWeekChange(mStartCalendar.getTime(), mEndCalendar.getTime());
    }

    /**
     * Handles both picker choices and week updates from the ViewModel stream.
     */
    public void onWeekChange(@NonNull Date startDate, @Nullable Date endDate) {
        // A start date that differs from the calendar, even by a few milliseconds, is adopted and
        // snapped to its Monday.
        if (mStartCalendar.getTimeInMillis() != startDate.getTime()) {
            mStartCalendar.setTime(startDate);
            adjustWeek();
        }

        // Once the view is destroyed, the calendars are still updated, but the label and the load
        // request are skipped.
        if (mWeekPickerButton == null) {
            return;
        }

        Context context = requireContext();
        adjustWeek();
        // Writes the normalized bounds back into the given Date objects. A Thursday passed in
        // comes out as the Monday of that week before it reaches showWeekly.
        startDate.setTime(mStartCalendar.getTimeInMillis());
        if (endDate != null) {
            endDate.setTime(mEndCalendar.getTimeInMillis());
        }
        mWeekPickerButton.setText(context.getString(R.string.date_range_f,
                CalendarUtils.formatDate(context, mStartCalendar.getTimeInMillis()),
                CalendarUtils.formatDate(context, mEndCalendar.getTimeInMillis())));
        // When showWeekly returns true, the old rows are hidden and the list scrolls to the top
        // until setSportsWeeklySpecs shows the new week's data.
        if (mViewModel.showWeekly(startDate)) {
            setDetailsVisible(false);
            RecyclerViewHelper.scrollToPosition(getListView(), 0, true);
        }
    }

    /**
     * Each call returns a new Date, so callers may change it without affecting the selected week.
     */
    @NonNull
    public Date getWeekStartDate() {
        return mStartCalendar.getTime();
    }

    @NonNull
    public Date getWeekEndDate() {
        return mEndCalendar.getTime();
    }

    /**
     * Nothing is set on the donut view itself; the two callbacks below add its series.
     */
    @Override
    public void onChartCreate(DecoView decoView) {

    }

    /**
     * Adds a white track of 14 dp, converted to pixels, that starts hidden and, with its initial
     * value equal to maxValue, begins fully drawn. For maxValue 60 the range is 0 to 60. For a
     * maxValue of 0 or less the minimum becomes -1, so the range never collapses to a single
     * point.
     */
    @Override
    public void onBackgroundSeriesItemCreate(DecoView decoView, float maxValue) {
        Context context = requireContext();
        float initialFilled = maxValue > 0 ? 0 : -1;
        decoView.addSeries(
                new SeriesItem.Builder(Color.WHITE)
                        .setRange(initialFilled, maxValue, maxValue)
                        .setInitialVisibility(false)
                        .setLineWidth(DisplayMetricsUtils.dip2px(context, 14))
                        .build());
    }

    @Override
    public void onSeriesItemCreate(DecoView decoView,
            float filledValue, float maxValue, CharSequence label, int color) {
        Context context = requireContext();
        // The colored series runs from the minimum up to filledValue and starts at 0. For
        // filledValue 30 the range is 0 to 30; for 0 it is -1 to 0, so min and max still differ.
        float initialFilled = filledValue > 0 ? 0 : -1;
        decoView.addSeries(
                new SeriesItem.Builder(color)
                        .setRange(initialFilled, filledValue, 0)
                        .setInitialVisibility(false)
                        .setShowPointWhenEmpty(false)
                        .setLineWidth(DisplayMetricsUtils.dip2px(context, 14))
                        .setCapRounded(false)
                        .build());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sports_weekly, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Visibility follows mCanMakePoster, which is refreshed through the invalidateOptionsMenu
        // call in applyLoadingState.
        menu.findItem(R.id.action_download).setVisible(mCanMakePoster);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_download) {
            makePoster();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Renders the content container at its current size into a bitmap with no alpha channel and
     * two bytes per pixel. The bitmap is saved under a fixed name in the cache directory, so each
     * poster replaces the previous file. The container must be laid out with nonzero width and
     * height, since Bitmap.createBitmap rejects zero sizes.
     */
    private void makePoster() {
        Bitmap bitmap = Bitmap.createBitmap(mContentContainer.getWidth(),
                mContentContainer.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mContentContainer.draw(canvas);

        Context context = requireContext();
        File file = new File(context.getCacheDir(), "sports_weekly_poster.jpg");
        BitmapUtils.save(requireContext(), file, bitmap);

        previewPoster(Uri.fromFile(file));
    }

    private void previewPoster(Uri uri) {
        Context context = requireContext();
        Intent intent = new Intent(context, SportsWeeklyPosterActivity.class);
        // The poster screen gets the week's date range, formatted with the extra flag, along with
        // the raw data as JSON and the saved image.
        intent.putExtra(SportsWeeklyPosterActivity.EXTRA_WEEK_DAYS,
                getString(R.string.date_range_f,
                        CalendarUtils.formatDate(context, mStartCalendar.getTimeInMillis(), true),
                        CalendarUtils.formatDate(context, mEndCalendar.getTimeInMillis(), true)));
        intent.putExtra(SportsWeeklyPosterActivity.EXTRA_WEEKLY, JSONUtils.toJson(mWeekly));
        intent.putExtra(SportsWeeklyPosterActivity.EXTRA_POSTER_URI, uri);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Clearing the view references lets onWeekChange tell through the null button that the
        // view is gone, and keeps views from being held between destroy and recreate.
        super.onDestroyView();
        mWeekPickerButton = null;
        mContentContainer = null;
    }
}
