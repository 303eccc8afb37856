/*
 * Narrows the time range picker to school hours by supplying the hours each wheel may offer and,
 * for each hour, a list of five-minute steps. Start times run from 6:30 to 8:30, and end times
 * from 15:00 to 22:00.
 */
package fit.knowhatodo.app.picker;

public class SchoolTimePickerDialogFragment extends TimeRangePickerDialogFragment {

    /**
     * Start hours 6 to 8. Their minute lists trim the edges: 6 offers only :30 onward, 7 offers
     * every five minutes, and 8 stops at :30.
     */
    private static final Integer START_HOUR_RANGE[] = new Integer[] { 6, 7, 8 };
    private static final Integer END_HOUR_RANGE[] = new Integer[] { 15, 16, 17, 18, 19, 20, 21, 22 };
    private static final Integer ON_THE_HOUR_MINUTE_RANGE[] = new Integer[] { 0 };
    private static final Integer FIRST_HALF_MINUTE_RANGE[] = new Integer[] {
            0, 5, 10, 15, 20, 25, 30
    };
    private static final Integer WHOLE_HOUR_MINUTE_RANGE[] = new Integer[] {
            0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55
    };
    private static final Integer SECOND_HALF_MINUTE_RANGE[] = new Integer[] {
            30, 35, 40, 45, 50, 55
    };

    public static SchoolTimePickerDialogFragment newInstance(
            int startHour, int startMinute, int endHour, int endMinute) {
        SchoolTimePickerDialogFragment instance = new SchoolTimePickerDialogFragment();
        instance.set(startHour, startMinute, endHour, endMinute);
        return instance;
    }

    @Override
    public Integer[] getStartHourRange() {
        return START_HOUR_RANGE;
    }

    @Override
    public Integer[] getStartMinuteRange(int startHour) {
        // An hour outside 6 to 8 has no minute list and throws IndexOutOfBoundsException.
        switch (startHour) {
        case 6:
            return SECOND_HALF_MINUTE_RANGE;
        case 7:
            return WHOLE_HOUR_MINUTE_RANGE;
        case 8:
            return FIRST_HALF_MINUTE_RANGE;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Integer[] getEndHourRange() {
        return END_HOUR_RANGE;
    }

    @Override
    public Integer[] getEndMinuteRange(int endHour) {
        // Hours 15 through 21 offer every five minutes, while 22 offers only :00, so 22:00 is the
        // latest end. Any other hour throws IndexOutOfBoundsException.
        switch (endHour) {
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
            return WHOLE_HOUR_MINUTE_RANGE;
        case 22:
            return ON_THE_HOUR_MINUTE_RANGE;
        }
        throw new IndexOutOfBoundsException();
    }
}
