/*
 * Lets the user pick a date in a bottom sheet using two wheels: one for the years 1900 to 2100 and
 * one listing every day of the selected year. The chosen date lives in mCurrentDate. newInstance
 * and restored state write into it, each wheel change rebuilds it from both wheel positions, and
 * onSaveInstanceState stores it as year, month and day of month. Changing the year resizes the day
 * wheel to that year's day count, but this waits while the year wheel is still scrolling. Button1
 * reports the date to a parent fragment or activity implementing OnDateSetListener, and either
 * button dismisses.
 */
package fit.knowhatodo.app.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import cn.belrimex.app4parents.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;

import me.galrara.utils.calendar.CalendarUtils;

/**
 * Bottom sheet date picker with a year wheel and a day-of-year wheel.
 */
public class DatePickerDialogFragment extends BottomSheetDialogFragment {
    /**
     * Only the year of these bounds is used, to size the year wheel: 2100 - 1900 + 1 gives 201
     * entries.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private static final String SAVED_YEAR = "mds:year";
    private static final String SAVED_MONTH = "mds:month";
    private static final String SAVED_DAY_OF_MONTH = "mds:dayOfMonth";

    private WheelVerticalView mYearPickerView;
    private WheelVerticalView mDayPickerView;

    /**
     * Null when neither the parent fragment nor the activity implements the interface; button1
     * then only dismisses.
     */
    private OnDateSetListener mOnDateSetListener;

    private YearAdapter mYearAdapter;
    private DayAdapter mDayAdapter;

    private Calendar mMinDate;
    private Calendar mMaxDate;

    /**
     * Starts as a default Calendar so newInstance can set a date before onCreate. onCreate then
     * swaps it for a CalendarUtils calendar at the same instant.
     */
    private Calendar mCurrentDate = Calendar.getInstance();

    public static DatePickerDialogFragment newInstance() {
        return new DatePickerDialogFragment();
    }

    @NonNull
    public static DatePickerDialogFragment newInstance(Calendar date) {
        // Only the year, month and day of month are copied; the time of day stays that of the
        // fragment's own calendar.
        return newInstance(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
    }

    @NonNull
    public static DatePickerDialogFragment newInstance(int year, int month, int dayOfMonth) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setDate(year, month, dayOfMonth);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();
        // The parent fragment is checked before the activity, so a picker shown from a child
        // fragment manager reports to that fragment.
        if (parent instanceof OnDateSetListener) {
            mOnDateSetListener = (OnDateSetListener) parent;
        } else if (activity instanceof OnDateSetListener) {
            mOnDateSetListener = (OnDateSetListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = requireContext();

        // The millis are read before the swap so a date set by newInstance survives it.
        final long millis = mCurrentDate.getTimeInMillis();
        mCurrentDate = CalendarUtils.getCalendar(context);
        mCurrentDate.setTimeInMillis(millis);
        // Restored values override the newInstance date. If a key is missing, each getInt falls
        // back to the current field.
        if (savedInstanceState != null) {
            setDate(savedInstanceState.getInt(SAVED_YEAR, getYear()),
                    savedInstanceState.getInt(SAVED_MONTH, getMonth()),
                    savedInstanceState.getInt(SAVED_DAY_OF_MONTH, getDayOfMonth()));
        }

        // Setup year range
        mMinDate = CalendarUtils.getCalendar(context);
        mMaxDate = CalendarUtils.getCalendar(context);
        mMinDate.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
        mMaxDate.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31);

        mYearAdapter = new YearAdapter(context);
        mYearAdapter.setRange(mMinDate, mMaxDate);

        mDayAdapter = new DayAdapter(context);
        // The day adapter is set to the shown year here. Otherwise its item count and labels would
        // follow the adapter's own initial year, and the position used in onViewCreated would not
        // match.
        mDayAdapter.setYear(getYear());
    }

    /**
     * The fields are set one at a time and resolved together on the next get; the time of day is
     * left as it is.
     */
    private void setDate(int year, int month, int dayOfMonth) {
        mCurrentDate.set(Calendar.YEAR, year);
        mCurrentDate.set(Calendar.MONTH, month);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return mCurrentDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of year, where January 1 is 1. The day wheel position is this value minus one.
     */
    public int getDay() {
        return mCurrentDate.get(Calendar.DAY_OF_YEAR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_date_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mYearPickerView = view.findViewById(me.galrara.webkit.R.id.year);
        mYearPickerView.setViewAdapter(mYearAdapter);
        // The year position is year - 1900, so 2024 sits at position 124.
        mYearPickerView.setCurrentItem(mYearAdapter.getPositionForYear(getYear()));
        mYearPickerView.setPassiveCoeff(0.8F);
        mYearPickerView.addScrollingListener(mOnYearScrollListener);
        mYearPickerView.addChangingListener(mOnYearChangedListener);

        mDayPickerView = view.findViewById(R.id.date);
        mDayPickerView.setViewAdapter(mDayAdapter);
        mDayPickerView.setCurrentItem(mDayAdapter.getPositionForDay(getDay()));
        mDayPickerView.setPassiveCoeff(0.8F);
        mDayPickerView.addChangingListener(mOnDayChangedListener);

        Button negative = view.findViewById(android.R.id.button1);
        negative.setOnClickListener(mButtonClickListener);
        Button positive = view.findViewById(android.R.id.button2);
        positive.setOnClickListener(mButtonClickListener);
    }

    /**
     * While the year wheel scrolls, its tag is TRUE, which makes mOnYearChangedListener skip
     * resizing the day wheel. The resize then happens once, when scrolling ends.
     */
    private OnWheelScrollListener mOnYearScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            wheel.setTag(true);
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            wheel.setTag(false);
            updateDayAdapter(wheel.getCurrentItem());
            updateCurrentDate();
        }
    };

    private OnWheelChangedListener mOnYearChangedListener =
            (wheel, oldValue, newValue) -> {
                // A null or false tag, as for a change made without scrolling, resizes the day
                // wheel at once.
                if (!Boolean.TRUE.equals(wheel.getTag())) {
                    updateDayAdapter(newValue);
                }
                // Runs on every year change, so mCurrentDate follows the wheel even during a
                // scroll.
                updateCurrentDate();
            };

    private OnWheelChangedListener mOnDayChangedListener =
            (wheel, oldValue, newValue) -> updateCurrentDate();

    private void updateDayAdapter(int selectedYearPosition) {
        final int year = mYearAdapter.getYearForPosition(selectedYearPosition);
        // setYear does nothing when the year is unchanged.
        mDayAdapter.setYear(year);
    }

    private void updateCurrentDate() {
        final int selectedYearPosition = mYearPickerView.getCurrentItem();
        final int selectedYear = mYearAdapter.getYearForPosition(selectedYearPosition);
        final int selectedDayPosition = mDayPickerView.getCurrentItem();
        // Month and day are read from the day adapter's calendar, which holds the last year given
        // to setYear. For example, position 59 is February 29 in a leap year and March 1
        // otherwise.
        final int selectedMonth = mDayAdapter.getMonthForPosition(selectedDayPosition);
        final int selectedDayOfMonth = mDayAdapter.getDayOfMonthForPosition(selectedDayPosition);
        setDate(selectedYear, selectedMonth, selectedDayOfMonth);
    }

    private View.OnClickListener mButtonClickListener = view -> {
        final int viewId = view.getId();
        // Only button1 reports the date, but any click dismisses.
        if (viewId == android.R.id.button1) {
            callOnDateSetListener();
        }
        dismiss();
    };

    private void callOnDateSetListener() {
        if (mOnDateSetListener != null) {
            mOnDateSetListener.onDateSet(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCurrentDate != null) {
            outState.putInt(SAVED_YEAR, getYear());
            outState.putInt(SAVED_MONTH, getMonth());
            outState.putInt(SAVED_DAY_OF_MONTH, getDayOfMonth());
        }
    }

    @FunctionalInterface
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialogFragment picker, int year, int month, int dayOfMonth);
    }

