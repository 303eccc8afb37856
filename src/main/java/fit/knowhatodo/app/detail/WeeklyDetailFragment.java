/*
 * Keeps a seven-day range in two calendars and lets a subclass's details view be browsed one week
 * at a time. onCreate seeds the start calendar from the ARG_INITIAL_DATE argument, and adjustWeek
 * snaps it to the calendar's first day of week and sets the end six days later. The previous and
 * next buttons shift the week by seven days. The picker button opens a WeekPickerDialogFragment
 * whose onWeekSet result is applied the same way. Each change goes through notifyWeekChanged to
 * the overridable onWeekChange, which refreshes the range label once the view exists.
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

import fit.knowhatodo.app.picker.WeekPickerDialogFragment;

import java.util.Calendar;
import java.util.Date;

import me.galrara.autodispose.fragment.AutoDisposeDetailsFragment;
import me.galrara.utils.calendar.CalendarUtils;

/**
 * Base class for detail view which support week-based toggle. Can fetch start date of week through
 * {@link #getWeekStartDate()} and end date of week through {@link #getWeekEndDate()}. These dates
 * are time remains, hence you can set day field validly through {@link Calendar#set(int, int)}.
 */
public abstract class WeeklyDetailFragment extends AutoDisposeDetailsFragment implements
        View.OnClickListener,
        WeekPickerDialogFragment.OnWeekSetListener {
    /**
     * The value must be a Serializable java.util.Date, since getInitialDateFromArgs casts it to
     * Date.
     */
    public static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Lets showWeekPickerDialog find a picker that is already shown in the child fragment manager.
     */
    private static final String FRAGMENT_TAG_WEEK_PICKER = "mds.week_picker";

    private TextView mDateText;

    /**
     * Both calendars are created in onCreate and are null before it runs. The start holds the
     * week's first day with its time of day kept, and the end holds that day plus six.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = requireContext();
        mStartCalendar = CalendarUtils.getCalendar(context);
        mEndCalendar = CalendarUtils.getCalendar(context);

        final Date initialDate = getInitialDateFromArgs();
        if (initialDate != null) {
            mStartCalendar.setTime(initialDate);
        }

        adjustWeek();
    }

    protected Date getInitialDateFromArgs() {
        final Bundle args = getArguments();
        return args != null ? (Date) args.getSerializable(ARG_INITIAL_DATE) : null;
    }

    private void adjustWeek() {
        // Moves to the first day of the same week. With Monday as first day, Thursday the 10th
        // becomes Monday the 7th and the end becomes Sunday the 13th. With Sunday as first day,
        // Saturday the 15th becomes Sunday the 9th.
        mStartCalendar.set(Calendar.DAY_OF_WEEK, mStartCalendar.getFirstDayOfWeek());

        // The end is copied from the start after the snap, so this must follow the set call.
        mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
        mEndCalendar.add(Calendar.DAY_OF_MONTH, 6);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The subclass's details view is nested inside the weekly frame's content container, which
        // keeps the week controls outside it.
        View detailsView = super.onCreateView(inflater, container, savedInstanceState);

        View containerView = inflater.inflate(R.layout.fragment_weekly_detail, container, false);
        ViewGroup containerViewGroup = containerView.findViewById(R.id.content_container);
        containerViewGroup.addView(detailsView);

        return containerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filled from the calendars set in onCreate; onWeekChange updates it after that.
        mDateText = view.findViewById(android.R.id.text1);
        mDateText.setText(getString(R.string.date_range_f,
                CalendarUtils.formatDate(requireContext(), mStartCalendar.getTimeInMillis()),
                CalendarUtils.formatDate(requireContext(), mEndCalendar.getTimeInMillis())));

        View prevBtn = view.findViewById(R.id.prev_week);
        prevBtn.setOnClickListener(this);
        View pickerBtn = view.findViewById(R.id.week_picker);
        pickerBtn.setOnClickListener(this);
        View nextBtn = view.findViewById(R.id.next_week);
        nextBtn.setOnClickListener(this);

        initPlaceHolderText(view);
    }

    private void initPlaceHolderText(@NonNull View view) {
        Context context = requireContext();
        Calendar c = CalendarUtils.getCalendar(context);
        // A fixed date that does not depend on the selected week. It is formatted twice, the first
        // time with the extra true flag.
        c.set(2020, Calendar.DECEMBER, 28);

        TextView placeholder = view.findViewById(android.R.id.text2);
        String dateStr = getString(R.string.date_range_f,
                CalendarUtils.formatDate(context, c.getTimeInMillis(), true),
                CalendarUtils.formatDate(context, c.getTimeInMillis()));
        placeholder.setText(dateStr);
    }

    @Override
    public void onClick(@NonNull View v) {
        final int id = v.getId();
        if (id == R.id.prev_week) {
            // Seven days back stays on the week's first day, and adjustWeek then re-derives the
            // end.
            mStartCalendar.add(Calendar.DAY_OF_MONTH, -7);
            adjustWeek();
            notifyWeekChanged();
        } else if (id == R.id.week_picker) {
            showWeekPickerDialog();
        } else if (id == R.id.next_week) {
            mStartCalendar.add(Calendar.DAY_OF_MONTH, 7);
            adjustWeek();
            notifyWeekChanged();
        }
    }

    private void showWeekPickerDialog() {
        FragmentManager fm = getChildFragmentManager();
        // Returns early if a picker with this tag is already attached, so a second tap does not
        // stack two dialogs.
        Fragment f = fm.findFragmentByTag(FRAGMENT_TAG_WEEK_PICKER);
        if (f instanceof WeekPickerDialogFragment) {
            return;
        }

        WeekPickerDialogFragment picker =
                WeekPickerDialogFragment.newInstance(mStartCalendar.get(Calendar.YEAR),
                        mStartCalendar.get(Calendar.MONTH),
                        mStartCalendar.get(Calendar.WEEK_OF_MONTH));
        picker.show(fm, FRAGMENT_TAG_WEEK_PICKER);
    }

    @Override
    public void onWeekSet(@NonNull WeekPickerDialogFragment picker, int year, int month,
            int weekOfMonth) {
        // The fields are set one by one and only resolved on the next read; adjustWeek then snaps
        // the result to the first day of its week.
        mStartCalendar.set(Calendar.YEAR, year);
        mStartCalendar.set(Calendar.MONTH, month);
        mStartCalendar.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
        adjustWeek();
        notifyWeekChanged();
    }

    private void notifyWeekChanged() {
        // Calendar.getTime returns new Date objects, so onWeekChange can write into them without
        // moving the calendars.
        Date startDate = mStartCalendar.getTime();
        Date endDate = mEndCalendar.getTime();
        onWeekChange(startDate, endDate);
    }

    public void onWeekChange(@NonNull Date startDate, @Nullable Date endDate) {
        // An outside caller may pass any date; if it differs from the current start, the week is
        // re-derived from it.
        if (mStartCalendar.getTimeInMillis() != startDate.getTime()) {
            mStartCalendar.setTime(startDate);
            adjustWeek();
        }

        // Before onViewCreated there is no label. The calendars are updated, but the passed dates
        // are left as given.
        if (mDateText == null) {
            return;
        }

        Context context = requireContext();

        adjustWeek();
        // Overwrites the caller's Date objects with the snapped range, so a passed Wednesday comes
        // back as that week's first day.
        startDate.setTime(mStartCalendar.getTimeInMillis());

        if (endDate != null) {
            endDate.setTime(mEndCalendar.getTimeInMillis());
        }

        String dateStr = context.getString(R.string.date_range_f,
                CalendarUtils.formatDate(context, mStartCalendar.getTimeInMillis()),
                CalendarUtils.formatDate(context, mEndCalendar.getTimeInMillis()));
        mDateText.setText(dateStr);
    }

    /**
     * Returns a new Date on each call; changing it does not move the week.
     */
    public Date getWeekStartDate() {
        return mStartCalendar.getTime();
    }

    public Date getWeekEndDate() {
        return mEndCalendar.getTime();
    }
}
