package cn.belrimex.app4parents.ui.sport.weekly;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.sport.SportsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.ui.sport.weekly.poster.SportsWeeklyCardActivity;
import cn.belrimex.app4parents.ui.sport.weekly.poster.SportsWeeklyPosterActivity;

import java.io.File;
import java.time.LocalDate;
import java.util.Date;

import me.galrara.utils.calendar.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** E7 and E8: the week's report of the watched student, its poster saved and shared, and the summary card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class SportsWeeklyTest {

    @Test
    public void reportsTheWeekAndMakesItsPosterAndCard() {
        Application app = app();
        signInWatching("s2");
        Intent intent = new Intent(app, SportsWeeklyActivity.class).putExtra(SportsWeeklyActivity.EXTRA_INITIAL_DATE, new Date());
        SportsWeeklyActivity activity = Robolectric.buildActivity(SportsWeeklyActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // The week runs from Monday, the Monday of the locale's week of today.
        LocalDate today = LocalDate.now();
        int weekStart = CalendarUtils.getCalendar(app).getFirstDayOfWeek();
        int first = -((today.getDayOfWeek().getValue() % 7 + 1 - weekStart + 7) % 7);
        int monday = first + (java.util.Calendar.MONDAY - weekStart + 7) % 7;
        int days = 0;
        for (int d = monday; d < monday + 7; d++) {
            days += sum("s2", d, "active_min") > 0 ? 1 : 0;
        }
        int active = sum("s2", monday, monday + 6, "active_min");
        idleUntil("report", () -> texts(root).contains(app.getString(R.string.duration_minutes_f, active)));
        screenshot(activity, "e7-weekly");
        String shown = texts(root);
        assertTrue(shown, shown.contains(app.getString(R.string.days_f, days)));
        assertTrue(shown, shown.contains(sum("s2", monday, monday + 6, "kcal") + app.getString(R.string.calories_kilocalorie)));
        rows("s2", monday, monday + 6).filter(c -> !c[8].isEmpty() && Integer.parseInt(c[5]) > 0)
                .forEach(c -> assertTrue(shown.contains(seed("s2", null, "kinds").getAsJsonObject()
                        .getAsJsonObject(c[8]).get("name").getAsString())));

        // E8: the poster, saved to the album and shared to the five platforms, each a picture of it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.action_download).performClick();
        SportsWeeklyPosterActivity poster = startNext(SportsWeeklyPosterActivity.class);
        screenshot(poster, "e8-poster");
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        int before = album.exists() ? album.list().length : 0;
        poster.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.prompt_save_completed), ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.wechat, R.id.wechat_moments, R.id.qq, R.id.qzone, R.id.weibo}) {
            poster.findViewById(id).performClick();
            advance(10);
        }
        assertEquals(before + 6, album.list().length);

        // The card: the week's minutes, the student's avatar and name.
        poster.findViewById(R.id.cardview).performClick();
        assertTrue(poster.isFinishing());
        SportsWeeklyCardActivity card = startNext(SportsWeeklyCardActivity.class);
        idleUntil("name", () -> seed("s2", null, "students").getAsJsonArray().get(1).getAsJsonObject().get("name").getAsString()
                .equals(((TextView) card.findViewById(R.id.fullname)).getText().toString()));
        assertEquals(String.valueOf(sum("s2", monday, monday + 6, "effective_min")),
                ((TextView) card.findViewById(R.id.duration1)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.duration)).getText().toString().startsWith(String.valueOf(active)));
        screenshot(card, "e8-card");
    }
}
