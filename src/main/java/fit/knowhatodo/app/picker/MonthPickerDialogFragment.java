/*
 * Lets the user pick a year and month in a bottom sheet using two wheels, with years from 1900 to
 * 2100. mCurrentDate holds the choice. newInstance and restored state write it through setMonth,
 * any change on either wheel rebuilds it from both wheel positions, and onSaveInstanceState stores
 * the year and month. Button1 reports the choice to a parent fragment or activity implementing
 * OnMonthSetListener, and either button dismisses.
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

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import cn.belrimex.app4parents.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.Calendar;

import me.galrara.utils.calendar.CalendarUtils;

/**
 * Bottom sheet month picker with a year wheel and a month wheel.
 */
public class MonthPickerDialogFragment extends BottomSheetDialogFragment {
    /**
     * Only the years are used, giving 201 year entries.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private static final String SAVED_YEAR = "mds:year";
    private static final String SAVED_MONTH = "mds:month";

    private WheelVerticalView mYearPickerView;
    private WheelVerticalView mMonthPickerView;

    /**
     * Null when neither the parent fragment nor the activity implements OnMonthSetListener;
     * button1 then only dismisses.
     */
    private OnMonthSetListener mOnMonthSetListener;

    private YearAdapter mYearAdapter;
    private MonthAdapter mMonthAdapter;

    private Calendar mMinDate;
    private Calendar mMaxDate;

    /**
     * A default calendar, so newInstance can call setMonth before onCreate. onCreate then replaces
     * it with a CalendarUtils calendar at the same instant.
     */
    private Calendar mCurrentDate = Calendar.getInstance();

    public static MonthPickerDialogFragment newInstance() {
        return new MonthPickerDialogFragment();
    }

    @NonNull
    public static MonthPickerDialogFragment newInstance(int year, int month) {
        MonthPickerDialogFragment fragment = new MonthPickerDialogFragment();
        fragment.setMonth(year, month);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();
        // The parent fragment is checked before the activity.
        if (parent instanceof OnMonthSetListener) {
            mOnMonthSetListener = (OnMonthSetListener) parent;
        } else if (activity instanceof OnMonthSetListener) {
            mOnMonthSetListener = (OnMonthSetListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = requireContext();

        // Read before the swap so the month set by newInstance is kept.
        final long millis = mCurrentDate.getTimeInMillis();
        mCurrentDate = CalendarUtils.getCalendar(context);
        mCurrentDate.setTimeInMillis(millis);
        if (savedInstanceState != null) {
            // The restored year and month replace those from newInstance; a missing key keeps the
            // current value.
            setMonth(savedInstanceState.getInt(SAVED_YEAR, getYear()),
                    savedInstanceState.getInt(SAVED_MONTH, getMonth()));
        }

        // Setup year range
        mMinDate = CalendarUtils.getCalendar(context);
        mMaxDate = CalendarUtils.getCalendar(context);
        mMinDate.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
        mMaxDate.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31);

        mYearAdapter = new YearAdapter(context);
        mYearAdapter.setRange(mMinDate, mMaxDate);

        mMonthAdapter = new MonthAdapter(context);
    }

    /**
     * Day of month is set to 1 so a shorter month cannot roll over; time of day is left as it is.
     */
    private void setMonth(int year, int month) {
        mCurrentDate.set(Calendar.DAY_OF_MONTH, 1);
        mCurrentDate.set(Calendar.YEAR, year);
        mCurrentDate.set(Calendar.MONTH, month);
    }

    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_month_picker, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mYearPickerView = view.findViewById(me.galrara.webkit.R.id.year);
        mYearPickerView.setViewAdapter(mYearAdapter);
        // The year position is year - 1900, so 2024 is at position 124.
        mYearPickerView.setCurrentItem(mYearAdapter.getPositionForYear(getYear()));
        mYearPickerView.setPassiveCoeff(0.8F);
        mYearPickerView.addChangingListener(mOnMonthYearChangedListener);

        mMonthPickerView = view.findViewById(R.id.month);
        mMonthPickerView.setViewAdapter(mMonthAdapter);
        // Calendar month constants start at zero and MONTHS is in order, so a position equals its
        // month value; MARCH (2) is at position 2.
        mMonthPickerView.setCurrentItem(mMonthAdapter.getPositionForMonth(getMonth()));
        mMonthPickerView.setPassiveCoeff(0.8F);
        mMonthPickerView.addChangingListener(mOnMonthYearChangedListener);

        Button negative = view.findViewById(android.R.id.button1);
        negative.setOnClickListener(mButtonClickListener);
        Button positive = view.findViewById(android.R.id.button2);
        positive.setOnClickListener(mButtonClickListener);
    }

    /**
     * One listener serves both wheels. The month list is the same for every year, so only
     * mCurrentDate has to be rebuilt.
     */
    private OnWheelChangedListener mOnMonthYearChangedListener =
            (wheel, oldValue, newValue) -> updateCurrentDate();

    private void updateCurrentDate() {
        final int selectedYearPosition = mYearPickerView.getCurrentItem();
        final int selectedYear = mYearAdapter.getYearForPosition(selectedYearPosition);
        final int selectedDayPosition = mMonthPickerView.getCurrentItem();
        final int selectedMonth = mMonthAdapter.getMonthForPosition(selectedDayPosition);
        setMonth(selectedYear, selectedMonth);
    }

    private View.OnClickListener mButtonClickListener = view -> {
        final int viewId = view.getId();
        // Only button1 reports the month; either button dismisses.
        if (viewId == android.R.id.button1) {
            callOnDateSetListener();
        }
        dismiss();
    };

    private void callOnDateSetListener() {
        if (mOnMonthSetListener != null) {
            mOnMonthSetListener.onMonthSet(this, getYear(), getMonth());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCurrentDate != null) {
            outState.putInt(SAVED_YEAR, getYear());
            outState.putInt(SAVED_MONTH, getMonth());
        }
    }

    @FunctionalInterface
    public interface OnMonthSetListener {
        void onMonthSet(MonthPickerDialogFragment picker, int year, int month);
    }

    private static class MonthAdapter extends AbstractWheelTextAdapter {
        /**
         * Must stay in ascending order, because getPositionForMonth runs a binary search on it.
         */
        private static final int[] MONTHS = new int[]{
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
                Calendar.DECEMBER
        };

        public MonthAdapter(Context context) {
            super(context, R.layout.spinnerwheel_item, com.lihang.R.id.content);
        }

        public int getPositionForMonth(int month) {
            // A value outside JANUARY to DECEMBER gives a negative result.
            return Arrays.binarySearch(MONTHS, month);
        }

        public int getMonthForPosition(int index) {
            return MONTHS[index];
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Labels are one-based: JANUARY (0) shows as 1 and DECEMBER (11) as 12.
            final int month = getMonthForPosition(index) + 1;
            return String.valueOf(month);
        }

        @Override
        public int getItemsCount() {
            return MONTHS.length;
        }
    }

    /**
     * Maps positions to consecutive years from mMinYear; it is empty until setRange is called.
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
            // The count is inclusive: 2100 - 1900 + 1 gives 201.
            final int count = max.get(Calendar.YEAR) - minYear + 1;
            // The wheel is notified only when the range changes.
            if (mMinYear != minYear || mCount != count) {
                mMinYear = minYear;
                mCount = count;
                notifyDataChangedEvent();
            }
        }
    }
}
