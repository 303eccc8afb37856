package me.galrara.appcompat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * AlertDialog holding a date picker and a time picker in a ViewSwitcher. The neutral button flips
 * between them, and only the positive button reports a result.
 */
public class DatetimePickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final ViewSwitcher mViewSwitcher;
    private OnDatetimeSetListener mDatetimeSetListener;

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String IS_24_HOUR = "is24hour";

    /**
     * The callback used to indicate the user is done filling in the date, and time.
     */
    public interface OnDatetimeSetListener {
        void onDatetimeSet(DatePicker view, int year, int monthOfYear, int dayOfMonth,
                TimePicker timePicker, int hour, int minute);
    }

    /**
     * @param context
     * The context the dialog is to run in.
     */
    public DatetimePickerDialog(Context context) {
        // The Calendar overrides the -1 placeholders, so the dialog starts at the current date and
        // time in the default time zone.
        this(context, 0, null, Calendar.getInstance(), -1, -1, -1, -1, -1, true);
    }

    /**
     * @param context
     * The context the dialog is to run in.
     * @param theme
     * The color theme to apply to this dialog.
     */
    public DatetimePickerDialog(Context context, int theme) {
        this(context, theme, null, Calendar.getInstance(), -1, -1, -1, -1, -1, true);
    }

    /**
     * @param context
     * The context the dialog is to run in
     * @param listener
     * How the parent is notified that the time is set.
     * @param year
     * The initial year of the dialog.
     * @param monthOfYear
     * The initial month of the dialog.
     * @param dayOfMonth
     * The initial day of the dialog.
     * @param hourOfDay
     * The initial hour od the dialog.
     * @param minute
     * The initial minute of the dialog.
     * @param is24HourView
     * Whether this is a 24 hour view or AM/PM.
     */
    public DatetimePickerDialog(Context context, OnDatetimeSetListener listener,
            int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
            boolean is24HourView) {
        // With no Calendar, the given values are used as they are; monthOfYear is zero-based.
        this(context, 0, listener, null, year, monthOfYear, dayOfMonth, hourOfDay, minute, is24HourView);
    }

    /**
     * @param context
     * The context the dialog is to run in.
     * @param theme
     * The color theme to apply to this dialog.
     * @param listener
     * How the parent is notified that the time is set.
     * @param year
     * The initial year of the dialog.
     * @param monthOfYear
     * The initial month of the dialog.
     * @param dayOfMonth
     * The initial day of the dialog.
     * @param hourOfDay
     * The initial hour od the dialog.
     * @param minute
     * The initial minute of the dialog.
     * @param is24HourView
     * Whether this is a 24 hour view or AM/PM.
     */
    public DatetimePickerDialog(Context context, int theme, OnDatetimeSetListener listener,
            int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
            boolean is24HourView) {
        this(context, theme, listener, null, year, monthOfYear, dayOfMonth, hourOfDay, minute, is24HourView);
    }

    private DatetimePickerDialog(Context context, int theme, OnDatetimeSetListener listener, Calendar calendar,
            int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
            boolean is24HourView) {
        // resolveDialogTheme replaces 0 with the default overlay before the superclass applies it.
        super(context, resolveDialogTheme(context, theme));

        // Read again so that inflation uses the dialog's themed context instead of the one passed
        // in.
        context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.datetime_picker_dialog, null);
        setView(view);

        mViewSwitcher = view.findViewById(R.id.switcher);

        // A non-null Calendar replaces every date and time argument.
        if (calendar != null) {
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        mDatePicker = view.findViewById(R.id.datePicker);
        mDatePicker.init(year, monthOfYear, dayOfMonth, this);

        mTimePicker = view.findViewById(R.id.timePicker);
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setOnTimeChangedListener(this);

        mDatetimeSetListener = listener;

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
        // Button views exist only after the dialog is created, so when called from the constructor
        // this takes the else branch.
        syncNeutralButtonStateIfShown();
    }

    private static int resolveDialogTheme(Context context, int resId) {
        if (resId == 0) {
            return R.style.DatetimePickerDialogThemeOverlay;
        } else {
            return resId;
        }
    }

    private void syncNeutralButtonStateIfShown() {
        if (getButton(BUTTON_NEUTRAL) != null) {
            syncNeutralButtonState();
        } else {
            // The label names the picker the button switches to: date_set while the time picker
            // shows, time_set while the date picker shows.
            int resId = !isInDatePickerMode() ? R.string.date_set : R.string.time_set;
            // Added with no listener so the button appears. The real click handler is attached in
            // onShow, once the Button view exists.
            setButton(BUTTON_NEUTRAL, getContext().getString(resId), (OnClickListener) null);
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    syncNeutralButtonState();
                }
            });
        }
    }

    private void syncNeutralButtonState() {
        int resId = !isInDatePickerMode() ? R.string.date_set : R.string.time_set;
        Button neutralButton = getButton(BUTTON_NEUTRAL);
        neutralButton.setText(resId);
        // Setting the handler directly on the Button replaces AlertDialog's own, which would
        // dismiss the dialog. Switching views therefore keeps it open.
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewSwitcher.showNext();
                syncNeutralButtonState();
            }
        });
    }

    /**
     * The current child is compared by identity with the date picker; any other child counts as
     * time mode.
     */
    private boolean isInDatePickerMode() {
        View currentView = mViewSwitcher.getCurrentView();
        return currentView == mDatePicker;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mDatePicker.init(year, monthOfYear, dayOfMonth, this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // do nothing now
    }

    /**
     * Replaces the listener given to the constructor; null stops result delivery.
     */
    public void setOnDateSetListener(OnDatetimeSetListener listener) {
        mDatetimeSetListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (mDatetimeSetListener != null) {
                    // Clearing focus commits a date being typed into a field before the values are
                    // read.
                    mDatePicker.clearFocus();
                    mDatetimeSetListener.onDatetimeSet(mDatePicker, mDatePicker.getYear(),
                        mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), mTimePicker, mTimePicker.getCurrentHour(),
                        mTimePicker.getCurrentMinute());
                }
                break;

            case BUTTON_NEGATIVE:
                // Uses cancel() rather than dismiss(), so a cancel listener also runs.
                cancel();
                break;

            case BUTTON_NEUTRAL:
                mViewSwitcher.showNext();
                syncNeutralButtonState();
                break;
        }
    }

    /**
     * Gets the {@link DatePicker} contained in this dialog.
     *
     * @return The date picker.
     */
    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    /**
     * Gets the {@link TimePicker} contained in this dialog.
     *
     * @return The time picker.
     */
    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    /**
     * Sets the current date.
     *
     * @param year The date year.
     * @param monthOfYear The date month.
     * @param dayOfMonth The date day of month.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    public void updateTime(int hourOfDay, int minute) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Picker values are stored beside the base dialog state so onRestoreInstanceState can
        // reapply them after recreation.
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MONTH, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());

        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int year = savedInstanceState.getInt(YEAR);
        final int month = savedInstanceState.getInt(MONTH);
        final int day = savedInstanceState.getInt(DAY);
        // init sets the restored date and registers this dialog again as the date change listener.
        mDatePicker.init(year, month, day, this);

        final int hour = savedInstanceState.getInt(HOUR);
        final int minute = savedInstanceState.getInt(MINUTE);
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }
}
