/*
 * A Robolectric test of the main screen's sports tab for student s2, with the expected values
 * taken from the seed. It waits for today's steps and the avatar, then checks the score ring, the
 * grade badge, the amount assessment, the effective ratio, the goals and the group header above
 * the steps row. It then compares the week's calendar marks with a share worked out from the seed.
 * Next it taps yesterday on the month grid, and finally points the app at an unreachable port,
 * taps the day before to get the error view and retries. The marks helper reads the calendar
 * fragment's private scheme map by reflection once it has been filled.
 */
package cn.belrimex.app4parents.ui.sport;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.sport.SportsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.model.rowspec.common.RowGroupSpec;
import cn.belrimex.app4parents.ui.main.MainActivity;

import com.haibin.calendarview.MonthView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fit.knowhatodo.app.detail.AlternativeCalendarStyledDetailsFragment;

import mva3.adapter.ItemViewHolder;

/** The sports tab's day of the watched student, its week marks, another day, the error view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class SportsTest {

    @Test
    public void showsTheDayTheServerComputed() throws Exception {
        Application app = app();
        signInWatching("s2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // Waiting for today's steps text means the day's data has loaded before anything else is
        // read.
        idleUntil("today", () -> texts(root).contains(app.getString(R.string.mileage_step_f, sum("s2", 0, "steps"))));
        screenshot(main, "sports");
        // The student's avatar from the server replaces the default one.
        idleUntil("avatar", () -> shadowOf(((ImageView) root.findViewById(R.id.avatar)).getDrawable())
                .getCreatedFromResId() != R.drawable.ic_avatar_default);

        int score = score("s2", 0);
        String shown = texts(root);
        // The bars around the score keep a score such as 8 from matching inside a longer number
        // like 85.
        assertTrue(shown, shown.contains("|" + score + "|"));
        // The score's ring and its title (the tooltip's tap target); the steps' and calories'
        // percentages beside their rankings.
        assertEquals(score, ((ProgressBar) root.findViewById(R.id.score_chart)).getProgress());
        assertTrue(shown.contains("|" + app.getString(R.string.exercise_score) + "|"));
        ArrayList<View> percents = new ArrayList<>();
        root.findViewsWithText(percents, "%", View.FIND_VIEWS_WITH_TEXT);
        // Every view whose text holds "%" must have been laid out with a width above zero, so the
        // percentages are actually visible.
        percents.forEach(v -> assertTrue(((TextView) v).getText().toString(), v.getWidth() > 0));
        // The grade badge comes from the score: 90 or more uses grade0, 60 to 89 uses grade1,
        // lower uses grade2. A score of 75 picks index 1.
        assertEquals(new int[]{R.drawable.rounded_grade0, R.drawable.rounded_grade1, R.drawable.rounded_grade2}
                [score >= 90 ? 0 : score >= 60 ? 1 : 2],
                shadowOf(((ImageView) root.findViewById(R.id.grade)).getDrawable()).getCreatedFromResId());
        String[] amounts = app.getResources().getStringArray(R.array.exercise_amount_assesses);
        int active = sum("s2", 0, "active_min") * 60;
        // Active minutes are turned into seconds and bucketed below 1800, below 3600, or
        // otherwise. For example, 45 minutes = 2700 s, which picks entry 1.
        assertTrue(shown.contains(amounts[active < 1800 ? 0 : active < 3600 ? 1 : 2]));
        // Both sides are in minutes: the seed's goal seconds are divided by 60 to match.
        assertTrue(shown.contains(sum("s2", 0, "effective_min") + "/" + seed("s2", null, "effective_goal_seconds").getAsInt() / 60));
        assertTrue(shown.contains(app.getString(R.string.mileage_step_f, seed("s2", "exercise_goal", "steps").getAsInt())));
        assertTrue(shown.contains(app.getString(R.string.calories_kilocalorie_f, sum("s2", 0, "kcal"))));
        assertTrue(shown.contains(app.getString(R.string.calories_kilocalorie_f, seed("s2", "exercise_goal", "calories").getAsInt())));
        // Steps and calories stand in their group, under its header.
        ArrayList<View> steps = new ArrayList<>();
        root.findViewsWithText(steps, app.getString(R.string.mileage_step_f, sum("s2", 0, "steps")), View.FIND_VIEWS_WITH_TEXT);
        View row = steps.get(0);
        // Climbs from the steps text up to the RecyclerView's direct child. The child just before
        // it must hold a RowGroupSpec, the group header.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        assertTrue(((ItemViewHolder<?>) list.getChildViewHolder(list.getChildAt(list.indexOfChild(row) - 1)))
                .getItem() instanceof RowGroupSpec);

        // The week's marks: 0 for a day without exercise, else the effective share of the goal.
        LocalDate today = LocalDate.now();
        LocalDate first = firstDayOfWeek(app, today);
        Map<String, com.haibin.calendarview.Calendar> marks = marks(main);
        for (int d = 0; d < 7; d++) {
            int offset = (int) (first.plusDays(d).toEpochDay() - today.toEpochDay());
            int effective = sum("s2", offset, "effective_min") * 60;
            // The mark is 0 when the day has neither active nor effective time. Otherwise it is
            // the effective share of 3600 s, kept between 1 and 100: 90 s gives 2, 20 s gives 0
            // raised to 1, and two hours gives 200 lowered to 100.
            int expected = sum("s2", offset, "active_min") == 0 && effective == 0 ? 0 : Math.max(1, Math.min(100, effective * 100 / 3600));
            // Marks are keyed by BASIC_ISO_DATE, eight digits of year, month and day.
            assertEquals(String.valueOf(expected), marks.get(first.plusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE)).getScheme());
        }

        // Yesterday, picked on the month grid.
        MonthView month = find(root, MonthView.class);
        // The month grid begins on the first day of the week holding the 1st. tapDay is given that
        // start to find yesterday's cell.
        LocalDate grid = firstDayOfWeek(app, today.withDayOfMonth(1));
        tapDay(month, grid, today.minusDays(1));
        idleUntil("yesterday", () -> texts(root).contains(app.getString(R.string.mileage_step_f, sum("s2", -1, "steps"))));
        assertTrue(texts(root).contains("|" + score("s2", -1) + "|"));

        // The day before, with the server out of reach: the error view; its button retries.
        ServerProvider.getDefault(app).setDefaultBaseUrl("http://127.0.0.1:1");
        tapDay(month, grid, today.minusDays(2));
        idleUntil("error view", () -> root.findViewById(android.R.id.button1) != null
                && root.findViewById(android.R.id.button1).isShown());
        app();
        // The button is pressed while the address still points at port 1. The retried load is
        // still expected to show the day before's steps.
        root.findViewById(android.R.id.button1).performClick();
        idleUntil("retried", () -> texts(root).contains(app.getString(R.string.mileage_step_f, sum("s2", -2, "steps"))));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, com.haibin.calendarview.Calendar> marks(MainActivity main) throws Exception {
        Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_container);
        // The calendar fragment keeps its marks in a private field, read here by reflection.
        Field field = AlternativeCalendarStyledDetailsFragment.class.getDeclaredField("mCalendarSchemes");
        field.setAccessible(true);
        // The lambda cannot throw the checked IllegalAccessException, so it is rethrown as an
        // AssertionError that fails the test.
        idleUntil("marks", () -> {
            try {
                return field.get(fragment) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return (Map<String, com.haibin.calendarview.Calendar>) field.get(fragment);
    }
}
