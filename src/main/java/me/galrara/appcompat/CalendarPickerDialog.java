package me.galrara.appcompat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import me.galrara.calendarview.CalendarPicker;

/**
 * AlertDialog holding a CalendarPicker. Only the positive button reports the picked date.
 */
public class CalendarPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    private final CalendarPicker mCalendarPicker;
    private final OnDateSetListener mDateSetListener;

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {
        void onDateSet(CalendarPicker calendarPicker, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * @param theme the dialog theme, or 0 for the context's alert dialog theme
     * @param monthOfYear zero-based, as in Calendar.MONTH
     */
    public CalendarPickerDialog(Context context, int theme, OnDateSetListener listener,
            int year, int monthOfYear, int dayOfMonth) {
        super(context, theme);
        // The dialog's themed context, so the picker takes the dialog theme.
        context = getContext();
        mCalendarPicker = new CalendarPicker(context);
        mCalendarPicker.updateDate(year, monthOfYear, dayOfMonth);
        setView(mCalendarPicker);

        mDateSetListener = listener;

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (mDateSetListener != null) {
                    mDateSetListener.onDateSet(mCalendarPicker, mCalendarPicker.getYear(),
                            mCalendarPicker.getMonth(), mCalendarPicker.getDayOfMonth());
                }
                break;

            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    public CalendarPicker getCalendarPicker() {
        return mCalendarPicker;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, mCalendarPicker.getYear());
        state.putInt(MONTH, mCalendarPicker.getMonth());
        state.putInt(DAY, mCalendarPicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCalendarPicker.updateDate(savedInstanceState.getInt(YEAR),
                savedInstanceState.getInt(MONTH), savedInstanceState.getInt(DAY));
    }
}
