package cn.belrimex.app4parents.ui.sport;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import me.galrara.utils.calendar.CalendarUtils;

/** What the sports tests share: sums of the server's data file, and the texts a screen shows. */
public final class SportsTesting {

    private static final List<String> COLUMNS = Arrays.asList(
            "student", "day", "hour", "steps", "kcal", "active_min", "effective_min", "heart_rate", "kind");

    private SportsTesting() {
    }

    /** The sum of a column of stubs/parentapi/data/records.csv for the student over days from..to (offsets from today). */
    public static int sum(String student, int from, int to, String column) {
        return rows(student, from, to).mapToInt(c -> Integer.parseInt(c[COLUMNS.indexOf(column)])).sum();
    }

    /** The records of the student over days from..to, split into columns. */
    public static Stream<String[]> rows(String student, int from, int to) {
        try {
            return Files.readAllLines(Paths.get("stubs/parentapi/data/records.csv")).stream().skip(1)
                    .map(line -> line.split(",", -1))
                    .filter(c -> c[0].equals(student) && Integer.parseInt(c[1]) >= from && Integer.parseInt(c[1]) <= to);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static int sum(String student, int day, String column) {
        return sum(student, day, day, column);
    }

    /** Every text shown in the view tree, joined by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A figure of the student in stubs/parentapi/data/parentapi.json, e.g. ("s1", "exercise_goal", "steps"). */
    public static JsonElement seed(String student, String group, String key) {
        try {
            JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/parentapi/data/parentapi.json")), "UTF-8")).getAsJsonObject();
            for (JsonElement e : group == null ? new com.google.gson.JsonArray() : config.getAsJsonArray("students")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(student)) {
                    return e.getAsJsonObject().getAsJsonObject(group).get(key);
                }
            }
            return config.get(key);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The day's score by the server's contract: steps 30, effective time 50, calories 20, each capped at its goal. */
    public static int score(String student, int day) {
        return (int) Math.round(30 * Math.min(1, (double) sum(student, day, "steps") / seed(student, "exercise_goal", "steps").getAsInt())
                + 50 * Math.min(1, sum(student, day, "effective_min") * 60.0 / seed(student, null, "effective_goal_seconds").getAsInt())
                + 20 * Math.min(1, (double) sum(student, day, "kcal") / seed(student, "exercise_goal", "calories").getAsInt()));
    }

    /** The first day, by the app's calendar (its locale's week start), of the week holding the day. */
    public static LocalDate firstDayOfWeek(Context context, LocalDate day) {
        int weekStart = CalendarUtils.getCalendar(context).getFirstDayOfWeek();
        return day.minusDays((day.getDayOfWeek().getValue() % 7 + 1 - weekStart + 7) % 7);
    }

    /** Taps a day cell of a calendar grid whose first cell is the given day (7 cells of 48dp a row). */
    public static void tapDay(View grid, LocalDate first, LocalDate day) {
        int index = (int) (day.toEpochDay() - first.toEpochDay());
        float size = grid.getResources().getDisplayMetrics().density * 48;
        float x = (index % 7 + 0.5f) * grid.getWidth() / 7;
        float y = (index / 7 + 0.5f) * size;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view of the class in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
