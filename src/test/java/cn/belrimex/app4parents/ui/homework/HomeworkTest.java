/*
 * Checks the homework tab of the main screen and the details screen of one day's homework, with
 * native graphics so that the calendar can be drawn into a bitmap. The tab test reads today's
 * homework and checks by pixel colour that the calendar marks a neighbouring day of the shown
 * week. It then taps another day with a different plan and checks that day's heart rate, minutes
 * and ranking. The private helpers turn a day into a month-view cell index and a row count, sample
 * a cell's pixels, and send a tap. The details test checks the plan's texts, reopens the device
 * row for a result, and starts the course download.
 */
package cn.belrimex.app4parents.ui.homework;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.homework.HomeworkTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.ui.homework.course.CoursesDownloadActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.monitoringdevice.MonitoringDeviceActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The homework tab, and the details of a day's homework. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class HomeworkTest {

    /** The homework tab of the main screen, the student watched: the tab's view. */
    static View homeworkTab(String studentId) {
        signInWatching(studentId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_homework);
        // The tab's fragment replaces the container's content only after the selection is handled,
        // so the test waits until a HomeworkFragment is there.
        idleUntil("homework tab", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof HomeworkFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container).requireView();
    }

    /** The text of the first shown view with this id. */
    static String shown(View root, int id) {
        // Waits until the view exists and is shown, since the tab fills its data after loading.
        idleUntil("view " + id, () -> root.findViewById(id) != null && root.findViewById(id).isShown());
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeworkTabShowsTheDayAndAnotherDayLoads() {
        Application app = app();
        View root = homeworkTab("s1");
        Calendar today = Calendar.getInstance();
        String title = planTitle(today);
        // A null title means today has no plan, so today's checks are skipped.
        if (title != null) {
            idleUntil("today's homework", () -> text(root, title) != null);
            assertTrue(shown(root, R.id.ranking).contains("全校"));
        }

        // Every day of the shown week is marked; the day after today (or before) is not selected.
        ViewGroup calendar = root.findViewById(R.id.calendar_view);
        View month = calendar.getChildAt(1);
        // If today is the first day of the week, the next day lies in the same week row; otherwise
        // the previous day does. Either way the checked cell is in the shown week and is not the
        // selected day.
        int offset = today.get(Calendar.DAY_OF_WEEK) == today.getFirstDayOfWeek() ? 1 : -1;
        // Either of the two colours counts as a mark.
        int[] marks = {ContextCompat.getColor(app, R.color.lighter_red), ContextCompat.getColor(app, R.color.green_dark)};
        idleUntil("calendar marks", () -> hasColor(month, rows(today), cell(today, offset), marks));

        // Another day with another plan: its homework is loaded.
        Calendar other = (Calendar) today.clone();
        // Steps toward the middle of the month so the day stays in the same month view: from day
        // 20 it goes back, from day 10 forward. It stops at the first day whose plan exists and
        // differs from today's.
        do {
            other.add(Calendar.DATE, other.get(Calendar.DATE) > 15 ? -1 : 1);
        } while (planTitle(other) == null || planTitle(other).equals(title));
        // Dividing the millisecond difference by a day's length and rounding absorbs an hour's
        // shift across daylight saving, so three days later gives an offset of 3.
        int index = cell(today, (int) Math.round((other.getTimeInMillis() - today.getTimeInMillis()) / 86_400_000.0));
        int width = month.getWidth() / 7;
        int height = month.getHeight() / rows(today);
        // Taps the cell's centre; for example, index 9 is column 2 of row 1.
        tap(month, index % 7 * width + width / 2f, index / 7 * height + height / 2f);
        idleUntil("the other day's homework", () -> text(root, planTitle(other)) != null);
        boolean rope = planTitle(other).equals("跳绳");
        // The expected heart-rate range depends on the plan: 120 to 165 for skipping rope,
        // otherwise 115 to 155.
        assertEquals(app.getString(R.string.heart_rate_expected_f, rope ? 120 : 115, rope ? 165 : 155),
                shown(root, R.id.heart_rate));
        assertTrue(shown(root, R.id.proportion).endsWith("/10" + app.getString(R.string.duration_minutes)));
        // No one has done that day's homework: no one is surpassed.
        assertEquals(app.getString(R.string.students_surpassed_proportion_f, "全校0%"), shown(root, R.id.ranking));
    }

    /** The month view's cell index of the day some days from today. */
    private static int cell(Calendar today, int days) {
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DATE, 1);
        // Counts the cells before day 1. For example, if weeks start on Sunday (1) and the 1st is
        // a Wednesday (4), lead is 3, and day 10 of that month is cell 12.
        int lead = (first.get(Calendar.DAY_OF_WEEK) - today.getFirstDayOfWeek() + 7) % 7;
        return lead + today.get(Calendar.DATE) - 1 + days;
    }

    /** The month view's rows of weeks. */
    private static int rows(Calendar today) {
        // The cell of day 1 is the lead; adding the month's length plus 6 and dividing by 7 rounds
        // up. A lead of 3 with 31 days gives 40 / 7 = 5 rows.
        return (cell(today, 1 - today.get(Calendar.DATE)) + today.getActualMaximum(Calendar.DATE) + 6) / 7;
    }

    private static boolean hasColor(View month, int rows, int cell, int[] colors) {
        // The month view is drawn into a bitmap so its pixels can be read.
        Bitmap bitmap = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(bitmap));
        int width = month.getWidth() / 7;
        int height = month.getHeight() / rows;
        // Scans only the cell's rectangle and returns true at the first pixel exactly equal to
        // either colour.
        for (int x = cell % 7 * width; x < (cell % 7 + 1) * width; x++) {
            for (int y = cell / 7 * height; y < (cell / 7 + 1) * height; y++) {
                int pixel = bitmap.getPixel(x, y);
                if (pixel == colors[0] || pixel == colors[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up event at the same point, 50 ms apart, make the view see a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void detailsShowContentsCoursesAndTheDeviceThenStart() {
        Application app = app();
        signInWatching("s1");
        java.util.Date date = workday();
        DetailsActivity details = details(date);
        assertEquals(app.getString(R.string.navigation_homework), details.getTitle().toString());
        View root = details.getWindow().getDecorView();
        Calendar day = Calendar.getInstance();
        day.setTime(workday());
        boolean rope = "跳绳".equals(planTitle(day));
        // The expected texts depend on whether the working day's plan is skipping rope or jogging.
        for (String text : rope ? new String[] {"连续跳绳不少于5分钟", "提高协调性和心肺耐力", "热身", "跳绳"}
                : new String[] {"慢跑10分钟", "增强耐力", "热身", "慢跑"}) {
            assertNotNull(text, text(root, text));
        }
        // The warm-up course lasts two minutes.
        assertNotNull(text(root, "02:00"));

        // The device row opens the device status for a result; back from it, the row is loaded again.
        idleUntil("device row", () -> text(root, app.getString(R.string.monitoring_device_bound)) != null);
        View row = text(root, app.getString(R.string.monitoring_device_name));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Peeking confirms the device screen was started for a result. Taking the same intent off
        // the application's queue keeps it from being seen by later checks of started activities.
        ShadowActivity.IntentForResult d1 = shadowOf(details).peekNextStartedActivityForResult();
        assertEquals(MonitoringDeviceActivity.class.getName(), d1.intent.getComponent().getClassName());
        shadowOf(app).getNextStartedActivity();
        // A cancelled result must still make the details screen load the device row again.
        shadowOf(details).receiveResult(d1.intent, Activity.RESULT_CANCELED, null);
        idleUntil("device row again", () -> text(root, app.getString(R.string.monitoring_device_bound)) != null);

        details.findViewById(R.id.start).performClick();
        Homework homework = nextHomework();
        assertEquals(CoursesDownloadActivity.class.getName(),
                shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        // The homework handed on must hold both courses, and its date must equal the day the
        // details screen was opened for.
        assertEquals(2, homework.courses.size());
        assertEquals(date.toString(), homework.tvDate.toString());
    }
}