    /**
     * Lists every day of one year as wheel text, with position 0 as January 1. One calendar is
     * shared by the text and lookup methods: each sets DAY_OF_YEAR on it and reads the result
     * back, and only setYear changes its YEAR.
     */
    private static class DayAdapter extends AbstractWheelTextAdapter {
        private Calendar mCalendar;
        private int mCount;

        public DayAdapter(Context context) {
            super(context, R.layout.spinnerwheel_item, com.lihang.R.id.content);

            mCalendar = CalendarUtils.getCalendar(context);
            int year = mCalendar.get(Calendar.YEAR);
            // Until setYear is called, the count is that of the calendar's initial year.
            mCount = CalendarUtils.getDaysOfYear(context, year);
        }

        public int getPositionForDay(int day) {
            return day - 1;
        }

        public int getDayForPosition(int position) {
            return position + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            final int day = getDayForPosition(index);
            // Leaves the year as setYear last set it, so the label belongs to that year.
            mCalendar.set(Calendar.DAY_OF_YEAR, day);
            final long millis = mCalendar.getTimeInMillis();
            return CalendarUtils.formatDateNoYear(context, millis, true, true);
        }

        public int getDayOfMonthForPosition(int index) {
            final int day = getDayForPosition(index);
            mCalendar.set(Calendar.DAY_OF_YEAR, day);
            return mCalendar.get(Calendar.DAY_OF_MONTH);
        }

        public int getMonthForPosition(int index) {
            final int day = getDayForPosition(index);
            mCalendar.set(Calendar.DAY_OF_YEAR, day);
            return mCalendar.get(Calendar.MONTH);
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        public void setYear(int year) {
            // Only a different year recounts the days and notifies the wheel to redraw.
            if (mCalendar.get(Calendar.YEAR) != year) {
                mCalendar.set(Calendar.YEAR, year);
                mCount = CalendarUtils.getDaysOfYear(context, year);
                notifyDataChangedEvent();
            }
        }
    }

    /**
     * Maps positions to consecutive years starting at mMinYear; it has no items until setRange is
     * called.
     */
    private static class YearAdapter extends AbstractWheelTextAdapter {
        private int mCount;
        private int mMinYear;

        public YearAdapter(Context context) {
            super(context, R.layout.spinnerwheel_item, com.lihang.R.id.content);
        }

        public int getPositionForYear(int year) {
            return year - mMinYear;
        }

        public int getYearForPosition(int index) {
            return mMinYear + index;
        }

        @Override
        protected CharSequence getItemText(int index) {
            final int year = getYearForPosition(index);
            return String.valueOf(year);
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        public void setRange(Calendar min, Calendar max) {
            final int minYear = min.get(Calendar.YEAR);
            // The range is inclusive, so 1900 to 2100 gives 201 items.
            final int count = max.get(Calendar.YEAR) - minYear + 1;
            // The wheel is notified only when the range actually changes.
            if (mMinYear != minYear || mCount != count) {
                mMinYear = minYear;
                mCount = count;
                notifyDataChangedEvent();
            }
        }
    }
}
