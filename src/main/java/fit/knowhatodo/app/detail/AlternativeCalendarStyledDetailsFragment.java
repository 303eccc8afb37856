/*
 * Wraps a subclass's content view in a layout with an app bar, a toolbar and a calendar view, and
 * reports calendar navigation through overridable hooks. The selected date lives in mCalendar; the
 * calendar view counts months from 1, and its months are converted to java.util.Calendar's 0-based
 * months before they reach onMonthChanged, onWeekChanged and onDateChanged. A second Calendar
 * serves as scratch space for week and date arithmetic. App bar elevation follows the scroll
 * offset and its top padding follows window insets. Scheme markers added through addSchemes build
 * up in one map that is handed to the calendar view in full.
 */
package fit.knowhatodo.app.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Subclasses supply content through the parent's onCreateView and react to navigation by
 * overriding the public hooks.
 */
public abstract class AlternativeCalendarStyledDetailsFragment extends AutoDisposeDetailsFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Selected date; it changes only in onApplyCalendarChanged and is read by getCalendar, getDate
     * and getTimeInMillis.
     */
    private Calendar mCalendar;

    /**
     * Scratch calendar shared by the week listener, onWeekChanged and selectDate; its fields are
     * overwritten on each use.
     */
    private Calendar mCalendarForUtils;

    private SimpleCalendarView mCalendarView;

    private CollapsingCalendarLayout mCalendarLayout;

    /**
     * Stays null until addSchemes gets a non-empty map; later entries replace earlier ones with
     * the same key.
     */
    private Map<String, com.haibin.calendarview.Calendar> mCalendarSchemes;

    private AppBarLayout mAppBarLayout;

    private Toolbar mToolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalendar = CalendarUtils.getCalendar(requireContext());
        // A separate instance, so scratch arithmetic never disturbs the selected date.
        mCalendarForUtils = CalendarUtils.getCalendar(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent's view becomes a child of the content container, and the calendar layout
        // becomes the fragment's root.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.calendar_style_layout_alternative, container, false);

        FrameLayout contentContainer = contentView.findViewById(R.id.content_container);
        contentContainer.addView(view);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureViews(view);
    }

    private void ensureViews(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.setClipToPadding(false);
            viewGroup.setClipChildren(false);
        }

        mAppBarLayout = view.findViewById(R.id.appbar_layout);
        mAppBarLayout.addOnOffsetChangedListener(this);
        mAppBarLayout.setClipChildren(false);
        mAppBarLayout.setClipToPadding(false);

        mToolbar = view.findViewById(R.id.ab_toolbar);
        // Set again in onHiddenChanged when this fragment is shown after being hidden.
        AppBarCompat.setActionBar((AppCompatActivity) requireActivity(), mToolbar);

        mCalendarLayout = view.findViewById(R.id.calendar_layout);
        mCalendarView = view.findViewById(R.id.calendar_view);
        // Applies the current scheme map, which is null if addSchemes has not stored any.
        mCalendarView.setSchemeDate(mCalendarSchemes);

        // Maps the calendar's first weekday onto the view; any other first day leaves the view's
        // default.
        int firstDayOfWeek = mCalendar.getFirstDayOfWeek();
        if (firstDayOfWeek == Calendar.SUNDAY) {
            mCalendarView.setWeekStarWithSun();
        } else if (firstDayOfWeek == Calendar.MONDAY) {
            mCalendarView.setWeekStarWithMon();
        } else if (firstDayOfWeek == Calendar.SATURDAY) {
            mCalendarView.setWeekStarWithSat();
        }

        // Opens the view on the stored date, adding 1 so MONTH 0 (January) becomes the view's
        // month 1.
        mCalendarView.scrollToCalendar(
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DAY_OF_MONTH),
                false, false
        );

        // The calendar view counts months from 1, java.util.Calendar from 0
        mCalendarView.setOnYearChangeListener(this::onYearChanged);
        // E.g. the view's month 3 reaches onMonthChanged as 2, which is Calendar.MARCH.
        mCalendarView.setOnMonthChangeListener((year, month) -> onMonthChanged(year, month - 1));
        // Takes the first day of the reported week to find its week of month in the scratch
        // calendar; a null or empty list is ignored.
        mCalendarView.setOnWeekChangeListener(weekCalendars -> {
            if (ListUtils.isEmpty(weekCalendars)) {
                return;
            }

            com.haibin.calendarview.Calendar calendar = weekCalendars.get(0);
            mCalendarForUtils.setTimeInMillis(calendar.getTimeInMillis());
            onWeekChanged(calendar.getYear(), calendar.getMonth() - 1, mCalendarForUtils.get(Calendar.WEEK_OF_MONTH));
        });

        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Every selection, clicked or not, updates mCalendar, but onDateChanged fires only
                // when the day differs.
                onApplyCalendarChanged(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }
        });

        // Padding is captured once, so each callback adds the inset to the original top padding
        // rather than stacking; e.g. top 8 with an inset of 24 gives 32 every time.
        final Rect paddings = ViewUtils.getViewPadding(mAppBarLayout);
        final Rect insets = new Rect();
        ScrimInsetsFrameLayout rootView = view.findViewById(R.id.root_view);
        rootView.setWillMeasureByDefault(true);
        rootView.setOnInsetsCallback(value -> {
            insets.set(paddings);
            insets.top = paddings.top + value.top;
            ViewUtils.setViewPadding(mAppBarLayout, insets);
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        // Elevation rises only when the bar is fully collapsed: with a range of 200, offset -200
        // gives the docked elevation, -150 gives 0, and a range of 0 never elevates.
        int totalRange = layout.getTotalScrollRange();
        float currentScroll = -verticalOffset;
        float elevation = 0;
        if (currentScroll >= totalRange && totalRange > 0) {
            Resources res = layout.getContext().getResources();
            res.getDimensionPixelSize(R.dimen.elevation_default_top_app_bar);
            float dockElevation = res.getDimensionPixelSize(R.dimen.action_bar_elevation);
            elevation = dockElevation;
        }

        ViewCompat.setElevation(layout, elevation);
        layout.invalidate();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again makes its toolbar the activity's action bar once more.
            AppBarCompat.setActionBar((AppCompatActivity) requireActivity(), mToolbar);
        }
    }

    public void onYearChanged(int year) {
        // Default hooks below only log; subclasses override them.
        Timber.tag("CF").d("year changed: %d", year);
    }

    public void onMonthChanged(int year, int month) {
        Timber.tag("CF").d("month changed: %d %d", year, month);
    }

    /**
     * Builds the Monday of the given week (month 0-based) in the scratch calendar and picks one
     * week bar class when it falls in this week and another class otherwise.
     */
    public void onWeekChanged(int year, int month, int weekOfMonth) {
        Timber.tag("CF").d("week of month changed: %d %d %d", year, month, weekOfMonth);

        Context context = requireContext();
        mCalendarForUtils.set(Calendar.YEAR, year);
        mCalendarForUtils.set(Calendar.MONTH, month);
        mCalendarForUtils.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
        mCalendarForUtils.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (CalendarUtils.isThisWeek(context, mCalendarForUtils.getTime())) {
            mCalendarView.setWeekBar(AweWeekBar.class);
        } else {
            mCalendarView.setWeekBar(SimpleWeekBar.class);
        }
    }

    private void onApplyCalendarChanged(int year, int month, int dayOfMonth) {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        // Old values are read before overwriting, so the comparison below sees the previous date.
        int prevYear = mCalendar.get(Calendar.YEAR);
        int prevMonth = mCalendar.get(Calendar.MONTH);
        int prevDayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);

        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (year != prevYear || month != prevMonth || dayOfMonth != prevDayOfMonth) {
            onDateChanged(year, month, dayOfMonth);
        }
    }

    public void onDateChanged(int year, int month, int dayOfMonth) {
        Timber.tag("CF").d("date changed: %d %d %d", year, month, dayOfMonth);
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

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
     * Only the view and the scratch calendar are touched here; the month is shifted to the view's
     * 1-based count.
     */
    public void selectDate(Date date) {
        mCalendarForUtils.setTime(date);
        mCalendarView.scrollToCalendar(
                mCalendarForUtils.get(Calendar.YEAR),
                mCalendarForUtils.get(Calendar.MONTH) + 1,
                mCalendarForUtils.get(Calendar.DAY_OF_MONTH)
        );
    }

    /**
     * Null or empty input does nothing; otherwise the whole map is sent to the view again and
     * redrawn.
     */
    public void addSchemes(Map<String, com.haibin.calendarview.Calendar> schemes) {
        if (schemes == null || schemes.isEmpty()) {
            return;
        }

        if (mCalendarSchemes == null) {
            mCalendarSchemes = new HashMap<>();
        }

        mCalendarSchemes.putAll(schemes);
        mCalendarView.setSchemeDate(mCalendarSchemes);
        mCalendarView.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released with the view hierarchy, while mCalendar and the scheme map remain
        // and are reapplied in ensureViews.
        mAppBarLayout = null;
        mToolbar = null;
        mCalendarLayout = null;
        mCalendarView = null;
    }
}
