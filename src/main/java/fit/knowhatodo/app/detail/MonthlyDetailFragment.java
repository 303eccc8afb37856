/*
 * Wraps a subclass's detail content in a month-navigation frame whose header shows the selected
 * month, with previous and next buttons that move it by one month and a button that opens a
 * year-and-month picker dialog. A single Calendar holds the selection and is seeded in onCreate
 * from ARG_INITIAL_DATE when that argument is present. Every change goes through
 * notifyMonthChanged into the public onMonthChange, which subclasses may override and which
 * rewrites the header. The day and time of day stay in the Calendar, so getYearMonth returns a
 * full date, not only a year and month.
 */
package fit.knowhatodo.app.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.belrimex.app4parents.R;

import fit.knowhatodo.app.picker.MonthPickerDialogFragment;

import java.util.Calendar;
import java.util.Date;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.utils.calendar.CalendarUtils;

public abstract class MonthlyDetailFragment extends AutoDisposeDetailsFragment
        implements View.OnClickListener, MonthPickerDialogFragment.OnMonthSetListener {

    /**
     * The value stored under this key must be a java.util.Date, because getInitialDateFromArgs
     * casts it.
     */
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Tag used to find an already shown picker so a second one is not stacked on top.
     */
    private static final String FRAGMENT_TAG_MONTH_PICKER = "mds.month_picker";

    private Calendar mCalendar;
    /**
     * Null until onViewCreated; onMonthChange checks for that.
     */
    private TextView mDateText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCalendar = CalendarUtils.getCalendar(requireContext());

        final Date dateFromArgs = getInitialDateFromArgs();
        // Without the argument, the Calendar keeps whatever time CalendarUtils.getCalendar gave
        // it.
        if (dateFromArgs != null) {
            mCalendar.setTime(dateFromArgs);
        }
    }

    @Nullable
    protected Date getInitialDateFromArgs() {
        final Bundle args = getArguments();
        return args != null ? (Date) args.getSerializable(ARG_INITIAL_DATE) : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The subclass content is built by the superclass and then placed inside
        // content_container, so the returned view is the monthly frame.
        final View detailContent = super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_monthly_detail, container, false);
        final ViewGroup contentContainer = rootView.findViewById(R.id.content_container);
        contentContainer.addView(detailContent);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDateText = view.findViewById(android.R.id.text1);
        mDateText.setText(CalendarUtils.formatMonth(requireContext(), mCalendar.getTimeInMillis(), true));

        view.findViewById(R.id.prev_month).setOnClickListener(this);
        view.findViewById(R.id.month_picker).setOnClickListener(this);
        view.findViewById(R.id.next_month).setOnClickListener(this);

        initPlaceHolderText(view);
    }

    private void initPlaceHolderText(View view) {
        final Context context = requireContext();
        final Calendar calendar = CalendarUtils.getCalendar(context);
        // Only date fields are set. The subtitle always shows this fixed date and is not refreshed
        // by onMonthChange.
        calendar.set(2020, Calendar.DECEMBER, 28);
        final TextView tvSubTitle = view.findViewById(android.R.id.text2);
        tvSubTitle.setText(
                CalendarUtils.formatMonth(context, calendar.getTimeInMillis(), true));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.prev_month) {
            // Calendar.add pins the day to the end of the new month, so March 31 minus one month
            // becomes the last day of February.
            mCalendar.add(Calendar.MONTH, -1);
            notifyMonthChanged();

        } else if (id == R.id.next_month) {
            mCalendar.add(Calendar.MONTH, +1);
            notifyMonthChanged();

        } else if (id == R.id.month_picker) {
            showMonthPickerDialog();

        }
    }

    private void showMonthPickerDialog() {
        final FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_MONTH_PICKER);
        // If a picker already exists under the tag, this returns so only one dialog is shown.
        if (fragment instanceof MonthPickerDialogFragment) {
            return;
        }

        // The month passed is Calendar's zero-based value, so January is 0.
        final MonthPickerDialogFragment monthPickerFragment =
                MonthPickerDialogFragment.newInstance(mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH));
        monthPickerFragment.show(fm, FRAGMENT_TAG_MONTH_PICKER);
    }

    @Override
    public void onMonthSet(MonthPickerDialogFragment fragment, int year, int month) {
        // year and month replace those fields. The day is kept where it fits and clamped
        // otherwise, and the time already in mCalendar is kept.
        final int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // The day is reset to 1 first so that getActualMaximum measures the target month. Without
        // that step, setting February onto January 31 would resolve to early March and report
        // March's 31 days. With day 31 and February 2021 as the target, the maximum is 28 and the
        // day becomes 28.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH,
                Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        notifyMonthChanged();
    }

    private void notifyMonthChanged() {
        // getTime gives the listener a new Date, not the live Calendar.
        onMonthChange(mCalendar.getTime());
    }

    public void onMonthChange(@NonNull Date date) {
        // Through notifyMonthChanged the times match and nothing is reset; a caller passing
        // another date moves the selection to it.
        if (mCalendar.getTimeInMillis() != date.getTime()) {
            mCalendar.setTime(date);
        }

        // Before onViewCreated only the Calendar is updated.
        if (mDateText != null) {
            final Context context = requireContext();
            mDateText.setText(CalendarUtils.formatMonth(context, date.getTime(), true));
        }
    }

    /**
     * Returns the full selected date, day and time included.
     */
    public Date getYearMonth() {
        return mCalendar.getTime();
    }
}
