/*
 * Wraps a subclass's detail content in a day-navigation frame whose header shows the selected day,
 * with previous and next buttons that move it by one day and a button that opens a date picker
 * dialog. A single Calendar holds the selected day. It is seeded in onCreate from the
 * ARG_INITIAL_DATE argument when one is given. The buttons and the dialog all mutate that Calendar
 * and then go through notifyDateChanged into the public onDateChange, which subclasses may
 * override and which rewrites the header. onCreate has to run before onViewCreated because the
 * header text is read from the Calendar.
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

import fit.knowhatodo.app.picker.DatePickerDialogFragment;

import java.util.Calendar;
import java.util.Date;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.utils.calendar.CalendarUtils;

public abstract class DailyDetailFragment extends AutoDisposeDetailsFragment
        implements View.OnClickListener, DatePickerDialogFragment.OnDateSetListener {

    /**
     * The value stored under this key must be a java.util.Date; getInitialDateFromArgs casts it,
     * so any other Serializable type throws ClassCastException.
     */
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * The picker is added to the child fragment manager under this tag, and showDatePickerDialog
     * looks it up to avoid showing a second dialog.
     */
    private static final String FRAGMENT_TAG_DATE_PICKER = "mds.date_picker";

    /**
     * Assigned in onViewCreated; until then it is null, which onDateChange checks for.
     */
    private TextView mDateText;
    /**
     * Selected day, mutated in place by the buttons and the dialog; the time of day it starts with
     * is kept through all of them.
     */
    private Calendar mCalendar;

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
        // Yields null both when there are no arguments and when the key is absent.
        return args != null ? (Date) args.getSerializable(ARG_INITIAL_DATE) : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The superclass builds the subclass content first; it is then placed inside
        // content_container, so the view returned is the daily frame, not the content itself.
        final View detailContent = super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_daily_detail, container, false);
        final ViewGroup contentContainer = rootView.findViewById(R.id.content_container);
        contentContainer.addView(detailContent);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDateText = view.findViewById(android.R.id.text1);
        // The header starts at the day chosen in onCreate.
        mDateText.setText(CalendarUtils.formatDate(requireContext(), mCalendar.getTimeInMillis()));

        view.findViewById(R.id.prev_day).setOnClickListener(this);
        view.findViewById(R.id.date_picker).setOnClickListener(this);
        view.findViewById(R.id.next_day).setOnClickListener(this);

        initPlaceHolderText(view);
    }

    private void initPlaceHolderText(View view) {
        final Context context = requireContext();
        final Calendar calendar = CalendarUtils.getCalendar(context);
        // set(year, month, day) changes only the date fields. The subtitle therefore always shows
        // this fixed day, whatever is selected, and onDateChange never updates it.
        calendar.set(2020, Calendar.DECEMBER, 28);
        final TextView tvSubTitle = view.findViewById(android.R.id.text2);
        tvSubTitle.setText(CalendarUtils.formatDate(context, calendar.getTimeInMillis(), true));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.prev_day) {
            // Calendar.add rolls over month and year boundaries, so stepping back from January 1
            // lands on December 31 of the previous year.
            mCalendar.add(Calendar.DATE, -1);
            notifyDateChanged();

        } else if (id == R.id.next_day) {
            mCalendar.add(Calendar.DATE, +1);
            notifyDateChanged();

        } else if (id == R.id.date_picker) {
            showDatePickerDialog();
        }
    }

    private void showDatePickerDialog() {
        final FragmentManager fm = getChildFragmentManager();
        // A dialog already present under the tag, for example after a fast double tap, makes this
        // return, so only one picker is shown.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_DATE_PICKER);
        if (fragment instanceof DatePickerDialogFragment) {
            return;
        }

        final DatePickerDialogFragment datePickerFragment =
                DatePickerDialogFragment.newInstance(mCalendar);
        datePickerFragment.show(fm, FRAGMENT_TAG_DATE_PICKER);
    }

    @Override
    public void onDateSet(DatePickerDialogFragment fragment, int year, int month, int dayOfMonth) {
        // Only the date fields are replaced and the time of day is kept. month goes straight into
        // Calendar.MONTH, which counts from 0 for January.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        notifyDateChanged();
    }

    private void notifyDateChanged() {
        // getTime returns a new Date, so the listener gets a snapshot rather than the live
        // Calendar.
        onDateChange(mCalendar.getTime());
    }

    public void onDateChange(@NonNull Date date) {
        // When called through notifyDateChanged the times are already equal and nothing is reset.
        // A caller passing another date, say one day later, moves the selection to that date.
        if (mCalendar.getTimeInMillis() != date.getTime()) {
            mCalendar.setTime(date);
        }

        // Before onViewCreated only the Calendar is updated, because there is no header yet.
        if (mDateText != null) {
            final Context context = requireContext();
            mDateText.setText(CalendarUtils.formatDate(context, date.getTime()));
        }
    }

    public Date getDate() {
        // Calendar.getTime returns a new Date, so changing the returned value does not move the
        // selection.
        return mCalendar.getTime();
    }
}
