package me.galrara.calendarview;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A date picker laid out as a month calendar, with an optional title naming the month of the
 * selected date above it. Months are zero-based, as in Calendar.MONTH.
 */
public class CalendarPicker extends LinearLayout implements CalendarView.OnDateChangeListener {

    private final TextView mMonthView;
    private final CalendarView mCalendarView;
    private final Calendar mDate = Calendar.getInstance();

    public CalendarPicker(Context context) {
        this(context, null);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mMonthView = new TextView(context);
        mMonthView.setGravity(Gravity.CENTER);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        mMonthView.setPadding(padding, padding, padding, padding);
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mCalendarView = new CalendarView(context);
        mCalendarView.setOnDateChangeListener(this);
        addView(mCalendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        updateMonthView();
    }

    /**
     * Selects the given date and scrolls the calendar to it.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDate.clear();
        mDate.set(year, monthOfYear, dayOfMonth);
        mCalendarView.setDate(mDate.getTimeInMillis(), false, true);
        // CalendarView keeps the date inside its min and max dates.
        mDate.setTimeInMillis(mCalendarView.getDate());
        updateMonthView();
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        mDate.clear();
        mDate.set(year, month, dayOfMonth);
        updateMonthView();
    }

    public int getYear() {
        return mDate.get(Calendar.YEAR);
    }

    public int getMonth() {
        return mDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return mDate.get(Calendar.DAY_OF_MONTH);
    }

    public void setMinDate(long minDate) {
        mCalendarView.setMinDate(minDate);
        mDate.setTimeInMillis(mCalendarView.getDate());
        updateMonthView();
    }

    public void setMaxDate(long maxDate) {
        mCalendarView.setMaxDate(maxDate);
        mDate.setTimeInMillis(mCalendarView.getDate());
        updateMonthView();
    }

    /**
     * Whether the month title is shown above the calendar; it is by default.
     */
    public void setWillMonthShown(boolean willShow) {
        mMonthView.setVisibility(willShow ? VISIBLE : GONE);
    }

    private void updateMonthView() {
        mMonthView.setText(DateUtils.formatDateTime(getContext(), mDate.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NO_MONTH_DAY));
    }
}
