/*
 * Wraps the platform DatePickerDialog in a DialogFragment so that its starting date and min/max
 * bounds come from fragment arguments and survive recreation. onAttach resolves callbacks from the
 * parent fragment or activity, and onCreate reads the tag. onCreateDialog builds the dialog and
 * sends the chosen date to each callback that was found.
 */
package me.galrara.appcompat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {
    /**
     * Neither factory stores a value under this key, so mDialogTag stays null unless the caller
     * adds it to the arguments.
     */
    public static final String ARG_DIALOG_TAG = "alert_tag";

    public static final String ARG_YEAR = "year";
    public static final String ARG_MONTH_OF_YEAR = "month_of_year";
    public static final String ARG_DAY_OF_MONTH = "day_of_month";
    public static final String ARG_MIN_DATE = "min_date";
    public static final String ARG_MAX_DATE = "max_date";

    private OnDateSetListener2 mOnDateSetListener2;
    private String mDialogTag;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;

    public interface OnDateSetListener2 {
        void onDateSet(String alertTag, DatePickerDialogFragment dialogFragment,
                int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerDialogFragment newInstance() {
        return new DatePickerDialogFragment();
    }

    /**
     * monthOfYear is zero-based as in java.util.Calendar, so Calendar.MARCH, which is 2, selects
     * March.
     */
    public static DatePickerDialogFragment newInstance(int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialogFragment dialog = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH_OF_YEAR, monthOfYear);
        args.putInt(ARG_DAY_OF_MONTH, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();

        // The parent fragment takes precedence over the activity, and each listener type is looked
        // up on its own, so one host can receive both callbacks.
        if (parent instanceof DatePickerDialog.OnDateSetListener) {
            mOnDateSetListener = (DatePickerDialog.OnDateSetListener) parent;
        } else if (activity instanceof DatePickerDialog.OnDateSetListener) {
            mOnDateSetListener = (DatePickerDialog.OnDateSetListener) activity;
        }

        if (parent instanceof OnDateSetListener2) {
            mOnDateSetListener2 = (OnDateSetListener2) parent;
        } else if (activity instanceof OnDateSetListener2) {
            mOnDateSetListener2 = (OnDateSetListener2) activity;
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
        int year, monthOfYear, dayOfMonth;
        Bundle args = getArguments();

        // If the Bundle exists but a key is missing, that field becomes 0. Only a null Bundle, as
        // left by the no-argument factory, uses today's date.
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

        // The wrapper listener calls the platform-style listener first and then OnDateSetListener2
        // with the tag and this fragment, skipping any that is null.
        DatePickerDialog dialog = new DatePickerDialog(context,
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (mOnDateSetListener != null) {
                        mOnDateSetListener.onDateSet(view, year, monthOfYear, dayOfMonth);
                    }
                    if (mOnDateSetListener2 != null) {
                        mOnDateSetListener2.onDateSet(mDialogTag, DatePickerDialogFragment.this, year, monthOfYear, dayOfMonth);
                    }
                }
            }, year, monthOfYear, dayOfMonth);

        // DatePicker bounds are milliseconds since the epoch. Setting either bound also clears the
        // dialog title, while a dialog with no bounds keeps its default title.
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
}
