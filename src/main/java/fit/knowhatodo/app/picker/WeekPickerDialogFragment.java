/*
 * Shows a bottom sheet with three wheels for year, month and week of month, shows the chosen week
 * as a start–end date range, and on the positive button passes the selection to a listener found
 * on the parent fragment or the activity. A week requested before onCreate is held in mYear,
 * mMonth and mWeekOfMonth. onCreate builds the calendars and applies that week, or the saved one,
 * and onViewCreated binds the wheels to it. After that, year and month changes rebuild the week
 * adapter and then recompute the selected week, while week changes only recompute it. The
 * selection lives in mSelectedYear, mSelectedMonth and mSelectedWeekOfMonth, and the shown range
 * lives in mCurrentWeekStartDate and mCurrentWeekEndDate.
 */
package fit.knowhatodo.app.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import cn.belrimex.app4parents.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.Calendar;

import me.galrara.utils.calendar.CalendarUtils;

public class WeekPickerDialogFragment extends BottomSheetDialogFragment {
    /**
     * Bundle keys read in onCreate and written in onSaveInstanceState.
     */
    private static final String SAVED_YEAR = "mds:year";
    private static final String SAVED_MONTH = "mds:month";
    private static final String SAVED_WEEK = "mds:week";

    /**
     * Inclusive year bounds for the year wheel, which give 201 entries from 1900 to 2100.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private WheelVerticalView mYearPickerView;
    private WheelVerticalView mMonthPickerView;
    private WheelVerticalView mWeekOfMonthPickerView;
    private TextView mWeekText;

    private YearAdapter mYearAdapter;
    private MonthAdapter mMonthAdapter;
    private WeekOfMonthAdapter mWeekOfMonthAdapter;

    private OnWeekSetListener mOnWeekSetListener;

    private Calendar mMinDate;
    private Calendar mMaxDate;

    /**
     * Both calendars stay null until onCreate, and setWeekOfMonth checks the start calendar to
     * decide whether to apply a week or hold it for later.
     */
    private Calendar mCurrentWeekStartDate;
    private Calendar mCurrentWeekEndDate;

