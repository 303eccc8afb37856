/*
 * Wraps a CalendarPicker date dialog in a DialogFragment so that its starting date, bounds and
 * month display travel in fragment arguments. onAttach finds callbacks on the parent fragment or
 * the activity, onCreate reads the tag, and onCreateDialog builds the dialog from the arguments.
 * When the user sets a date, the dialog's listener passes it on to whichever callbacks were found.
 */
package me.galrara.appcompat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import me.galrara.calendarview.CalendarPicker;

public class CalendarPickerDialogFragment extends DialogFragment {
    /**
     * The string under this key is handed back as alertTag to OnDateSetListener2, but neither
     * factory stores it, so the caller must put it into the arguments or the tag stays null.
     */
    public static final String ARG_DIALOG_TAG = "alert_tag";

    public static final String ARG_YEAR = "year";
    public static final String ARG_MONTH_OF_YEAR = "month_of_year";
    public static final String ARG_DAY_OF_MONTH = "day_of_month";

    public static final String ARG_MIN_DATE = "min_date";

    public static final String ARG_MAX_DATE = "max_date";

    /**
     * Forwarded to the picker only when the key is present, so an absent key leaves the picker's
     * own default in place.
     */
    public static final String ARG_WILL_MONTH_SHOWN = "will_month_shown";

    private String mDialogTag;

    private CalendarPickerDialog.OnDateSetListener mOnDateSetListener;
    private OnDateSetListener2 mOnDateSetListener2;

    public interface OnDateSetListener2 {
        void onDateSet(String alertTag, CalendarPickerDialogFragment dialogFragment,
                int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * No arguments are set, so onCreateDialog falls back to today's date from the device's default
     * Calendar and applies no bounds.
     */
    public static CalendarPickerDialogFragment newInstance() {
        return new CalendarPickerDialogFragment();
    }

    /**
     * Only the year is given, so the picker starts on January 1 of that year.
     */
    public static CalendarPickerDialogFragment newInstance(int year) {
        CalendarPickerDialogFragment dialog = new CalendarPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH_OF_YEAR, Calendar.JANUARY);
        args.putInt(ARG_DAY_OF_MONTH, 1);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked before the activity, so a nested host wins. The two
        // listener kinds are resolved independently, so both may be set and both fire.
        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();

        if (parent instanceof CalendarPickerDialog.OnDateSetListener) {
            mOnDateSetListener = (CalendarPickerDialog.OnDateSetListener) parent;
        } else if (activity instanceof CalendarPickerDialog.OnDateSetListener) {
            mOnDateSetListener = (CalendarPickerDialog.OnDateSetListener) activity;
        }

        if (parent instanceof CalendarPickerDialogFragment.OnDateSetListener2) {
            mOnDateSetListener2 = (CalendarPickerDialogFragment.OnDateSetListener2) parent;
        } else if (activity instanceof CalendarPickerDialogFragment.OnDateSetListener2) {
            mOnDateSetListener2 = (CalendarPickerDialogFragment.OnDateSetListener2) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here. Fragment arguments survive recreation, so the tag is restored along with
        // the fragment.
        Bundle args = getArguments();
        if (args != null) {
            mDialogTag = args.getString(ARG_DIALOG_TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        int year, monthOfYear, dayOfMonth;
        Bundle args = getArguments();

        // A Bundle that lacks a key gives 0 for that field, not today's value. Only a missing
        // Bundle falls back to the current date, and months use java.util.Calendar numbering,
        // where JANUARY is 0.
        if (args != null) {
            year = args.getInt(ARG_YEAR, 0);
            monthOfYear = args.getInt(ARG_MONTH_OF_YEAR, 0);
            dayOfMonth = args.getInt(ARG_DAY_OF_MONTH, 0);
        } else {
            Calendar calendar = Calendar.getInstance();

            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // getTheme() is 0 unless setStyle was called. The inner listener calls the old-style
        // listener first, then OnDateSetListener2, and skips whichever is null.
        CalendarPickerDialog dialog = new CalendarPickerDialog(context, getTheme(),
            new CalendarPickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(CalendarPicker calendarPicker, int year, int monthOfYear, int dayOfMonth) {
                    if (mOnDateSetListener != null) {
                        mOnDateSetListener.onDateSet(calendarPicker, year, monthOfYear, dayOfMonth);
                    }
                    if (mOnDateSetListener2 != null) {
                        mOnDateSetListener2.onDateSet(mDialogTag, CalendarPickerDialogFragment.this, year, monthOfYear, dayOfMonth);
                    }
                }
            }, year, monthOfYear, dayOfMonth);

        // Bounds are applied after construction and only when their keys were put, with the long
        // values passed through unchanged.
        if (args != null && args.containsKey(ARG_MIN_DATE)) {
            dialog.getCalendarPicker().setMinDate(args.getLong(ARG_MIN_DATE));
        }

        if (args != null && args.containsKey(ARG_MAX_DATE)) {
            dialog.getCalendarPicker().setMaxDate(args.getLong(ARG_MAX_DATE));
        }

        if (args != null && args.containsKey(ARG_WILL_MONTH_SHOWN)) {
            dialog.getCalendarPicker().setWillMonthShown(args.getBoolean(ARG_WILL_MONTH_SHOWN));
        }
        return dialog;
    }
}
