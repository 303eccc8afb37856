/*
 * Wraps DatetimePickerDialog in a DialogFragment that carries its starting date, time, clock style
 * and date bounds in fragment arguments. The factories and show() fill those arguments, onAttach
 * finds the callback on the parent fragment or activity, and onCreateDialog builds the dialog. On
 * confirm, only the tag and this fragment reach the callback, which then reads the chosen values
 * through the getters while the dialog is still alive.
 */
package me.galrara.appcompat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

public class DatetimePickerDialogFragment extends DialogFragment {
    /**
     * Both factories store the tag here, so it comes back unchanged as alertTag in the callback.
     */
    public static final String ARG_DIALOG_TAG = "alert_tag";

    public static final String ARG_YEAR = "year";
    public static final String ARG_MONTH = "month";
    public static final String ARG_DAY_OF_MONTH = "day_of_month";
    public static final String ARG_HOUR_OF_DAY = "hour_of_day";
    public static final String ARG_MINUTE = "minute";
    public static final String ARG_24_HOUR_VIEW = "is_24_hour_view";
    public static final String ARG_MIN_DATE = "min_date";
    public static final String ARG_MAX_DATE = "max_date";

    private String mDialogTag;

    /**
     * Resolved in onAttach from the parent fragment first, then the activity, and left null when
     * neither implements the interface.
     */
    private OnDatetimeSetListener mOnDatetimeSetListener;

    public interface OnDatetimeSetListener {
        void onDatetimeSet(String alertTag, DatetimePickerDialogFragment dialogFragment);
    }

    /**
     * @param alertTag The tag can be used to identify a dialog
     */
    public static DatetimePickerDialogFragment newInstance(String alertTag) {
        // The date and time are captured when the factory runs, in the device's default time zone,
        // so a fragment created early and shown later starts at the creation time. The 24-hour
        // view is always chosen.
        Bundle args = new Bundle();
        args.putString(ARG_DIALOG_TAG, alertTag);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        boolean is24HourView = true;
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY_OF_MONTH, dayOfMonth);
        args.putInt(ARG_HOUR_OF_DAY, hourOfDay);
        args.putInt(ARG_MINUTE, minute);
        args.putBoolean(ARG_24_HOUR_VIEW, is24HourView);

        DatetimePickerDialogFragment fragment = new DatetimePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DatetimePickerDialogFragment newInstance(String alertTag, int year, int month, int dayOfMonth,
            int hourOfDay, int minute, boolean is24HourView) {
        Bundle args = new Bundle();
        args.putString(ARG_DIALOG_TAG, alertTag);
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY_OF_MONTH, dayOfMonth);
        args.putInt(ARG_HOUR_OF_DAY, hourOfDay);
        args.putInt(ARG_MINUTE, minute);
        args.putBoolean(ARG_24_HOUR_VIEW, is24HourView);

        DatetimePickerDialogFragment fragment = new DatetimePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The epoch milliseconds are split into fields in the default time zone, and seconds are
     * dropped. The same tag names the fragment in the manager and comes back as alertTag.
     */
    public static void show(FragmentManager manager, String tag, long datetime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(datetime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        newInstance(tag, year, month, day, hourOfDay, minute, true)
                .show(manager, tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();

        if (parent instanceof OnDatetimeSetListener) {
            mOnDatetimeSetListener = (OnDatetimeSetListener) parent;
        } else if (activity instanceof OnDatetimeSetListener) {
            mOnDatetimeSetListener = (OnDatetimeSetListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mDialogTag = args.getString(ARG_DIALOG_TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        int year, month, dayOfMonth, hourOfDay, minute;
        boolean is24HourView;

        Bundle args = getArguments();
        if (args != null) {
            // A missing int key gives -1, which goes straight to the pickers because the
            // constructor used here passes no Calendar. A missing boolean gives false, which is a
            // 12-hour view, whereas a null Bundle gives true.
            year = args.getInt(ARG_YEAR, -1);
            month = args.getInt(ARG_MONTH, -1);
            dayOfMonth = args.getInt(ARG_DAY_OF_MONTH, -1);
            hourOfDay = args.getInt(ARG_HOUR_OF_DAY, -1);
            minute = args.getInt(ARG_MINUTE, -1);
            is24HourView = args.getBoolean(ARG_24_HOUR_VIEW);
        } else {
            year = month = dayOfMonth = hourOfDay = minute = -1;
            is24HourView = true;
        }

        // No theme is passed, so DatetimePickerDialog falls back to its default overlay style. The
        // dialog calls this lambda only when the positive button is pressed.
        DatetimePickerDialog dialog = new DatetimePickerDialog(context,
            (view, y, m, d, timePicker, hour, min) -> callOnDatetimeSet(y, m, d, hour, min),
            year, month, dayOfMonth, hourOfDay, minute, is24HourView);

        if (args != null && args.containsKey(ARG_MIN_DATE)) {
            dialog.getDatePicker().setMinDate(args.getLong(ARG_MIN_DATE));
            dialog.setTitle(null);
        }

        if (args != null && args.containsKey(ARG_MAX_DATE)) {
            dialog.getDatePicker().setMaxDate(args.getLong(ARG_MAX_DATE));
            dialog.setTitle(null);
        }
        return dialog;
    }

    /**
     * The callback gets no values. It runs during the positive-button click, while getDialog()
     * still returns the dialog, so the receiver can read the date and time through the getters
     * below.
     */
    private void callOnDatetimeSet(int year, int month, int dayOfMonth, int hour, int minute) {
        if (mOnDatetimeSetListener != null) {
            mOnDatetimeSetListener.onDatetimeSet(mDialogTag, this);
        }
    }

    /**
     * The cast assumes getDialog() holds the dialog built in onCreateDialog. Before that dialog
     * exists, or after it is destroyed, getDialog() is null and this call throws.
     */
    public DatePicker getDatePicker() {
        DatetimePickerDialog dialog = (DatetimePickerDialog) getDialog();
        return dialog.getDatePicker();
    }

    public TimePicker getTimePicker() {
        DatetimePickerDialog dialog = (DatetimePickerDialog) getDialog();
        return dialog.getTimePicker();
    }

    public int getYear() {
        return getDatePicker().getYear();
    }

    public int getMonth() {
        return getDatePicker().getMonth();
    }

    public int getDayOfMonth() {
        return getDatePicker().getDayOfMonth();
    }

    /**
     * TimePicker reports the hour as 0 to 23 even when it displays AM/PM.
     */
    public int getHour() {
        return getTimePicker().getCurrentHour();
    }

    public int getMinute() {
        return getTimePicker().getCurrentMinute();
    }

    /**
     * Starts from the current instant, then overwrites each field. For example, with hour 9 and
     * minute 30 picked, the result is that day at 09:30:00.000 local time, and seconds and
     * milliseconds are zeroed so the same picks give the same value.
     */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYear());
        calendar.set(Calendar.MONTH, getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, getHour());
        calendar.set(Calendar.MINUTE, getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