    /**
     * These stay 0 until onCreate fills them from today's date.
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedWeekOfMonth;

    public interface OnWeekSetListener {
        void onWeekSet(WeekPickerDialogFragment activity, int year, int month, int weekOfMonth);
    }

    /**
     * The tag marks a year wheel that is scrolling so the shared change listener leaves the week
     * adapter alone until scrolling ends; the adapter is rebuilt once here.
     */
    private OnWheelScrollListener mOnYearScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            wheel.setTag(Boolean.TRUE);
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            wheel.setTag(Boolean.FALSE);
            updateWeekOfMonthAdapter();
        }
    };

    /**
     * Same tagging as the year wheel, so the week wheel is rebuilt once per month scroll rather
     * than on every step.
     */
    private OnWheelScrollListener mOnMonthScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            wheel.setTag(Boolean.TRUE);
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            wheel.setTag(Boolean.FALSE);
            updateWeekOfMonthAdapter();
        }
    };

    /**
     * Shared by the year and month wheels. A change made without scrolling, such as a programmatic
     * one, rebuilds the week adapter before the date is recomputed, so the new week count is in
     * place when updateCurrentDate reads it.
     */
    private OnWheelChangedListener mOnMonthYearChangedListener = (wheel, oldValue, newValue) -> {
        if (!Boolean.TRUE.equals(wheel.getTag())) {
            updateWeekOfMonthAdapter();
        }
        updateCurrentDate();
    };

    /**
     * A week change cannot alter the year or month, so no adapter rebuild is needed here.
     */
    private OnWheelChangedListener mOnWeekOfMonthChangedListener = (wheel, oldValue, newValue) -> updateCurrentDate();

    /**
     * Only button1 reports the week; both buttons dismiss.
     */
    private View.OnClickListener mButtonClickListener = view -> {
        final int id = view.getId();
        if (id == android.R.id.button1) {
            callOnDateSetListener();
        }

        dismiss();
    };

    /**
     * The year the instance should be initialized to
     */
    private int mYear = -1;
    /**
     * Month the instance should be initialized to
     */
    private int mMonth = -1;
    /**
     * Week of month the instance should be initialized to
     */
    private int mWeekOfMonth = -1;

    public static WeekPickerDialogFragment newInstance() {
        return new WeekPickerDialogFragment();
    }

    public static WeekPickerDialogFragment newInstance(int year, int month, int weekOfMonth) {
        WeekPickerDialogFragment f = new WeekPickerDialogFragment();
        f.setWeekOfMonth(year, month, weekOfMonth);
        return f;
    }

    /**
     * The parent fragment wins over the activity; if neither implements the interface, the
     * listener stays null and confirming only dismisses.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        final Fragment parent = getParentFragment();
        final FragmentActivity activity = getActivity();

        if (parent instanceof OnWeekSetListener) {
            mOnWeekSetListener = (OnWeekSetListener) parent;
        } else if (activity instanceof OnWeekSetListener) {
            mOnWeekSetListener = (OnWeekSetListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = requireContext();

        // Both calendars start at today, so the selection defaults to the current week when no
        // week was requested.
        mCurrentWeekStartDate = CalendarUtils.getCalendar(context);
        mCurrentWeekEndDate = CalendarUtils.getCalendar(context);
        mSelectedYear = mCurrentWeekStartDate.get(Calendar.YEAR);
        mSelectedMonth = mCurrentWeekStartDate.get(Calendar.MONTH);
        mSelectedWeekOfMonth = mCurrentWeekStartDate.get(Calendar.WEEK_OF_MONTH);

        // Saved state wins over a requested week. A missing key falls back to the value just read
        // from today.
        if (savedInstanceState != null) {
            int year = savedInstanceState.getInt(SAVED_YEAR, getYear());
            int month = savedInstanceState.getInt(SAVED_MONTH, getMonth());
            int weekOfMonth = savedInstanceState.getInt(SAVED_WEEK, getWeekOfMonth());

            setWeekOfMonth(year, month, weekOfMonth);
        } else if (mYear != -1 && mMonth != -1 && mWeekOfMonth != -1) {
            setWeekOfMonth(mYear, mMonth, mWeekOfMonth);
        }

        // Only the year of each bound is used, by YearAdapter.setRange.
        mMinDate = CalendarUtils.getCalendar(context);
        mMinDate.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
        mMaxDate = CalendarUtils.getCalendar(context);
        mMaxDate.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31);

        mYearAdapter = new YearAdapter(context);
        mYearAdapter.setRange(mMinDate, mMaxDate);

        mMonthAdapter = new MonthAdapter(context);

        mWeekOfMonthAdapter = new WeekOfMonthAdapter(context);
        // Sizes the week wheel for the chosen month, not the current one.
        mWeekOfMonthAdapter.setYear(getYear());
        mWeekOfMonthAdapter.setMonth(getMonth());
    }

    /**
     * Before onCreate, it stores the arguments and returns. After that, it moves the start
     * calendar to the 1st of the month and caps the week at that month's real count. For example,
     * week 6 in a month that has 5 week rows becomes 5. Setting DAY_OF_WEEK to the locale's first
     * day of the week can put the start in the previous month: with Sunday first and the 1st on a
     * Wednesday, week 1 starts on the Sunday before. The end date is 6 days after the start.
     */
    private void setWeekOfMonth(int year, int month, int weekOfMonth) {
        // The calendars may not be initialized yet,
        // thus they may be null but we stored them for later use.
        if (mCurrentWeekStartDate == null) {
            mYear = year;
            mMonth = month;
            mWeekOfMonth = weekOfMonth;

            return;
        }

        mCurrentWeekStartDate.set(year, month, 1);
        mSelectedYear = year;
        mSelectedMonth = month;

        int maxWeekOfMonth = mCurrentWeekStartDate.getActualMaximum(Calendar.WEEK_OF_MONTH);
        mSelectedWeekOfMonth = Math.min(weekOfMonth, maxWeekOfMonth);
        mCurrentWeekStartDate.set(Calendar.WEEK_OF_MONTH, mSelectedWeekOfMonth);
        mCurrentWeekStartDate.set(Calendar.DAY_OF_WEEK, mCurrentWeekStartDate.getFirstDayOfWeek());

        mCurrentWeekEndDate.setTimeInMillis(mCurrentWeekStartDate.getTimeInMillis());
        mCurrentWeekEndDate.add(Calendar.DATE, 6);

        mWeekOfMonth = -1;
        mMonth = -1;
        mYear = -1;
    }

    /**
     * These return the clamped selection, which onSaveInstanceState saves and the listener
     * receives.
     */
    public int getYear() {
        return mSelectedYear;
    }

    public int getMonth() {
        return mSelectedMonth;
    }

    public int getWeekOfMonth() {
        return mSelectedWeekOfMonth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_week_picker, container, false);
    }

    /**
     * This relies on onCreate having built the calendars and adapters, because updateWeekText and
     * every setCurrentItem read them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWeekText = view.findViewById(android.R.id.summary);

        updateWeekText();

        mYearPickerView = view.findViewById(R.id.year);
        mYearPickerView.setViewAdapter(mYearAdapter);
        // The position is the year minus the adapter's first year, so 2024 maps to item 124.
        mYearPickerView.setCurrentItem(mYearAdapter.getPositionForYear(getYear()));
        mYearPickerView.setPassiveCoeff(0.8f);
        mYearPickerView.addScrollingListener(mOnYearScrollListener);
        mYearPickerView.addChangingListener(mOnMonthYearChangedListener);

        mMonthPickerView = view.findViewById(R.id.month);
        mMonthPickerView.setViewAdapter(mMonthAdapter);
        mMonthPickerView.setCurrentItem(mMonthAdapter.getPositionForMonth(getMonth()));
        mMonthPickerView.setPassiveCoeff(0.8f);
        mMonthPickerView.addScrollingListener(mOnMonthScrollListener);
        mMonthPickerView.addChangingListener(mOnMonthYearChangedListener);

        // The week wheel has no scroll listener because its value does not affect the other
        // wheels.
        mWeekOfMonthPickerView = view.findViewById(R.id.week_of_month);
        mWeekOfMonthPickerView.setViewAdapter(mWeekOfMonthAdapter);
        mWeekOfMonthPickerView.setCurrentItem(mWeekOfMonthAdapter.getPositionForWeekOfMonth(getWeekOfMonth()));
        mWeekOfMonthPickerView.setPassiveCoeff(0.8f);
        mWeekOfMonthPickerView.addChangingListener(mOnWeekOfMonthChangedListener);

        Button button = view.findViewById(android.R.id.button1);
        button.setOnClickListener(mButtonClickListener);
        button = view.findViewById(android.R.id.button2);
        button.setOnClickListener(mButtonClickListener);
    }

    /**
     * A new adapter is built from the current year and month wheel items and replaces
     * mWeekOfMonthAdapter, which updateCurrentDate then reads. The previous week item is kept but
     * capped at the new last item: item 5, week 6, in a month with 5 weeks becomes item 4.
     */
    private void updateWeekOfMonthAdapter() {
        Context context = requireContext();

        WeekOfMonthAdapter weekOfMonthAdapter = mWeekOfMonthAdapter = new WeekOfMonthAdapter(context);

        int weekOfMonthItem = mWeekOfMonthPickerView.getCurrentItem();

        int yearItem = mYearPickerView.getCurrentItem();
        int year = mYearAdapter.getYearForPosition(yearItem);
        weekOfMonthAdapter.setYear(year);

        int monthItem = mMonthPickerView.getCurrentItem();
        int month = mMonthAdapter.getMonthForPosition(monthItem);
        weekOfMonthAdapter.setMonth(month);

        int count = weekOfMonthAdapter.getItemsCount();

        mWeekOfMonthPickerView.setViewAdapter(weekOfMonthAdapter);
        mWeekOfMonthPickerView.setCurrentItem(Math.min(weekOfMonthItem, count - 1));
    }

    /**
     * The week is computed from the wheel items rather than the fields. During a scroll the week
     * adapter may still hold the previous month's count, and getWeekOfMonthForPosition caps the
     * position at that count.
     */
    private void updateCurrentDate() {
        int yearItem = mYearPickerView.getCurrentItem();
        int year = mYearAdapter.getYearForPosition(yearItem);

        int monthItem = mMonthPickerView.getCurrentItem();
        int month = mMonthAdapter.getMonthForPosition(monthItem);

        int weekOfMonthItem = mWeekOfMonthPickerView.getCurrentItem();
        int weekOfMonth = mWeekOfMonthAdapter.getWeekOfMonthForPosition(weekOfMonthItem);

        setWeekOfMonth(year, month, weekOfMonth);
        updateWeekText();
    }

    /**
     * The date_range_f string takes the formatted start and end dates as its two arguments.
     */
    private void updateWeekText() {
        Context context = requireContext();
        mWeekText.setText(context.getString(R.string.date_range_f,
                CalendarUtils.formatDate(context, mCurrentWeekStartDate.getTimeInMillis()),
                CalendarUtils.formatDate(context, mCurrentWeekEndDate.getTimeInMillis())));
    }

    private void callOnDateSetListener() {
        if (mOnWeekSetListener != null) {
            mOnWeekSetListener.onWeekSet(this, getYear(), getMonth(), getWeekOfMonth());
        }
    }

    /**
     * Nothing is saved before onCreate; on restore the missing keys then fall back to the current
     * getters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCurrentWeekStartDate != null) {
            outState.putInt(SAVED_YEAR, getYear());
            outState.putInt(SAVED_MONTH, getMonth());
            outState.putInt(SAVED_WEEK, getWeekOfMonth());
        }
    }

    /**
     * Maps wheel positions to consecutive years starting at mMinYear; the count stays 0 until
     * setRange is called.
     */
    private static class YearAdapter extends AbstractWheelTextAdapter {
        private int mMinYear;
        private int mCount;

        public YearAdapter(@NonNull Context context) {
            super(context, R.layout.spinnerwheel_item, com.lihang.R.id.content);
        }

        @NonNull
        @Override
        protected CharSequence getItemText(int viewIndex) {
            return String.valueOf(getYearForPosition(viewIndex));
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        /**
         * The count includes both ends, so 1900 and 2100 give 2100 - 1900 + 1 = 201. Listeners are
         * notified only when the range actually changes.
         */
        public void setRange(@NonNull Calendar min, @NonNull Calendar max) {
            final int minYear = min.get(Calendar.YEAR);
            final int count = max.get(Calendar.YEAR) - minYear + 1;

            if (mMinYear != minYear || mCount != count) {
                mMinYear = minYear;
                mCount = count;
                notifyDataChangedEvent();
            }
        }

        public int getYearForPosition(int position) {
            return mMinYear + position;
        }

        public int getPositionForYear(int year) {
            return year - mMinYear;
        }
    }

    /**
     * Positions and Calendar month constants line up here, and the labels count from 1.
     */
    private static class MonthAdapter extends AbstractWheelTextAdapter {
        /**
         * binarySearch in getPositionForMonth needs this array sorted ascending, and it is.
         */
        private static final int[] MONTHS = {
                Calendar.JANUARY,
                Calendar.FEBRUARY,
                Calendar.MARCH,
                Calendar.APRIL,
                Calendar.MAY,
                Calendar.JUNE,
                Calendar.JULY,
                Calendar.AUGUST,
                Calendar.SEPTEMBER,
                Calendar.OCTOBER,
                Calendar.NOVEMBER,
                Calendar.DECEMBER,
        };

        public MonthAdapter(@NonNull Context context) {
            super(context, R.layout.spinnerwheel_item, com.lihang.R.id.content);
        }

        @NonNull
        @Override
        protected CharSequence getItemText(int viewIndex) {
            // Calendar months start at 0, so January shows as 1.
            return String.valueOf(getMonthForPosition(viewIndex) + 1);
        }

        @Override
        public int getItemsCount() {
            return MONTHS.length;
        }

        public int getPositionForMonth(int month) {
            return Arrays.binarySearch(MONTHS, month);
        }

        public int getMonthForPosition(int position) {
            return MONTHS[position];
        }
    }

    /**
     * Holds a calendar fixed on day 1 of its month so the week count comes from getActualMaximum
     * for that month. Positions are 0-based and weeks are 1-based.
     */
    private static class WeekOfMonthAdapter extends AbstractWheelTextAdapter {
        private Calendar mCalendar;
        private int mCount;

        public WeekOfMonthAdapter(@NonNull Context context) {
            super(context, R.layout.spinnerwheel_item, com.lihang.R.id.content);
            // Starts on the current month, so the count matches today's month until setYear or
            // setMonth changes it.
            mCalendar = CalendarUtils.getCalendar(context);
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCount = mCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        }

        @NonNull
        @Override
        protected CharSequence getItemText(int viewIndex) {
            int weekOfMonth = getWeekOfMonthForPosition(viewIndex);
            return context.getString(R.string.week_of_month_f, weekOfMonth);
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        /**
         * The position is capped at the last item before adding 1, so position 5 with a count of 5
         * gives week 5.
         */
        public int getWeekOfMonthForPosition(int position) {
            return Math.min(position, mCount - 1) + 1;
        }

        public int getPositionForWeekOfMonth(int weekOfMonth) {
            return weekOfMonth - 1;
        }

        /**
         * Changing only the year still changes the count, because one month can have a different
         * number of week rows in another year. Because the day stays at 1, it never rolls into
         * another month.
         */
        public void setYear(int year) {
            if (mCalendar.get(Calendar.YEAR) != year) {
                mCalendar.set(Calendar.YEAR, year);
                mCount = mCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
                notifyDataChangedEvent();
            }
        }

        /**
         * The count is recomputed and listeners are notified only when the month really changes.
         */
        public void setMonth(int month) {
            if (mCalendar.get(Calendar.MONTH) != month) {
                mCalendar.set(Calendar.MONTH, month);
                mCount = mCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
                notifyDataChangedEvent();
            }
        }
    }
}
