/*
 * Drives the weekly sports report for s2 and checks each figure against sums of the server's
 * records. The figures cover the week's active days, minutes, calories and sport names. From the
 * report it makes the poster, saves it after a storage permission round trip, shares it five times
 * counting album files, then opens the summary card and its error toast. A second test works the
 * week picker's wheels, cancelling one choice and applying another. monday() turns the locale's
 * week into day offsets, so every sum covers the report's Monday to Sunday.
 */
package cn.belrimex.app4parents.ui.sport.weekly;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.sport.SportsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.ui.sport.weekly.poster.SportsWeeklyCardActivity;
import cn.belrimex.app4parents.ui.sport.weekly.poster.SportsWeeklyPosterActivity;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;

import antistatic.spinnerwheel.AbstractWheel;

import me.galrara.utils.calendar.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The week's report of the watched student, its poster saved and shared, and the summary card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class SportsWeeklyTest {

    /**
     * This test alone narrows the screen to 640dp high, so the report list is taller than the
     * window, which the poster's height checks rely on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void reportsTheWeekAndMakesItsPosterAndCard() {
        Application app = app();
        SportsWeeklyActivity activity = openThisWeek(app);
        View root = activity.getWindow().getDecorView();
        assertEquals(app.getString(R.string.sports_weekly), activity.getTitle().toString());

        // Day offset of this report week's Monday from today, as the records file counts days: on
        // a Thursday it is -3.
        int monday = monday(app, 0);
        int days = 0;
        // A day counts as active if its rows have any active minutes; a day with no rows sums to 0
        // and is not counted.
        for (int d = monday; d < monday + 7; d++) {
            days += sum("s2", d, "active_min") > 0 ? 1 : 0;
        }
        int active = sum("s2", monday, monday + 6, "active_min");
        // Waits until the week's active minutes are shown, so the other figures are read from a
        // loaded report rather than an empty one.
        idleUntil("report", () -> texts(root).contains(app.getString(R.string.duration_minutes_f, active)));
        screenshot(activity, "weekly");
        String shown = texts(root);
        assertTrue(shown, shown.contains(app.getString(R.string.days_f, days)));
        assertTrue(shown, shown.contains(sum("s2", monday, monday + 6, "kcal") + app.getString(R.string.calories_kilocalorie)));
        // Column 8 is kind and column 5 active_min in the records' column order; each record with
        // a kind and active minutes needs that kind's display name, looked up in the seed's kinds,
        // somewhere on screen.
        rows("s2", monday, monday + 6).filter(c -> !c[8].isEmpty() && Integer.parseInt(c[5]) > 0)
                .forEach(c -> assertTrue(shown.contains(seed("s2", null, "kinds").getAsJsonObject()
                        .getAsJsonObject(c[8]).get("name").getAsString())));

        // The poster, saved to the album and shared to the five platforms, each a picture of it.
        root.findViewById(R.id.action_download).performClick();
        SportsWeeklyPosterActivity poster = startNext(SportsWeeklyPosterActivity.class);
        assertEquals(app.getString(R.string.sports_weekly), poster.getTitle().toString());
        screenshot(poster, "poster");
        // The poster is the whole report, not the part of it on the screen, on the screen's white:
        // its margins are not the black of a bitmap without alpha.
        View list = root.findViewById(android.R.id.list);
        // The saved poster is read back from the cache dir; its height must equal the list's full
        // height, which exceeds the window's.
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getCacheDir(), "sports_weekly_poster.jpg").getPath());
        assertEquals(list.getHeight(), saved.getHeight());
        assertTrue(list.getHeight() > root.getHeight());
        // A luminance above 0.9 at the top-left corner means a near-white margin.
        assertTrue(Color.luminance(saved.getPixel(0, 0)) > 0.9f);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        // The album folder may not exist before the first save, so the count then starts at 0.
        int before = album.exists() ? album.list().length : 0;
        // Without the storage permission, save asks for it; once the user grants it, the save goes on.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        poster.findViewById(R.id.save).performClick();
        // The save's permission request is answered as the system would after the user agrees: the
        // permission is granted and the result is passed to the poster with the request's own
        // code.
        ShadowActivity.PermissionsRequest asked = shadowOf(poster).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        poster.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.prompt_save_completed), ShadowToast.getTextOfLatestToast());
        // One save adds exactly one file to the album.
        assertEquals(before + 1, album.list().length);
        for (int id : new int[]{R.id.wechat, R.id.wechat_moments, R.id.qq, R.id.qzone, R.id.weibo}) {
            poster.findViewById(id).performClick();
            // Time after each share click; the count below expects one new album file per share,
            // six with the save.
            advance(10);
        }
        assertEquals(before + 6, album.list().length);

        // The card: the week's minutes, the student's avatar and name.
        poster.findViewById(R.id.cardview).performClick();
        // Tapping the card finishes the poster screen as well as starting the card screen.
        assertTrue(poster.isFinishing());
        SportsWeeklyCardActivity card = startNext(SportsWeeklyCardActivity.class);
        assertEquals(app.getString(R.string.share_card), card.getTitle().toString());
        // Takes the name at index 1 of the seed's students array as s2's and waits until the card
        // shows exactly that name.
        idleUntil("name", () -> seed("s2", null, "students").getAsJsonArray().get(1).getAsJsonObject().get("name").getAsString()
                .equals(((TextView) card.findViewById(R.id.fullname)).getText().toString()));
        // duration1 shows the effective minutes alone, while duration only starts with the active
        // minutes, hence startsWith.
        assertEquals(String.valueOf(sum("s2", monday, monday + 6, "effective_min")),
                ((TextView) card.findViewById(R.id.duration1)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.duration)).getText().toString().startsWith(String.valueOf(active)));
        screenshot(card, "card");

        // With the server out of reach, the card tells that the student failed to load.
        ServerProvider.getDefault(app).setDefaultBaseUrl("http://127.0.0.1:1");
        // A fresh card screen from the same intent loads the student again, now from a loopback
        // port where nothing is expected to answer, so its load fails.
        Robolectric.buildActivity(SportsWeeklyCardActivity.class, card.getIntent()).setup();
        idleUntil("toast", () -> app.getString(R.string.prompt_network_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void picksAnotherWeekOnTheWheels() {
        Application app = app();
        SportsWeeklyActivity activity = openThisWeek(app);
        View root = activity.getWindow().getDecorView();
        TextView button = root.findViewById(R.id.week_picker);
        // The week picker is only opened after the report has loaded this week.
        idleUntil("report", () -> texts(root).contains(app.getString(R.string.duration_minutes_f,
                sum("s2", monday(app, 0), monday(app, 0) + 6, "active_min"))));
        // Kept to show that cancelling leaves the button's label as it was.
        String thisWeek = button.getText().toString();

        // A week past the end of a shorter month falls back to that month's last week: July of a
        // year whose July has six weeks, then August. Cancel keeps the shown week.
        Dialog cancelled = openPicker(button);
        // Searches forward from this year for a July that spans six calendar weeks under the app's
        // week start, so week item 5 exists in July.
        Calendar july = CalendarUtils.getCalendar(app);
        july.clear();
        july.set(LocalDate.now().getYear(), Calendar.JULY, 1);
        while (july.getActualMaximum(Calendar.WEEK_OF_MONTH) < 6) {
            july.add(Calendar.YEAR, 1);
        }
        Calendar august = (Calendar) july.clone();
        august.set(Calendar.MONTH, Calendar.AUGUST);
        // August's week count under the same calendar; moving the month to August must clamp week
        // item 5 to weeks - 1, August's last week.
        int weeks = august.getActualMaximum(Calendar.WEEK_OF_MONTH);
        wheel(cancelled, R.id.month).setCurrentItem(Calendar.JULY);
        // The year wheel counts its items from 1900, so a year's item is the year minus 1900.
        wheel(cancelled, R.id.year).setCurrentItem(july.get(Calendar.YEAR) - 1900);
        wheel(cancelled, R.id.week_of_month).setCurrentItem(5);
        // The month is changed after the week is set, which is what makes the week fall back.
        wheel(cancelled, R.id.month).setCurrentItem(Calendar.AUGUST);
        assertEquals(weeks - 1, wheel(cancelled, R.id.week_of_month).getCurrentItem());
        august.set(Calendar.DAY_OF_MONTH, 31);
        // Steps back from August 31st to its week's start: with Sunday-first weeks and the 31st a
        // Wednesday, (4 - 1 + 7) % 7 = 3 days back, to Sunday the 28th.
        august.add(Calendar.DATE, -((august.get(Calendar.DAY_OF_WEEK) - august.getFirstDayOfWeek() + 7) % 7));
        assertEquals(range(app, august),
                ((TextView) cancelled.findViewById(android.R.id.summary)).getText().toString());
        // button2 is the picker's cancel; the wait below makes sure this dialog is gone before the
        // next picker opens.
        cancelled.findViewById(android.R.id.button2).performClick();
        idleUntil("closed", () -> !cancelled.isShowing());
        assertEquals(thisWeek, button.getText().toString());

        // Two weeks ago, picked on the wheels: the report of its Monday to Sunday.
        Dialog picker = openPicker(button);
        // Two weeks before today in the app's calendar; its week of month is 1-based while the
        // wheel's items start at 0, hence the minus 1.
        Calendar target = CalendarUtils.getCalendar(app);
        target.add(Calendar.DATE, -14);
        wheel(picker, R.id.month).setCurrentItem(target.get(Calendar.MONTH));
        wheel(picker, R.id.year).setCurrentItem(target.get(Calendar.YEAR) - 1900);
        wheel(picker, R.id.week_of_month).setCurrentItem(target.get(Calendar.WEEK_OF_MONTH) - 1);
        picker.findViewById(android.R.id.button1).performClick();
        // The report shows Monday to Sunday of the picked week, so the expected sum starts at that
        // Monday's offset.
        int monday = monday(app, -14);
        idleUntil("that week", () -> texts(root).contains(app.getString(R.string.duration_minutes_f,
                sum("s2", monday, monday + 6, "active_min"))));
        // Today plus the Monday offset is the first day of the label the button must now show.
        Calendar start = CalendarUtils.getCalendar(app);
        start.add(Calendar.DATE, monday);
        assertEquals(range(app, start), button.getText().toString());
    }

    /** The report of this week, as the sports tab's home icon opens it for s2. */
    private static SportsWeeklyActivity openThisWeek(Application app) {
        signInWatching("s2");
        // The initial date is now, so the report opens on the current week.
        Intent intent = new Intent(app, SportsWeeklyActivity.class).putExtra(SportsWeeklyActivity.EXTRA_INITIAL_DATE, new Date());
        return Robolectric.buildActivity(SportsWeeklyActivity.class, intent).setup().get();
    }

    /** The day offset of the Monday of the report week holding the day at the given offset from today. */
    private static int monday(Application app, int offset) {
        LocalDate today = LocalDate.now();
        // The week is found by the locale's start, then its Monday on or after that start. If
        // today is a Sunday, Sunday-first weeks give today's week and its Monday at +1;
        // Monday-first weeks give the Monday at -6.
        LocalDate monday = firstDayOfWeek(app, today.plusDays(offset)).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        return (int) (monday.toEpochDay() - today.toEpochDay());
    }

    private static Dialog openPicker(View button) {
        button.performClick();
        // Waits until the latest dialog is showing and returns it; an earlier picker that is still
        // showing would also pass, which is why the cancelled one is closed first.
        idleUntil("week picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static AbstractWheel wheel(Dialog picker, int id) {
        return picker.findViewById(id);
    }

    /** The picker's and the report's label of the seven days from start. */
    private static String range(Application app, Calendar start) {
        // The start is cloned so the caller's calendar is not moved; the end is six days on, a
        // seven-day range counted inclusive.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 6);
        return app.getString(R.string.date_range_f, CalendarUtils.formatDate(app, start.getTimeInMillis()),
                CalendarUtils.formatDate(app, end.getTimeInMillis()));
    }
}
