/*
 * Robolectric tests of the steps, calories and effective-duration screens for student s2. Each
 * test hands tabs the screen class, its initial-date extra, a function from a day offset (0 for
 * today, -1 for yesterday) to the seed's figure for that day, the goal, a formatter for the total
 * text and the seed column behind the hourly marker. tabs opens the screen at yesterday. It checks
 * the day page, the marker of the largest hourly bar and the previous day, then compares the week
 * and month pages' totals and completion days with values summed from the same function. The
 * effective-duration test also checks that the month page names each exercise kind that has
 * effective time.
 */
package cn.belrimex.app4parents.ui.sport;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.sport.SportsTesting.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.ui.sport.calories.CaloriesActivity;
import cn.belrimex.app4parents.ui.sport.effectiveduration.EffectiveDurationActivity;
import cn.belrimex.app4parents.ui.sport.steps.StepsActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The day, week and month tabs of steps, calories and effective duration of the watched student. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class SportsDetailsTest {

    /**
     * All three tests read and display this one student's seed data.
     */
    private static final String STUDENT = "s2";

    @Test
    public void steps() throws Exception {
        Application app = app();
        // Column 3 of the seed rows holds the hourly steps the marker should show. The goal comes
        // from the student's steps entry under exercise_goal.
        tabs(StepsActivity.class, StepsActivity.EXTRA_INITIAL_DATE, d -> sum(STUDENT, d, "steps"),
                seed(STUDENT, "exercise_goal", "steps").getAsInt(), n -> app.getString(R.string.exercise_steps_f, n), 3);
    }

    @Test
    public void calories() throws Exception {
        Application app = app();
        tabs(CaloriesActivity.class, CaloriesActivity.EXTRA_INITIAL_DATE, d -> sum(STUDENT, d, "kcal"),
                seed(STUDENT, "exercise_goal", "calories").getAsInt(), n -> app.getString(R.string.calories_f, n), 4);
    }

    @Test
    public void effectiveDuration() throws Exception {
        Application app = app();
        // Minutes are turned into seconds to match the goal. The formatter writes whole hours only
        // when there are any: 5400 gives "1小时" plus 5400 % 3600 / 60 = 30, so "1小时30分钟", while
        // 1800 gives only "30分钟".
        FragmentActivity activity = tabs(EffectiveDurationActivity.class, EffectiveDurationActivity.EXTRA_INITIAL_DATE,
                d -> sum(STUDENT, d, "effective_min") * 60, seed(STUDENT, null, "effective_goal_seconds").getAsInt(),
                n -> app.getString(R.string.exercise_duration_effective_f, (n >= 3600 ? n / 3600 + "小时" : "") + n % 3600 / 60 + "分钟"), 6);
        // The exercise details of the month: each kind of exercise with effective time.
        LocalDate today = LocalDate.now();
        String shown = texts(page(activity.findViewById(R.id.view_pager), 2));
        // The start offset is the first of yesterday's month, counted back from today; on the 15th
        // it is -14, and the range ends at today. Rows with column 6 above zero must show the name
        // that the seed's kinds object gives for key c[8].
        rows(STUDENT, (int) (today.minusDays(1).withDayOfMonth(1).toEpochDay() - today.toEpochDay()), 0)
                .filter(c -> Integer.parseInt(c[6]) > 0)
                .forEach(c -> assertTrue(shown, shown.contains(seed(STUDENT, null, "kinds").getAsJsonObject()
                        .getAsJsonObject(c[8]).get("name").getAsString())));
    }

    /**
     * Opens the screen at yesterday as the sports tab does; checks the day's total and the marker of its
     * largest bar, the day before by the picker, then the week's and the month's totals and completion days.
     */
    private FragmentActivity tabs(Class<? extends FragmentActivity> screen, String extra, IntUnaryOperator day, int goal,
                                  IntFunction<String> total, int column) throws Exception {
        Application app = app();
        signInWatching(STUDENT);
        LocalDate today = LocalDate.now();
        // The screen starts at yesterday, the way the sports tab opens it. See date for why noon
        // is used.
        Intent intent = new Intent(app, screen).putExtra(extra, date(today.minusDays(1)));
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen must set a title of its own rather than keep the app name.
        assertTrue(!app.getString(R.string.app_name).contentEquals(activity.getTitle()));
        ViewPager pager = activity.findViewById(R.id.view_pager);

        View page = page(pager, 0);
        awaitText(page, total.apply(day.applyAsInt(-1)));
        // Picks yesterday's row with the largest value in the given column. On a tie, Stream.max
        // keeps the earlier row.
        marker(page, rows(STUDENT, -1, -1).max((a, b) -> Integer.parseInt(a[column]) - Integer.parseInt(b[column])).get(), column);
        screenshot(activity, screen.getSimpleName() + "-day");
        // The previous-day button moves the day page back one day, so the expected total is for
        // offset -2.
        page.findViewById(R.id.prev_day).performClick();
        awaitText(page, total.apply(day.applyAsInt(-2)));

        LocalDate yesterday = today.minusDays(1);
        // The week is the one holding yesterday, starting on the first day of the week that
        // firstDayOfWeek gives for the app.
        LocalDate week = firstDayOfWeek(app, yesterday);
        selectTab(activity, pager, 1);
        View weekPage = page(pager, 1);
        // The range runs over seven days, from the week's first day up to but not including the
        // eighth. Days after today are summed too, through the same day function.
        awaitText(weekPage, total.apply(over(day, today, week, week.plusDays(7))));
        awaitText(weekPage, app.getString(R.string.completion_days_f, done(day, goal, today, week, week.plusDays(7))));
        screenshot(activity, screen.getSimpleName() + "-week");

        // The month page shows yesterday's month, so on the 1st it shows the previous month.
        LocalDate month = yesterday.withDayOfMonth(1);
        selectTab(activity, pager, 2);
        View monthPage = page(pager, 2);
        awaitText(monthPage, total.apply(over(day, today, month, month.plusMonths(1))));
        awaitText(monthPage, app.getString(R.string.completion_days_f, done(day, goal, today, month, month.plusMonths(1))));
        return activity;
    }

    /** Taps along the day's chart until its marker shows the record's hour, then checks the hour's figure. */
    private static void marker(View page, String[] record, int column) throws Exception {
        BarChart chart = find(page, BarChart.class);
        // The chart library's marker is read from its private mMarker field by reflection, because
        // its text is what shows the tapped hour.
        Field field = BarLineChartBase.class.getDeclaredField("mMarker");
        field.setAccessible(true);
        View marker = (View) field.get(chart);
        // Drawing into an off-screen bitmap after each touch lets the marker's content update for
        // the bar just highlighted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        // Turns the record's hour into the marker's label, for example 7 into "07:00".
        String hour = String.format("%02d:00", Integer.parseInt(record[2]));
        // Taps across the chart in 4-pixel steps at half its height. It stops as soon as the
        // marker shows the hour, or at the right edge if it never does.
        for (float x = 0; x < chart.getWidth() && !texts(marker).startsWith(hour); x += 4) {
            long now = SystemClock.uptimeMillis();
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
            chart.draw(canvas);
        }
        // The marker must start with the hour, a line break, then the record's figure exactly as
        // the seed writes it.
        assertTrue(texts(marker), texts(marker).startsWith(hour + "\n" + record[column]));
    }

    private static Date date(LocalDate day) {
        // Noon rather than midnight, so an offset of a few hours either way stays within the same
        // calendar day.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant().plusSeconds(12 * 3600));
    }

    /**
     * Sums the day function over the half-open range [from, to), with each date turned into an
     * offset from today. A week starting three days ago sums offsets -3 to 3.
     */
    private static int over(IntUnaryOperator day, LocalDate today, LocalDate from, LocalDate to) {
        int sum = 0;
        for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
            sum += day.applyAsInt((int) (d.toEpochDay() - today.toEpochDay()));
        }
        return sum;
    }

    /**
     * Counts the days in [from, to) whose figure is at least the goal. A day exactly at the goal
     * counts as completed.
     */
    private static int done(IntUnaryOperator day, int goal, LocalDate today, LocalDate from, LocalDate to) {
        int done = 0;
        for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
            done += day.applyAsInt((int) (d.toEpochDay() - today.toEpochDay())) >= goal ? 1 : 0;
        }
        return done;
    }

    private static View page(ViewPager pager, int index) {
        // Index 0, 1 and 2 pick the daily, weekly and monthly fragment by simple class name. get()
        // throws if that page has not been created yet.
        String name = new String[]{"DailyFragment", "WeeklyFragment", "MonthlyFragment"}[index];
        return ((FragmentActivity) pager.getContext()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals(name)).findFirst().get().requireView();
    }

    private static void selectTab(Activity activity, ViewPager pager, int index) {
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(index).select();
        // Waits until the pager has really moved to the tab, so the page's data is requested
        // before its text is read.
        idleUntil("tab " + index, () -> pager.getCurrentItem() == index);
    }

    private static void awaitText(View view, String text) {
        // Needs the text only as a part of the page's collected texts, not as a whole entry.
        idleUntil(text, () -> texts(view).contains(text));
    }
}
