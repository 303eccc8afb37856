/*
 * Shows a bottom sheet with year, month and day wheels, and reports the chosen date. The selected
 * date lives in one Calendar, mCurrentDate. newInstance fills it, onCreate restores it, and each
 * wheel change rewrites it from the three wheel positions. Years run from 1900 to 2100, and months
 * are the Calendar values 0 to 11, shown as 1 to 12. The day wheel's length follows the selected
 * year and month; while the year or month wheel is being scrolled, that update is put off until
 * the scroll ends. A chosen day past the month's end is cut to the month's last day. The confirm
 * button passes the stored date to a listener found in onAttach.
 */
package fit.knowhatodo.app.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.Calendar;

import me.galrara.utils.calendar.CalendarUtils;

public class SimpleDatePickerDialogFragment extends BottomSheetDialogFragment {

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_TITLE = "mds:title";
    private static final String SAVED_YEAR = "mds:year";
    private static final String SAVED_MONTH = "mds:month";
    private static final String SAVED_DAY_OF_MONTH = "mds:dayOfMonth";

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param dialog The dialog associated with this listener.
         * @param year The year that was set.
         * @param month The month that was set (0-11) for compatibility with {@link Calendar}.
         * @param monthDay The day of the month that was set.
         */
        void onDateSet(SimpleDatePickerDialogFragment dialog, int year, int month, int monthDay);
    }

    /**
     * Holds the date the wheels open on and the latest date picked; the month is 0-based, as in
     * Calendar.
     */
    private Calendar mCurrentDate;

    private CharSequence mTitle;

    private Calendar mMinDate;
    private Calendar mMaxDate;

    private YearAdapter mYearAdapter;
    private MonthAdapter mMonthAdapter;
    private MonthDayAdapter mMonthDayAdapter;

    private WheelVerticalView mYearPickerView;
    private WheelVerticalView mMonthPickerView;
    private WheelVerticalView mMonthDayPickerView;

    private TextView mTitleText;

    public SimpleDatePickerDialogFragment() {
        super();
        // Starts from Calendar.getInstance() so that newInstance can store a date before any
        // Context exists.
        mCurrentDate = Calendar.getInstance();
    }

    public static SimpleDatePickerDialogFragment newInstance() {
        return new SimpleDatePickerDialogFragment();
    }

    public static SimpleDatePickerDialogFragment newInstance(
            Calendar calendar) {
        // Only the year, month and day are taken from the given calendar.
        return newInstance(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static SimpleDatePickerDialogFragment newInstance(
            int year, int month, int monthDay) {
        SimpleDatePickerDialogFragment instance = new SimpleDatePickerDialogFragment();
        instance.setDate(year, month, monthDay);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();
        // A parent fragment that implements the callback wins over the activity; if neither
        // implements it, the confirm button only dismisses the sheet.
        if (parent instanceof OnDateSetListener) {
            mOnDateSetListener = (OnDateSetListener) parent;
        } else if (activity instanceof OnDateSetListener) {
            mOnDateSetListener = (OnDateSetListener) activity;
        }
    }

    private OnDateSetListener mOnDateSetListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = requireContext();
        // Moves the already stored instant into the calendar that CalendarUtils builds for this
        // context, so a date set by newInstance survives the swap.
        long backup = mCurrentDate.getTimeInMillis();
        mCurrentDate = CalendarUtils.getCalendar(context);
        mCurrentDate.setTimeInMillis(backup);

        // 恢复状态
        if (savedInstanceState != null) {
            // A missing key keeps the date already held.
            setTitle(savedInstanceState.getCharSequence(SAVED_TITLE));
            setDate(
                    savedInstanceState.getInt(SAVED_YEAR, getYear()),
                    savedInstanceState.getInt(SAVED_MONTH, getMonth()),
                    savedInstanceState.getInt(SAVED_DAY_OF_MONTH, getMonthDay())
            );
        }

        // 配置滚轮栏
        mMinDate = CalendarUtils.getCalendar(context);
        mMaxDate = CalendarUtils.getCalendar(context);
        // Only the YEAR of these two bounds is read, by YearAdapter.setRange, which gives 2100 -
        // 1900 + 1 = 201 years.
        mMinDate.set(DEFAULT_START_YEAR, 0, 1);
        mMaxDate.set(DEFAULT_END_YEAR, 11, 31);
        mYearAdapter = new YearAdapter(context);
        mYearAdapter.setRange(mMinDate, mMaxDate);
        mMonthAdapter = new MonthAdapter(context);
        // The month adapter needs no range; the day adapter's count is reset later through
        // updateDayOfMonthAdapter.
        mMonthDayAdapter = new MonthDayAdapter(context);
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        // Before onViewCreated the title is only stored; an empty or null title leaves the
        // layout's own text in place.
        if (mTitleText != null && !TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
        }
    }

    private void setDate(int year, int month, int monthDay) {
        // All three fields are set before any read, so Calendar resolves them together.
        mCurrentDate.set(Calendar.YEAR, year);
        mCurrentDate.set(Calendar.MONTH, month);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, monthDay);
    }

    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }
    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }
    public int getMonthDay() {
        return mCurrentDate.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_simple_date_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleText = view.findViewById(android.R.id.title);
        setTitle(mTitle);

        mYearPickerView = view.findViewById(me.galrara.webkit.R.id.year);
        mYearPickerView.setViewAdapter(mYearAdapter);
        // A year's position is the year minus 1900, so 2024 opens at item 124.
        mYearPickerView.setCurrentItem(mYearAdapter.getPositionForYear(getYear()));
        mYearPickerView.setPassiveCoeff(0.8f);
        mYearPickerView.addScrollingListener(mOnMonthYearScrollListener);
        // The year wheel's change listener may rebuild the day list. The month wheel below gets
        // only the listener that updates the date, so its day list is rebuilt when its scroll
        // finishes.
        mYearPickerView.addChangingListener(mOnMonthYearChangedListener);

        mMonthPickerView = view.findViewById(R.id.month);
        mMonthPickerView.setViewAdapter(mMonthAdapter);
        mMonthPickerView.setCurrentItem(mMonthAdapter.getPositionForMonth(getMonth()));
        mMonthPickerView.setPassiveCoeff(0.8f);
        mMonthPickerView.addScrollingListener(mOnMonthYearScrollListener);
        mMonthPickerView.addChangingListener(mOnMonthDayChangedListener);
        // The day list starts with the days of the shown year and month.
        updateDayOfMonthAdapter();

        // Bound after updateDayOfMonthAdapter, so the day count already fits the shown month when
        // the current item is set; day n sits at item n - 1.
        mMonthDayPickerView = view.findViewById(R.id.week_of_month);
        mMonthDayPickerView.setViewAdapter(mMonthDayAdapter);
        mMonthDayPickerView.setCurrentItem(mMonthDayAdapter.getPositionForDayOfMonth(getMonthDay()));
        mMonthDayPickerView.setPassiveCoeff(0.8f);
        mMonthDayPickerView.addChangingListener(mOnMonthDayChangedListener);

        Button button;
        button = view.findViewById(android.R.id.button1);
        button.setOnClickListener(mButtonClickListener);
        button = view.findViewById(android.R.id.button2);
        button.setOnClickListener(mButtonClickListener);
    }

    /**
     * The wheel's tag marks a scroll in progress: it is TRUE from start to finish, then FALSE,
     * after which the day list is rebuilt for the final year and month.
     */
    private OnWheelScrollListener mOnMonthYearScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            wheel.setTag(Boolean.TRUE);
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            wheel.setTag(Boolean.FALSE);
            updateDayOfMonthAdapter();
        }
    };

    private OnWheelChangedListener mOnMonthYearChangedListener = (wheel, oldValue, newValue) -> {
        // A year change outside a scroll (tag null or FALSE) rebuilds the day list at once; during
        // a scroll the rebuild waits for onScrollingFinished. The date is updated on every change.
        if (!Boolean.TRUE.equals(wheel.getTag())) {
            updateDayOfMonthAdapter();
        }
        updateCurrentDate();
    };

    private OnWheelChangedListener mOnMonthDayChangedListener = (wheel, oldValue, newValue) -> updateCurrentDate();

    private View.OnClickListener mButtonClickListener = view -> {
        // Only button1 reports the date; button2 closes the sheet without calling the listener.
        if (view.getId() == android.R.id.button1) {
            callOnDateSetListener();
        }

        dismiss();
    };

    /**
     * Pushes the shown year and month into the day adapter, which recounts its days and notifies
     * the wheel only when a value actually differs.
     */
    private void updateDayOfMonthAdapter() {
        int idx = mYearPickerView.getCurrentItem();
        int year = mYearAdapter.getYearForPosition(idx);
        mMonthDayAdapter.setYear(year);

        idx = mMonthPickerView.getCurrentItem();
        int month = mMonthAdapter.getMonthForPosition(idx);
        mMonthDayAdapter.setMonth(month);
    }

    private void updateCurrentDate() {
        int idx = mYearPickerView.getCurrentItem();
        int year = mYearAdapter.getYearForPosition(idx);
        idx = mMonthPickerView.getCurrentItem();
        int month = mMonthAdapter.getMonthForPosition(idx);
        idx = mMonthDayPickerView.getCurrentItem();
        int monthDay = mMonthDayAdapter.getMonthDayForPosition(idx);
        // Clamps a day past the month's end. For example, with day 31 showing and the month turned
        // to one that CalendarUtils reports as 30 days long, 30 is stored. getDaysOfMonth takes a
        // 1-based month, hence month + 1.
        monthDay = Math.min(monthDay,
                CalendarUtils.getDaysOfMonth(requireContext(), year, month + 1));
        setDate(year, month, monthDay);
    }

    private void callOnDateSetListener() {
        if (mOnDateSetListener != null) {
            // The month is reported 0-based, as the interface states.
            mOnDateSetListener.onDateSet(this, getYear(), getMonth(), getMonthDay());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(SAVED_TITLE, mTitle);
        // The three date fields are saved only together with a calendar to read them from.
        if (mCurrentDate != null) {
            outState.putInt(SAVED_YEAR, getYear());
            outState.putInt(SAVED_MONTH, getMonth());
            outState.putInt(SAVED_DAY_OF_MONTH, getMonthDay());
        }
    }

    /**
     * Maps positions to a contiguous run of years starting at mMinYear; until setRange runs, it
     * has zero items.
     */
    private static class YearAdapter extends AbstractWheelTextAdapter {
        private int mMinYear;
        private int mCount;

        public YearAdapter(Context context) {
            super(context, R.layout.spinnerwheel_item, R.id.content);
        }

        @Override
        protected CharSequence getItemText(int index) {
            int year = getYearForPosition(index);
            return String.valueOf(year);
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        public void setRange(Calendar min, Calendar max) {
            int minYear = min.get(Calendar.YEAR);
            int maxYear = max.get(Calendar.YEAR);
            int count = maxYear - minYear + 1;
            // Notifies the wheel only when the first year or the count actually changes.
            if (mMinYear != minYear || mCount != count) {
                mMinYear = minYear;
                mCount = count;
                notifyDataChangedEvent();
            }
        }

        public int getPositionForYear(int year) {
            return year - mMinYear;
        }

        public int getYearForPosition(int position) {
            return mMinYear + position;
        }
    }

    private static class MonthAdapter extends AbstractWheelTextAdapter {
        /**
         * Sorted 0 to 11, so a month's position and its value are the same number.
         */
        private static final int[] MONTHS = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
        };

        public MonthAdapter(Context context) {
            super(context, R.layout.spinnerwheel_item, R.id.content);
        }

        @Override
        protected CharSequence getItemText(int index) {
            int month = getMonthForPosition(index);
            // Calendar months are 0-based, display them 1-based
            return String.valueOf(month + 1);
        }

        @Override
        public int getItemsCount() {
            return MONTHS.length;
        }

        public int getPositionForMonth(int value) {
            // Returns the index, which equals the value for 0 to 11, and a negative number for any
            // other value.
            return Arrays.binarySearch(MONTHS, value);
        }

        public int getMonthForPosition(int position) {
            return MONTHS[position];
        }
    }

    /**
     * Counts the days of one year and month, held in mCalendar; a day's position is the day minus
     * one.
     */
    private static class MonthDayAdapter extends AbstractWheelTextAdapter {
        private Calendar mCalendar;
        private int mCount;

        public MonthDayAdapter(Context context) {
            super(context, R.layout.spinnerwheel_item, R.id.content);
            mCalendar = CalendarUtils.getCalendar(context);
            // Day 1 keeps later setYear and setMonth calls from rolling the calendar into another
            // month, as setting February on a calendar standing at the 31st would.
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCount = CalendarUtils.getDaysOfMonth(context, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH) + 1);
        }

        @Override
        protected CharSequence getItemText(int index) {
            int dayOfMonth = getMonthDayForPosition(index);
            return String.valueOf(dayOfMonth);
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        public void setYear(int year) {
            // The count is recomputed only when the year really changes, for example when moving
            // between years that differ in February's length.
            if (mCalendar.get(Calendar.YEAR) != year) {
                mCalendar.set(Calendar.YEAR, year);
                mCount = CalendarUtils.getDaysOfMonth(context, year,
                        mCalendar.get(Calendar.MONTH) + 1);
                notifyDataChangedEvent();
            }
        }

        public void setMonth(int month) {
            // The count is recomputed for the new month within the held year, and the wheel is
            // told to redraw only on a real change.
            if (mCalendar.get(Calendar.MONTH) != month) {
                mCalendar.set(Calendar.MONTH, month);
                mCount = CalendarUtils.getDaysOfMonth(context,
                        mCalendar.get(Calendar.YEAR), month + 1);
                notifyDataChangedEvent();
            }
        }

        public int getMonthDayForPosition(int position) {
            // Position 0 is day 1, so 31 items cover days 1 to 31.
            return position + 1;
        }

        public int getPositionForDayOfMonth(int dayOfMonth) {
            return dayOfMonth - 1;
        }
    }
}
