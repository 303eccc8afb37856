/*
 * Shows one student's daily exercise score, effective duration, steps, calories and sync time
 * under a week calendar, and navigates to detail screens. The ViewModel is created in onCreate
 * with the watched student, the current date and the start of its week. onViewCreated then
 * subscribes to the ViewModel's streams on the UI thread. Picking a day hides the details and asks
 * for that day's data, and setSportSpecs shows them again once results are bound. Paging the week
 * requests new calendar marks. Becoming visible, through onResume or onHiddenChanged, re-syncs
 * student profiles, and also today's exercise data when today is selected.
 */
package cn.belrimex.app4parents.ui.sport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.exercise.rowspec.CaloriesSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.ExerciseDailyScoreSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.StepsSpec;
import cn.belrimex.app4parents.model.exercise.rowspec.SyncDateSpec;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.model.rowspec.common.rowbinder.RowGroupSpecBinder;
import cn.belrimex.app4parents.ui.sport.calories.CaloriesActivity;
import cn.belrimex.app4parents.ui.sport.effectiveduration.EffectiveDurationActivity;
import cn.belrimex.app4parents.ui.sport.steps.StepsActivity;
import cn.belrimex.app4parents.ui.sport.weekly.SportsWeeklyActivity;
import cn.belrimex.app4parents.ui.studentprofiles.StudentProfilesActivity;
import cn.belrimex.app4parents.ui.util.Fragments;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.detail.AlternativeCalendarStyledDetailsFragment;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;

import java.util.Calendar;
import java.util.Date;

import me.galrara.enhancedlayout.recyclerview.EnhancedGridLayoutManager;
import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.DisplayMetricsUtils;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.graphics.ImageUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.recyclerview.RecyclerViewHelper;

