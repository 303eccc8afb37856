/* Stand-in for the CalendarView library's CalendarView (the library is not served): only what this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A week bar over a month view or, after an upward fling, a week view (a downward fling brings
 * the month back). One day is always selected, today at first; a sideways fling moves the
 * selection by a month or a week. Months are counted from 1.
 *
 * The view classes come from the layout attributes month_view, week_view and week_bar_view
 * (class names), else from setWeekBar, else the plain library views.
 */
public class CalendarView extends LinearLayout {
    private int mWeekStart = java.util.Calendar.SUNDAY;
    private Map<String, Calendar> mSchemes = Collections.emptyMap();
    private Calendar mSelected;
    private WeekBar mWeekBar;
    private final MonthView mMonthView;
    private final WeekView mWeekView;
    private final GestureDetector mGestureDetector;

    private OnCalendarSelectListener mSelectListener;
    private OnYearChangeListener mYearListener;
    private OnMonthChangeListener mMonthListener;
    private OnWeekChangeListener mWeekListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String monthView = MonthView.class.getName();
        String weekView = WeekView.class.getName();
        String weekBar = WeekBar.class.getName();
        // Only these three attributes are read, matched by bare name whatever their namespace; the
        // library also reads colours, heights, week start and more from the layout.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("month_view".equals(name)) {
                monthView = attrs.getAttributeValue(i);
            } else if ("week_view".equals(name)) {
                weekView = attrs.getAttributeValue(i);
            } else if ("week_bar_view".equals(name)) {
                weekBar = attrs.getAttributeValue(i);
            }
        }
        mWeekBar = create(weekBar);
        mMonthView = create(monthView);
        mWeekView = create(weekView);
        mMonthView.mCalendarView = this;
        mWeekView.mCalendarView = this;
        addView(mWeekBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mMonthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mWeekView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mWeekView.setVisibility(GONE);
        mWeekBar.onWeekStartChange(mWeekStart);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    boolean week = mWeekView.getVisibility() == VISIBLE;
                    move(week ? java.util.Calendar.WEEK_OF_YEAR : java.util.Calendar.MONTH, velocityX < 0 ? 1 : -1);
                } else {
                    mMonthView.setVisibility(velocityY < 0 ? GONE : VISIBLE);
                    mWeekView.setVisibility(velocityY < 0 ? VISIBLE : GONE);
                }
                return true;
            }
        });
        select(Calendar.of(java.util.Calendar.getInstance()), false, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T create(String className) {
        try {
            return (T) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + className, e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Scheme marks keyed by Calendar.toString(); null clears them. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes != null ? schemes : Collections.emptyMap();
        mMonthView.invalidate();
        mWeekView.invalidate();
    }

    Calendar schemeOf(Calendar day) {
        return mSchemes.get(day.toString());
    }

    public void setWeekStarWithSun() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    public void setWeekStarWithMon() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    public void setWeekStarWithSat() {
        setWeekStart(java.util.Calendar.SATURDAY);
    }

    private void setWeekStart(int weekStart) {
        mWeekStart = weekStart;
        mWeekBar.onWeekStartChange(weekStart);
        select(mSelected, false, false);
    }

    /** Replaces the week bar unless it is already of this class. */
    public void setWeekBar(Class<?> cls) {
        if (cls == mWeekBar.getClass()) {
            return;
        }
        WeekBar bar = create(cls.getName());
        removeView(mWeekBar);
        addView(bar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWeekBar = bar;
        bar.onWeekStartChange(mWeekStart);
        bar.onDateSelected(mSelected, mWeekStart, false);
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false, true);
    }

    /** Selects the day; there is no animation, so smoothScroll changes nothing. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        select(calendar, false, invokeListener);
    }

    public void scrollToCurrent() {
        select(Calendar.of(java.util.Calendar.getInstance()), false, true);
    }

    void onDayClick(Calendar day) {
        select(Calendar.of(day.toJava()), true, true);
    }

    private void move(int field, int amount) {
        java.util.Calendar c = mSelected.toJava();
        c.add(field, amount);
        select(Calendar.of(c), false, true);
    }

    /**
     * Shows the day's month and week with the day selected and, if asked, reports the selection
     * and any change of year, month or week.
     */
    private void select(Calendar day, boolean isClick, boolean invokeListener) {
        Calendar old = mSelected;
        mSelected = day;
        List<Calendar> week = weekOf(day);
        mMonthView.setup(monthOf(day), day);
        mWeekView.setup(week, day);
        mWeekBar.onDateSelected(day, mWeekStart, isClick);
        if (!invokeListener || old == null) {
            return;
        }
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(day, isClick);
        }
        if (mYearListener != null && old.getYear() != day.getYear()) {
            mYearListener.onYearChange(day.getYear());
        }
        if (mMonthListener != null && (old.getYear() != day.getYear() || old.getMonth() != day.getMonth())) {
            mMonthListener.onMonthChange(day.getYear(), day.getMonth());
        }
        if (mWeekListener != null && !weekOf(old).get(0).equals(week.get(0))) {
            mWeekListener.onWeekChange(week);
        }
    }

    /** The whole weeks that cover the day's month. */
    private List<Calendar> monthOf(Calendar day) {
        java.util.Calendar c = day.toJava();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        int lead = (c.get(java.util.Calendar.DAY_OF_WEEK) - mWeekStart + 7) % 7;
        int rows = (lead + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        return days(c, rows * 7, day.getMonth());
    }

    private List<Calendar> weekOf(Calendar day) {
        java.util.Calendar c = day.toJava();
        c.add(java.util.Calendar.DAY_OF_MONTH, -((c.get(java.util.Calendar.DAY_OF_WEEK) - mWeekStart + 7) % 7));
        return days(c, 7, day.getMonth());
    }

    private static List<Calendar> days(java.util.Calendar from, int count, int month) {
        List<Calendar> days = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Calendar day = Calendar.of(from);
            day.setCurrentMonth(day.getMonth() == month);
            days.add(day);
            from.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        mWeekListener = listener;
    }

    public interface OnCalendarSelectListener {
        /** Not called by this stand-in, which has no date range. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }
}
