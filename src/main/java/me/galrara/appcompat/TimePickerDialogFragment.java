/*
 * Shows a time picker dialog whose start time comes from arguments set by newInstance, falling
 * back to the current clock for a missing hour or minute. onAttach picks who receives the chosen
 * time, the parent fragment first and the activity second. The dialog's own callback forwards to
 * that receiver.
 */
package me.galrara.appcompat;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {
    public static final String ARG_HOUR_OF_DAY = "hour_of_day";
    public static final String ARG_MINUTE = "minute";
    public static final String ARG_24_HOUR_VIEW = "is_24_hour_view";

    /**
     * Receiver found in onAttach; it stays null when neither the parent fragment nor the activity
     * implements the listener, and the chosen time is then dropped.
     */
    private TimePickerDialog.OnTimeSetListener mOnTimeSetListener;

    /**
     * @return new instance
     */
    public static TimePickerDialogFragment newInstance() {
        // With no arguments, the dialog opens at the current time in 12-hour view.
        return new TimePickerDialogFragment();
    }

    /**
     * @param hourOfDay hour of day
     * @param minute minute
     * @param is24HourView is 24 hour view
     * @return new instance
     */
    public static TimePickerDialogFragment newInstance(int hourOfDay, int minute,
            boolean is24HourView) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(ARG_HOUR_OF_DAY, hourOfDay);
        arguments.putInt(ARG_MINUTE, minute);
        arguments.putBoolean(ARG_24_HOUR_VIEW, is24HourView);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set on time set listener.
        Fragment parent = getParentFragment();
        // When both the parent fragment and the activity implement the listener, the parent
        // fragment wins.
        if (parent instanceof TimePickerDialog.OnTimeSetListener) {
            mOnTimeSetListener = (TimePickerDialog.OnTimeSetListener) parent;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof TimePickerDialog.OnTimeSetListener) {
                mOnTimeSetListener = (TimePickerDialog.OnTimeSetListener) activity;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        // Initialize hour of day and minute.
        Bundle arguments = getArguments();
        // -1 marks a missing value, since valid hours are 0-23 and valid minutes 0-59.
        int hourOfDay = -1;
        int minute = -1;
        boolean is24HourView = false;
        if (arguments != null) {
            hourOfDay = arguments.getInt(ARG_HOUR_OF_DAY, hourOfDay);
            minute = arguments.getInt(ARG_MINUTE, minute);
            is24HourView = arguments.getBoolean(ARG_24_HOUR_VIEW);
        }
        // Each missing field is filled on its own: if hour 9 is given and the minute is absent, at
        // 15:30 the dialog starts at 9:30.
        if (hourOfDay == -1 || minute == -1) {
            Calendar c = Calendar.getInstance();
            if (hourOfDay == -1) {
                // The dialog expects a 0-23 hour in both views, so at 15:30 the hour is 15.
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            }
            if (minute == -1) {
                minute = c.get(Calendar.MINUTE);
            }
        }

        return new TimePickerDialog(context, getTheme(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The field is read when the time is set, not when the dialog is built, so a
                // receiver found in a later onAttach is still used.
                if (mOnTimeSetListener != null) {
                    mOnTimeSetListener.onTimeSet(view, hourOfDay, minute);
                }
            }
        }, hourOfDay, minute, is24HourView);
    }
}