public class SportsFragment extends AlternativeCalendarStyledDetailsFragment
        implements BaseDetailsFragment.OnRowClickListener,
        EffectiveDurationSpec.DonutChartCallback,
        ExerciseDailyScoreSpec.Listener,
        EffectiveDurationSpec.Listener {

    /**
     * Used as both the placeholder and the error image, so the default avatar shows while loading
     * and when the URI cannot be loaded.
     */
    private static final int AVATAR_DEFAULT = R.drawable.ic_avatar_default;

    /**
     * Two columns let the steps and calories rows sit side by side, while single rows span the
     * full width through the span-size lookup.
     */
    private static final int DEFAULT_NAV_NUM_COLUMNS = 2;

    /**
     * These keys tie rows created in onCreateRows to the lookups in setSportSpecs and to the cases
     * in onRowClicked, so renaming one means updating all three places.
     */
    private static final String KEY_SCORE = "score";
    private static final String KEY_EXERCISE_DURATION = "exercise_duration";
    private static final String GROUP_KEY_STEPS_CALORIES = "group.steps_calories";
    private static final String KEY_STEPS = "steps";
    private static final String KEY_CALORIES = "calories";
    private static final String KEY_SYNC_DATE = "sync_date";

    private SportsViewModel mViewModel;

    /**
     * Starts empty so the first menu preparation loads the default avatar until a student arrives
     * from the ViewModel.
     */
    private Uri mAvatarUri = Uri.EMPTY;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initViewModel();
    }

    private void initViewModel() {
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);

        // Both dates are read here, outside the factory, so the factory only captures plain
        // values.
        final Date today = getDate();
        final Date startDayOfWeek = getStartDayOfWeekForSelection();
        // ViewModelProvider only calls this factory when no SportsViewModel exists yet for this
        // fragment. After a configuration change, the kept instance is returned and the initial
        // student, date and week calls are not repeated.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                SportsViewModel viewModel = SportsViewModel.create(context);
                viewModel.setStudentId(studentId);
                viewModel.showExerciseDaily(today);
                viewModel.showWeeklyCalendar(startDayOfWeek);
                return (T) viewModel;
            }
        }).get(SportsViewModel.class);
    }

    /**
     * @return Returns the first day of the selected week
     */
    private Date getStartDayOfWeekForSelection() {
        final Calendar c = getCalendar();
        return getStartDayOfWeek(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.WEEK_OF_MONTH));
    }

    /**
     * Moves the calendar to the given week of the month, then to that week's locale-defined first
     * day, and clears the time. For example, week 3 of a month gives that week's first day at
     * 00:00:00.000.
     */
    private Date getStartDayOfWeek(int year, int month, int week) {
        Calendar startDayOfWeek = getCalendarForUtils();
        startDayOfWeek.set(Calendar.YEAR, year);
        startDayOfWeek.set(Calendar.MONTH, month);
        startDayOfWeek.set(Calendar.WEEK_OF_MONTH, week);
        startDayOfWeek.set(Calendar.DAY_OF_WEEK, startDayOfWeek.getFirstDayOfWeek());
        startDayOfWeek.set(Calendar.HOUR_OF_DAY, 0);
        startDayOfWeek.set(Calendar.MINUTE, 0);
        startDayOfWeek.set(Calendar.SECOND, 0);
        startDayOfWeek.set(Calendar.MILLISECOND, 0);
        return startDayOfWeek.getTime();
    }

    @Override
    public void onCreateRows(Bundle savedInstanceState) {
        // Each spec type assigned in setSportSpecs needs its binder registered here. The score and
        // duration binders report tooltip, click and chart callbacks back to this fragment.
        registerRowBinders(
                RowGroupSpecBinder.create(),
                ExerciseDailyScoreSpec.createBinder(this),
                EffectiveDurationSpec.createBinder(this, this),
                StepsSpec.createBinder(),
                CaloriesSpec.createBinder(),
                SyncDateSpec.createBinder()
        );

        /* Row - Score */
        final Row rowScore = new Row(KEY_SCORE);
        rowScore.setUseDefaultDecorator(true);
        addRow(rowScore);

        /* Row - Effective Exercise Duration */
        final Row rowExerciseDuration = new Row(KEY_EXERCISE_DURATION);
        rowExerciseDuration.setUseDefaultDecorator(true);
        // onRowClicked has no case for this key, so a row click does nothing. The duration screen
        // opens through onViewClick instead.
        rowExerciseDuration.setOnRowClickListener(this);
        addRow(rowExerciseDuration);

        /* Row - Steps and Calories */
        final RowGroup rowGroupStepsAndCalories = new RowGroup(GROUP_KEY_STEPS_CALORIES);
        // The group holds steps and calories as two cells across the two-column grid.
        rowGroupStepsAndCalories.set(RowGroupSpec.create());
        rowGroupStepsAndCalories.setSpanCount(DEFAULT_NAV_NUM_COLUMNS);
        final Row rowSteps = new Row(KEY_STEPS);
        rowSteps.setOnRowClickListener(this);
        rowGroupStepsAndCalories.addRow(rowSteps);
        final Row rowCalories = new Row(KEY_CALORIES);
        rowCalories.setOnRowClickListener(this);
        rowGroupStepsAndCalories.addRow(rowCalories);
        addRow(rowGroupStepsAndCalories);

        /* Row - Sync Date */
        addRow(new Row(KEY_SYNC_DATE));
    }

    @Override
    public void onBackgroundSeriesItemCreate(DecoView decoView, float maxValue) {
        final Context context = requireContext();
        // With a max of zero or less, the range runs from -1 to the max so its ends differ. The
        // ring starts at its max, so the white background shows as a full track behind the value
        // series.
        float fillFrom = maxValue > 0 ? 0.0f : -1.0f;
        decoView.addSeries(new SeriesItem.Builder(Color.WHITE)
                .setRange(fillFrom, maxValue, maxValue)
                .setInitialVisibility(false)
                .setLineWidth(DisplayMetricsUtils.dip2px(context, 14))
                .build());
    }

    @Override
    public void onSeriesItemCreate(DecoView decoView, float initialValue, float maxValue, CharSequence legend, int color) {
        final Context context = requireContext();
        // The passed value becomes the range end while drawing starts at 0. For a value of 0, the
        // range is -1 to 0, and setShowPointWhenEmpty(false) keeps the empty series from drawing a
        // dot.
        float fillFrom = initialValue > 0 ? 0.0f : -1.0f;
        decoView.addSeries(new SeriesItem.Builder(color)
                .setRange(fillFrom, initialValue, 0f)
                .setInitialVisibility(false)
                .setShowPointWhenEmpty(false)
                .setLineWidth(DisplayMetricsUtils.dip2px(context, 14))
                .setCapRounded(false)
                .build());
    }

    @Override
    public RecyclerView.LayoutManager onCreateLayoutManager() {
        final Context context = requireContext();

        final GridLayoutManager layoutManager =
                new EnhancedGridLayoutManager(context, DEFAULT_NAV_NUM_COLUMNS);
        // The base fragment's span-size lookup decides which rows take the full two columns and
        // which share them.
        layoutManager.setSpanSizeLookup(getSpanSizeLookup());
        return layoutManager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAppBar();
        initViews();
        // Subscriptions start last because their handlers touch the list view and rows prepared by
        // the calls before them.
        bindViewModel();
    }

    private void initAppBar() {
        final AppCompatActivity activity = (AppCompatActivity) requireActivity();
        AppBarCompat.setTitle(activity, getText(R.string.nav_sports_full));
        AppBarCompat.applyHomeAsUpIndicator(activity);
        // The bar-chart icon replaces the up arrow, and onOptionsItemSelected handles its home id
        // by opening the weekly screen.
        AppBarCompat.setHomeAsUpIndicator(activity, R.drawable.aba_ic_bar_chart);
    }

    private void initViews() {
        RecyclerView recyclerView = getListView();
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);
        //noinspection ConstantConditions
        recyclerView.getItemAnimator().setChangeDuration(0);

        setSpanCount(DEFAULT_NAV_NUM_COLUMNS);
        // The error button retries by pulling daily exercise data from the remote source again.
        setOnErrorButtonClickListener(v -> mViewModel.syncExerciseDailyFromRemote());
    }

    private void bindViewModel() {
        final Context context = requireContext();

        // Each stream is observed on the UI thread and disposed by AutoDispose according to this
        // fragment's lifecycle.
        mViewModel.getDate()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::selectDate);

        mViewModel.getStudent()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::showAvatar);

        mViewModel.getResult()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSportSpecs);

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

    private void showAvatar(Student student) {
        mAvatarUri = Uris.parseNoThrow(student.avatar);
        // Invalidating the menu triggers onPrepareOptionsMenu, which loads the new avatar into the
        // action view.
        requireActivity().invalidateOptionsMenu();
    }

    public void applyLoadingState(State state) {
        Fragments.applyLoadingStateFor(this, state, true);
    }

    /**
     * The summary field of SportsSpecs is not bound to any row here.
     */
    public void setSportSpecs(SportsSpecs data) {
        findRow(KEY_SCORE).set(data.score);
        findRow(KEY_EXERCISE_DURATION).set(data.duration);
        findRow(KEY_STEPS).set(data.steps);
        findRow(KEY_CALORIES).set(data.calories);
        findRow(KEY_SYNC_DATE).set(data.syncDate);

        // Make details visible after data is loaded and bound to views
        setDetailsVisible(true);
    }

    @Override
    public void onDateChanged(int year, int month, int day) {
        super.onDateChanged(year, month, day);
        // Details stay hidden and the list returns to the top until the new day's result arrives
        // and setSportSpecs makes them visible.
        setDetailsVisible(false);
        RecyclerViewHelper.scrollToPosition(getListView(), 0, true);
        mViewModel.showExerciseDaily(getDate());
    }

    @Override
    public void onWeekChanged(int year, int month, int weekOfMonth) {
        super.onWeekChanged(year, month, weekOfMonth);
        // The start of the week is computed from the new week's year, month and week of month, the
        // same way the initial week was.
        Date startDayOfWeek = getStartDayOfWeek(year, month, weekOfMonth);
        mViewModel.showWeeklyCalendar(startDayOfWeek);
    }

    @Override
    public void onRowClicked(Row row) {
        final Context context = requireContext();

        // The steps case wraps its intent in braces so the calories case can declare its own
        // intent in the shared switch scope. Score and duration keys fall to the default and do
        // nothing.
        switch (row.getKey().toString()) {
            case KEY_STEPS: {
                final Intent intent = new Intent(context, StepsActivity.class);
                intent.putExtra(StepsActivity.EXTRA_INITIAL_DATE, getDate());
                startActivity(intent);
            }
            break;

            case KEY_CALORIES:
                final Intent intent = new Intent(context, CaloriesActivity.class);
                intent.putExtra(CaloriesActivity.EXTRA_INITIAL_DATE, getDate());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onTooltipShow(View anchor, ExerciseDailyScoreSpec spec) {
        // Limit the tooltip to 4/5 of the space right of the anchor
        final int maxWidth = (int) ((((ViewGroup) anchor.getParent()).getWidth()
                - anchor.getX() - anchor.getWidth()) * 4f / 5f);
        final Context context = requireContext();
        new Tooltip.Builder(context)
                .anchor(anchor, 0, 0, true)
                .maxWidth(maxWidth)
                .arrow(true)
                .styleId(R.style.MDSWidget_Tooltip)
                .overlay(true)
                .closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME())
                .text(getString(R.string.exercise_score_tooltip))
                .create()
                .show(anchor, Tooltip.Gravity.TOP, true);
    }

    @Override
    public void onTooltipShow(View anchor, EffectiveDurationSpec spec) {
        // Limit the tooltip to 4/5 of the space right of the anchor
        final int maxWidth = (int) ((((ViewGroup) anchor.getParent()).getWidth()
                - anchor.getX() - anchor.getWidth()) * 4f / 5f);
        final Context context = requireContext();
        new Tooltip.Builder(context)
                .anchor(anchor, 0, 0, true)
                .maxWidth(maxWidth)
                .arrow(true)
                .styleId(R.style.MDSWidget_Tooltip)
                .overlay(true)
                .closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME())
                .text(getString(R.string.exercise_duration_effective_tooltip))
                .create()
                .show(anchor, Tooltip.Gravity.RIGHT, true);
    }

    @Override
    public void onViewClick(View view, EffectiveDurationSpec spec) {
        final Context context = requireContext();
        final Intent intent = new Intent(context, EffectiveDurationActivity.class);
        intent.putExtra(EffectiveDurationActivity.EXTRA_INITIAL_DATE, getDate());
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back from hidden re-runs the same refresh as onResume, because a
        // hidden-then-shown fragment does not get onResume.
        if (!hidden) {
            updateViews();
            refreshDataSource();
        }
    }

    private void updateViews() {
        findRow(KEY_SYNC_DATE).refresh();
    }

    private void refreshDataSource() {
        final Context context = requireContext();

        // Student profiles are synced on every refresh, which can update the avatar through
        // getStudent.
        mViewModel.syncStudentProfilesFromRemote();

        // Daily exercise data is pulled again only when the selected date is today. Past days are
        // left as already loaded.
        if (CalendarUtils.isThisDay(context, getTimeInMillis())) {
            mViewModel.syncExerciseDailyFromRemote();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment resumed while hidden skips the refresh, and onHiddenChanged runs it once the
        // fragment is shown.
        if (!isHidden()) {
            updateViews();
            refreshDataSource();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sports, menu);

        MenuItem actionAvatar = menu.findItem(R.id.action_avatar);
        View avatar = actionAvatar.getActionView();
        // A custom action view takes clicks itself, so its click is forwarded to
        // onOptionsItemSelected to reach the avatar case.
        avatar.setOnClickListener(v -> onOptionsItemSelected(actionAvatar));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        View avatar = menu.findItem(R.id.action_avatar).getActionView();
        // mAvatarUri is Uri.EMPTY until a student arrives, so the default avatar is used until
        // then.
        ImageUtils.load(
                (ImageView) avatar.findViewById(R.id.avatar),
                mAvatarUri,
                AVATAR_DEFAULT,
                AVATAR_DEFAULT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Context context = requireContext();
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent open = new Intent(context, SportsWeeklyActivity.class);
                // The weekly screen opens on the currently selected date.
                open.putExtra(SportsWeeklyActivity.EXTRA_INITIAL_DATE, getDate());
                startActivity(open);
                return true;

            case R.id.action_avatar:
                startActivity(new Intent(context, StudentProfilesActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * No chart setup happens here; the rings come from the two series callbacks above.
     */
    @Override
    public void onChartCreate(DecoView decoView) {

    }

}
