/*
 * Hosts a subclass's detail content beneath a collapsing app bar that holds a toolbar and a
 * calendar view, and keeps the toolbar title, a back-to-today button and the week bar style in
 * step with that view. mCalendar is the selected date and changes only when the calendar view
 * reports a selection, which runs onApplyCalendarChanged and then onDateChanged if the day
 * actually differs. mCalendarForUtils is a scratch Calendar that the week listener, onWeekChanged
 * and selectDate overwrite, so its value means nothing between calls. Views are bound in
 * onViewCreated and cleared in onDestroyView. addSchemes and selectDate use the calendar view and
 * so need that view to exist. The year, month, week and date hooks are public for subclasses; here
 * they only log, and onWeekChanged also swaps the week bar.
 */
package fit.knowhatodo.app.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import cn.belrimex.app4parents.R;

import com.google.android.material.appbar.AppBarLayout;
import com.haibin.calendarview.AweWeekBar;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.CollapsingCalendarLayout;
import com.haibin.calendarview.SimpleCalendarView;
import com.haibin.calendarview.SimpleWeekBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;
import me.galrara.utils.ListUtils;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.view.ViewUtils;

import timber.log.Timber;

public abstract class DefaultCalendarStyledDetailsFragment
        extends AutoDisposeDetailsFragment
        implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Selected date; the title, the back-to-today button and onDateChanged are all derived from it
     * in onApplyCalendarChanged.
     */
    private Calendar mCalendar;
    /**
     * Scratch instance for conversions, kept separate so that intermediate values never touch the
     * selection.
     */
    private Calendar mCalendarForUtils;

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private Button mBackToTodayButton;

    private CollapsingCalendarLayout mCalendarLayout;
    private SimpleCalendarView mCalendarView;

    /**
     * Schemes accumulated by addSchemes, keyed by string. It stays null until a non-empty map
     * arrives, and in that case ensureViews passes null to setSchemeDate.
     */
    private Map<String, com.haibin.calendarview.Calendar> mCalendarSchemes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCalendar = CalendarUtils.getCalendar(requireContext());
        mCalendarForUtils = CalendarUtils.getCalendar(requireContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View detailContent = super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.calendar_style_layout_default, container, false);
        final FrameLayout contentContainer = rootView.findViewById(R.id.content_container);
        contentContainer.addView(detailContent);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ensureViews(view);
    }

    private void ensureViews(View rootView) {
        // Turning off clipping on the root and the app bar lets children draw outside their own
        // bounds and padding.
        if (rootView instanceof ViewGroup) {
            final ViewGroup details = (ViewGroup) rootView;
            details.setClipToPadding(false);
            details.setClipChildren(false);
        }

        mAppBarLayout = rootView.findViewById(R.id.appbar_layout);
        mAppBarLayout.addOnOffsetChangedListener(this);
        mAppBarLayout.setClipChildren(false);
        mAppBarLayout.setClipToPadding(false);

        mToolbar = rootView.findViewById(R.id.ab_toolbar);
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        final AppCompatActivity activity = (AppCompatActivity) requireActivity();
        AppBarCompat.setActionBar(activity, mToolbar);
        AppBarCompat.setTitle(activity, CalendarUtils.formatDate(activity, mCalendar.getTimeInMillis()));

        mCalendarLayout = rootView.findViewById(R.id.calendar_layout);

        mCalendarView = rootView.findViewById(R.id.calendar_view);
        mCalendarView.setSchemeDate(mCalendarSchemes);

        final int weekStart = mCalendar.getFirstDayOfWeek();
        // Only Sunday, Monday and Saturday are mapped; for any other first day of week the view
        // keeps its own default.
        if (weekStart == Calendar.SUNDAY) {
            mCalendarView.setWeekStarWithSun();
        } else if (weekStart == Calendar.MONDAY) {
            mCalendarView.setWeekStarWithMon();
        } else if (weekStart == Calendar.SATURDAY) {
            mCalendarView.setWeekStarWithSat();
        }

        // Calendar months start at 0 while the view's start at 1, hence +1 here and -1 in the
        // listeners below; for example, March is 2 in Calendar and 3 in the view.
        mCalendarView.scrollToCalendar(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DATE),
                false, false);
        mCalendarView.setOnYearChangeListener(this::onYearChanged);
        mCalendarView.setOnMonthChangeListener(
                (year, month) -> onMonthChanged(year, month - 1));
        mCalendarView.setOnWeekChangeListener(weeks -> {
            // An empty or null week list is ignored, since there is no first day to read.
            if (ListUtils.isEmpty(weeks)) {
                return;
            }

            final com.haibin.calendarview.Calendar firstDayOfWeek = weeks.get(0);
            // 以本周第一天计算其在当月的周数
            mCalendarForUtils.setTimeInMillis(firstDayOfWeek.getTimeInMillis());
            // Year and month are those of the week's first day, so a week that starts on March 30
            // is reported as March. WEEK_OF_MONTH follows the scratch Calendar's own
            // first-day-of-week setting.
            onWeekChanged(firstDayOfWeek.getYear(),
                    firstDayOfWeek.getMonth() - 1,
                    mCalendarForUtils.get(Calendar.WEEK_OF_MONTH));
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // The view's one-based month is turned back into Calendar's zero-based month
                // before the selection is applied.
                onApplyCalendarChanged(calendar.getYear(),
                        calendar.getMonth() - 1,
                        calendar.getDay());
            }
        });

        mBackToTodayButton = rootView.findViewById(R.id.back_to_today);
        // The button starts hidden; onApplyCalendarChanged shows it whenever the selected day is
        // not today, and a click hides it again before scrolling the view to the current date.
        mBackToTodayButton.setVisibility(View.GONE);
        mBackToTodayButton.setOnClickListener((v) -> {
            mBackToTodayButton.setVisibility(View.GONE);
            mCalendarView.scrollToCurrent();
        });

        final ScrimInsetsFrameLayout rootLayout = rootView.findViewById(R.id.root_view);
        // The original padding is captured once, so each insets callback starts from it rather
        // than adding to the previous result. With an original top of 8 and an inset of 24, the
        // top is 32 on every call, not 56 on the second.
        final Rect originalPadding = ViewUtils.getViewPadding(mAppBarLayout);
        final Rect appBarLayoutPadding = new Rect();

        rootLayout.setWillMeasureByDefault(true);
        rootLayout.setOnInsetsCallback((insets) -> {
            appBarLayoutPadding.set(originalPadding);
            appBarLayoutPadding.top += insets.top;

            ViewUtils.setViewPadding(mAppBarLayout, appBarLayoutPadding);
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float elevation = 0f;
        final int scrollRange = appBarLayout.getTotalScrollRange();
        // verticalOffset is 0 when the bar is expanded and -totalScrollRange when it is fully
        // collapsed. Elevation is applied only when fully collapsed: with a range of 200, an
        // offset of -200 elevates, while -150 leaves it at 0. A zero range never elevates.
        if (-verticalOffset >= scrollRange && scrollRange > 0) {
            final Resources res = appBarLayout.getContext().getResources();
            res.getDimensionPixelSize(R.dimen.elevation_default_top_app_bar);
            elevation = res.getDimensionPixelSize(R.dimen.action_bar_elevation);
        }
        ViewCompat.setElevation(appBarLayout, elevation);
        appBarLayout.invalidate();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Installs this fragment's toolbar as the action bar again each time it becomes visible,
        // because the activity's action bar may have been changed while it was hidden.
        if (!hidden) {
            AppBarCompat.setActionBar((AppCompatActivity) requireActivity(), mToolbar);
        }
    }

    public void onYearChanged(int year) {
        Timber.tag("CF").d("year changed: %d", year);
    }

    public void onMonthChanged(int year, int month) {
        Timber.tag("CF").d("month changed: %d %d", year, month);
    }

    public void onWeekChanged(int year, int month, int week) {
        Timber.tag("CF").d("week of month changed: %d %d %d", year, month, week);

        final Context context = requireContext();
        // These lines rebuild the Monday of the reported week from year, month and week-of-month;
        // the fields are resolved together when getTime runs. isThisWeek on that date picks the
        // week bar class.
        mCalendarForUtils.set(Calendar.YEAR, year);
        mCalendarForUtils.set(Calendar.MONTH, month);
        mCalendarForUtils.set(Calendar.WEEK_OF_MONTH, week);
        mCalendarForUtils.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (CalendarUtils.isThisWeek(context, mCalendarForUtils.getTime())) {
            mCalendarView.setWeekBar(AweWeekBar.class);
        } else {
            mCalendarView.setWeekBar(SimpleWeekBar.class);
        }
    }

    private void onApplyCalendarChanged(int year, int month, int day) {
        final AppCompatActivity activity = (AppCompatActivity) requireActivity();
        // The old values are read before the set calls so the final check compares against the
        // previous selection.
        final int oldYear = mCalendar.get(Calendar.YEAR);
        final int oldMonth = mCalendar.get(Calendar.MONTH);
        final int oldDay = mCalendar.get(Calendar.DATE);

        // Only the date fields change; the time of day already in mCalendar is kept.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DATE, day);

        final long millis = mCalendar.getTimeInMillis();
        AppBarCompat.setTitle(activity, CalendarUtils.formatDate(activity, millis));
        // The button is visible exactly when the new selection is not today according to
        // isThisDay.
        if (CalendarUtils.isThisDay(activity, millis)) {
            mBackToTodayButton.setVisibility(View.GONE);
        } else {
            mBackToTodayButton.setVisibility(View.VISIBLE);
        }

        // Selecting the same day again still refreshes the title and the button but skips
        // onDateChanged.
        if (year != oldYear || month != oldMonth || day != oldDay) {
            onDateChanged(year, month, day);
        }
    }

    public void onDateChanged(int year, int month, int day) {
        Timber.tag("CF").d("date changed: %d %d %d", year, month, day);
    }

    /**
     * Returns the live instance, so a caller's changes alter the selection without updating the
     * title or the button.
     */
    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Also live, and overwritten by the week listener, onWeekChanged and selectDate.
     */
    public Calendar getCalendarForUtils() {
        return mCalendarForUtils;
    }

    public Date getDate() {
        return mCalendar.getTime();
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    /**
     * Only scrolls the view. mCalendar changes only if the view then reports the day through
     * onCalendarSelect. Calling this after onDestroyView fails, because mCalendarView is null by
     * then.
     */
    public void selectDate(Date date) {
        mCalendarForUtils.setTime(date);
        mCalendarView.scrollToCalendar(mCalendarForUtils.get(Calendar.YEAR),
                mCalendarForUtils.get(Calendar.MONTH) + 1,
                mCalendarForUtils.get(Calendar.DATE));
    }

    public void addSchemes(Map<String, com.haibin.calendarview.Calendar> schemes) {
        // A null or empty map returns early and leaves the view untouched.
        if (schemes == null || schemes.isEmpty()) {
            return;
        }

        if (mCalendarSchemes == null) {
            mCalendarSchemes = new HashMap<>();
        }
        // Later keys replace earlier ones. The whole merged map is handed to the view again, so it
        // must exist whenever a non-empty map is passed.
        mCalendarSchemes.putAll(schemes);

        mCalendarView.setSchemeDate(mCalendarSchemes);
        mCalendarView.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the references to the destroyed views; the Calendars stay, so the selection
        // survives until the view is recreated.
        mAppBarLayout = null;
        mToolbar = null;
        mBackToTodayButton = null;
        mCalendarLayout = null;
        mCalendarView = null;
    }
}
