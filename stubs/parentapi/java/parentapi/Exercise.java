package parentapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * The exercise figures of the ParentAPI stand-in: the hourly records of data/records.csv (day
 * offsets from today) plus the homework sessions the app reports, summed per hour, day, week or
 * month. Durations are seconds, mileage kilometres, timestamps epoch milliseconds.
 */
final class Exercise {

    static final String HOMEWORK = "homework";

    /** An hour of the data file, or a reported homework session. */
    static final class Record {
        final String student;
        final LocalDateTime start;
        final LocalDateTime end;
        final int steps;
        final int kcal;
        final int active;
        final int effective;
        final int heartRate;
        final String kind;

        Record(String student, LocalDateTime start, LocalDateTime end, int steps, int kcal, int active,
               int effective, int heartRate, String kind) {
            this.student = student;
            this.start = start;
            this.end = end;
            this.steps = steps;
            this.kcal = kcal;
            this.active = active;
            this.effective = effective;
            this.heartRate = heartRate;
            this.kind = kind;
        }
    }

    /** Sums of the records that start in a span. */
    static final class Totals {
        int steps;
        int kcal;
        int active;
        int effective;
        int sessions;
        long heartRateSum;
        long heartRateWeight;
        LocalDateTime last;
        final Map<String, Integer> effectiveByKind = new LinkedHashMap<>();
        final Map<String, Integer> sessionsByKind = new LinkedHashMap<>();

        int heartRateAverage() {
            return heartRateWeight == 0 ? 0 : (int) Math.round((double) heartRateSum / heartRateWeight);
        }
    }

    final ZoneId zone;
    final LocalDate firstDay;
    private final JsonObject config;
    private final Map<String, JsonObject> students;
    private final List<Record> records = new ArrayList<>();

    Exercise(Path csv, JsonObject config, Map<String, JsonObject> students, ZoneId zone) throws IOException {
        this.config = config;
        this.students = students;
        this.zone = zone;
        LocalDate today = LocalDate.now(zone);
        LocalDate first = today;
        List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] c = line.split(",", -1);
            if (c.length < 9) {
                continue;
            }
            LocalDate day = today.plusDays(Integer.parseInt(c[1]));
            LocalDateTime start = day.atTime(Integer.parseInt(c[2]), 0);
            records.add(new Record(c[0], start, start.plusHours(1), Integer.parseInt(c[3]), Integer.parseInt(c[4]),
                    Integer.parseInt(c[5]) * 60, Integer.parseInt(c[6]) * 60, Integer.parseInt(c[7]), c[8]));
            first = day.isBefore(first) ? day : first;
        }
        firstDay = first;
    }

    synchronized void add(Record record) {
        records.add(record);
    }

    /** Sums the student's records starting in [from, to); runs of back-to-back active records count as one session. */
    synchronized Totals totals(String student, LocalDateTime from, LocalDateTime to) {
        Totals t = new Totals();
        List<Record> span = new ArrayList<>();
        for (Record r : records) {
            if (r.student.equals(student) && !r.start.isBefore(from) && r.start.isBefore(to)) {
                span.add(r);
            }
        }
        span.sort((a, b) -> a.start.compareTo(b.start));
        LocalDateTime activeEnd = null;
        for (Record r : span) {
            t.steps += r.steps;
            t.kcal += r.kcal;
            t.active += r.active;
            t.effective += r.effective;
            int weight = Math.max(r.active, 60);
            t.heartRateSum += (long) r.heartRate * weight;
            t.heartRateWeight += weight;
            t.last = t.last == null || r.end.isAfter(t.last) ? r.end : t.last;
            if (r.active > 0) {
                if (HOMEWORK.equals(r.kind) || !r.start.equals(activeEnd)) {
                    t.sessions++;
                    t.sessionsByKind.merge(r.kind, 1, Integer::sum);
                }
                activeEnd = r.end;
            }
            if (r.effective > 0) {
                t.effectiveByKind.merge(r.kind, r.effective, Integer::sum);
            }
        }
        return t;
    }

    Totals day(String student, LocalDate date) {
        return totals(student, date.atStartOfDay(), date.plusDays(1).atStartOfDay());
    }

    /** The lowest heart rate of the student's records, or 80 without any. */
    synchronized int restingHeartRate(String student) {
        int min = Integer.MAX_VALUE;
        for (Record r : records) {
            if (r.student.equals(student) && r.heartRate > 0) {
                min = Math.min(min, r.heartRate);
            }
        }
        return min == Integer.MAX_VALUE ? 80 : min;
    }

    long millis(LocalDateTime time) {
        return time.atZone(zone).toInstant().toEpochMilli();
    }

    /** The last sync: the end of the span's last record, not later than now; null without records. */
    Long synced(Totals t) {
        return t.last == null ? null : Math.min(millis(t.last), System.currentTimeMillis());
    }

    static LocalDate date(String value) {
        try {
            return LocalDate.parse(value);
        } catch (DateTimeException | NullPointerException e) {
            throw new ParentApiServer.ApiError(20003, "bad date: " + value);
        }
    }

    /** Bucket bounds of a series: 24 hours of "daily", 7 days of "weekly", the days of a "monthly" year_month. */
    static List<LocalDateTime> bounds(String period, String param) {
        List<LocalDateTime> bounds = new ArrayList<>();
        if ("daily".equals(period)) {
            LocalDateTime start = date(param).atStartOfDay();
            for (int h = 0; h <= 24; h++) {
                bounds.add(start.plusHours(h));
            }
            return bounds;
        }
        LocalDate start;
        int days = 7;
        if ("monthly".equals(period)) {
            try {
                YearMonth month = YearMonth.parse(param);
                start = month.atDay(1);
                days = month.lengthOfMonth();
            } catch (DateTimeException | NullPointerException e) {
                throw new ParentApiServer.ApiError(20003, "bad year_month: " + param);
            }
        } else {
            start = date(param);
        }
        for (int d = 0; d <= days; d++) {
            bounds.add(start.plusDays(d).atStartOfDay());
        }
        return bounds;
    }

    private Map<String, Object> series(String student, List<LocalDateTime> bounds, ToIntFunction<Totals> value,
                                       String valuesKey, int goal, String goalsKey) {
        List<Long> dates = new ArrayList<>();
        List<Integer> values = new ArrayList<>();
        List<Integer> goals = new ArrayList<>();
        for (int i = 0; i + 1 < bounds.size(); i++) {
            dates.add(millis(bounds.get(i)));
            values.add(value.applyAsInt(totals(student, bounds.get(i), bounds.get(i + 1))));
            goals.add(goal);
        }
        return ParentApiServer.map("dates", dates, valuesKey, values, goalsKey, goals);
    }

    private Totals all(String student, List<LocalDateTime> bounds) {
        return totals(student, bounds.get(0), bounds.get(bounds.size() - 1));
    }

    private int goal(String student, String key) {
        return students.get(student).getAsJsonObject("exercise_goal").get(key).getAsInt();
    }

    int effectiveGoal() {
        return config.get("effective_goal_seconds").getAsInt();
    }

    /** Kilometres for the steps at a stride of 0.45 of the student's height. */
    float mileage(String student, int steps) {
        int height = students.get(student).getAsJsonObject("body_index").get("height").getAsInt();
        return Math.round(steps * height * 0.45f / 1000f) / 100f;
    }

    Map<String, Object> steps(String student, String period, String param) {
        List<LocalDateTime> bounds = bounds(period, param);
        return ParentApiServer.map("mileage", mileage(student, all(student, bounds).steps),
                period, series(student, bounds, t -> t.steps, "steps", goal(student, "steps"), "steps_goals"));
    }

    Map<String, Object> calories(String student, String period, String param) {
        List<LocalDateTime> bounds = bounds(period, param);
        return ParentApiServer.map(period, series(student, bounds, t -> t.kcal, "calories", goal(student, "calories"), "calories_goals"),
                "effect_vivid", vivid("calories", all(student, bounds).kcal));
    }

    Map<String, Object> effectiveDuration(String student, String period, String param) {
        List<LocalDateTime> bounds = bounds(period, param);
        return ParentApiServer.map("details", details(all(student, bounds)), period, effectiveSeries(student, bounds));
    }

    Map<String, Object> effectiveSeries(String student, List<LocalDateTime> bounds) {
        return series(student, bounds, t -> t.effective, "effective_exercise_durations", effectiveGoal(), "effective_exercise_goals");
    }

    /** The effective time per kind of exercise, with its share of the whole. */
    List<Map<String, Object>> details(Totals t) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (Map.Entry<String, Integer> e : t.effectiveByKind.entrySet()) {
            JsonObject kind = kind(e.getKey());
            details.add(ParentApiServer.map("color", kind.get("color").getAsString(), "duration", e.getValue(),
                    "name", kind.get("name").getAsString(), "percent", Math.round(e.getValue() * 100f / t.effective) + "%"));
        }
        return details;
    }

    JsonObject kind(String key) {
        JsonObject kinds = config.getAsJsonObject("kinds");
        return kinds.has(key) ? kinds.getAsJsonObject(key) : kinds.getAsJsonObject("run");
    }

    String vivid(String key, double value) {
        JsonObject vivid = config.getAsJsonObject("vivid").getAsJsonObject(key);
        return String.format(vivid.get("text").getAsString(), Math.round(value / vivid.get("per").getAsDouble()));
    }

    /**
     * The student's place among all students by a figure of the span: 1 is the highest, and ties
     * take the lower place, so the share the app shows as surpassed is the share strictly behind.
     */
    Map<String, Object> ranking(String student, LocalDateTime from, LocalDateTime to, ToIntFunction<Totals> figure) {
        int own = figure.applyAsInt(totals(student, from, to));
        int ranking = students.size();
        for (String other : students.keySet()) {
            if (figure.applyAsInt(totals(other, from, to)) < own) {
                ranking--;
            }
        }
        return ParentApiServer.map("ranking", ranking, "range_name", config.get("ranking_range").getAsString(),
                "ranking_base", students.size());
    }

    /** Score 0..100 of a day: steps 30, effective time 50, calories 20 (each capped at its goal). */
    int score(String student, Totals t) {
        double score = 30 * Math.min(1, (double) t.steps / goal(student, "steps"))
                + 50 * Math.min(1, (double) t.effective / effectiveGoal())
                + 20 * Math.min(1, (double) t.kcal / goal(student, "calories"));
        return (int) Math.round(score);
    }

    /** The place of the score's grade in the app's grades arrays (and data/parentapi.json's grades): 0 is the best. */
    static int grade(int score) {
        return score >= 90 ? 0 : score >= 60 ? 1 : 2;
    }

    String gradeName(int score) {
        return config.getAsJsonArray("grades").get(grade(score)).getAsString();
    }

    /** 0 light, 1 moderate, 2 heavy by the active time per day. */
    static int amountAssess(int activePerDay) {
        return activePerDay < 1800 ? 0 : activePerDay < 3600 ? 1 : 2;
    }

    /** 0 low, 1 middle, 2 high by the effective share of the active time. */
    static int efficiencyAssess(Totals t) {
        double ratio = t.active == 0 ? 0 : (double) t.effective / t.active;
        return ratio < 0.4 ? 0 : ratio < 0.7 ? 1 : 2;
    }

    Map<String, Object> daily(String student, LocalDate date) {
        LocalDateTime from = date.atStartOfDay();
        LocalDateTime to = from.plusDays(1);
        Totals t = day(student, date);
        return ParentApiServer.map(
                "timestamp", synced(t),
                "exercise_times", t.sessions,
                "exercise_duration", t.active,
                "heart_rate_average", t.heartRateAverage(),
                "effective_exercise_duration", ParentApiServer.map("details", details(t),
                        "ranking", ranking(student, from, to, x -> x.effective), "effective_exercise_goal", effectiveGoal()),
                "steps", ParentApiServer.map("steps", t.steps, "steps_goal", goal(student, "steps"),
                        "ranking", ranking(student, from, to, x -> x.steps), "mileage", mileage(student, t.steps)),
                "calories", ParentApiServer.map("calories", t.kcal, "calories_goal", goal(student, "calories"),
                        "ranking", ranking(student, from, to, x -> x.kcal)));
    }

    Map<String, Object> dailyScore(String student, LocalDate date) {
        Totals t = day(student, date);
        int score = score(student, t);
        return ParentApiServer.map("exercise_efficiency_assess", efficiencyAssess(t),
                "exercise_amount_assess", amountAssess(t.active), "score", score, "grade", gradeName(score),
                "timestamp", synced(t));
    }

    /** 0 without exercise, else the effective share of the goal in percent (at least 1, at most 100). */
    Map<String, Object> calendar(String student, LocalDate start) {
        List<Long> dates = new ArrayList<>();
        List<Integer> completion = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            Totals t = day(student, start.plusDays(d));
            dates.add(millis(start.plusDays(d).atStartOfDay()));
            completion.add(t.active == 0 && t.effective == 0 ? 0
                    : Math.max(1, Math.min(100, t.effective * 100 / effectiveGoal())));
        }
        return ParentApiServer.map("dates", dates, "completion", completion);
    }

    Map<String, Object> weekly(String student, LocalDate start, String imageBase) {
        LocalDateTime from = start.atStartOfDay();
        Totals t = totals(student, from, from.plusDays(7));
        Totals last = totals(student, from.minusDays(7), from);
        JsonObject radar = config.getAsJsonObject("radar");
        int max = radar.get("weekly_minutes_max").getAsInt();
        List<Map<String, Object>> indicators = new ArrayList<>();
        List<Integer> thisWeek = new ArrayList<>();
        List<Integer> lastWeek = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("kinds").entrySet()) {
            JsonObject kind = e.getValue().getAsJsonObject();
            if (kind.has("ability")) {
                indicators.add(ParentApiServer.map("name", kind.get("ability").getAsString(), "min", 0, "max", max));
                thisWeek.add(t.effectiveByKind.getOrDefault(e.getKey(), 0) / 60);
                lastWeek.add(last.effectiveByKind.getOrDefault(e.getKey(), 0) / 60);
            }
        }
        List<Map<String, Object>> effect = new ArrayList<>();
        for (Map.Entry<String, Integer> e : t.sessionsByKind.entrySet()) {
            if (!e.getKey().isEmpty()) {
                effect.add(ParentApiServer.map("name", kind(e.getKey()).get("name").getAsString(), "quantity", e.getValue(),
                        "icon", imageBase + "icon_" + e.getKey() + ".png", "unit", config.get("effect_unit").getAsString()));
            }
        }
        float mileage = mileage(student, t.steps);
        return ParentApiServer.map(
                "mileage", mileage, "mileage_icon", imageBase + "icon_mileage.png",
                "mileage_effect_vivid", vivid("mileage", mileage),
                "calories", t.kcal, "calories_icon", imageBase + "icon_calories.png",
                "calories_effect_vivid", vivid("calories", t.kcal),
                "exercise_duration", t.active, "exercise_duration_icon", imageBase + "icon_duration.png",
                "exercise_duration_effect_vivid", vivid("exercise_duration", t.active),
                "radar", ParentApiServer.map("indicators", indicators, "series", List.of(
                        ParentApiServer.map("name", radar.get("this_week").getAsString(), "value", thisWeek),
                        ParentApiServer.map("name", radar.get("last_week").getAsString(), "value", lastWeek))),
                "effect", effect);
    }

    Map<String, Object> weeklyExtension(String student, LocalDate start, String imageBase) {
        LocalDateTime from = start.atStartOfDay();
        LocalDateTime to = from.plusDays(7);
        Totals t = totals(student, from, to);
        int days = 0;
        int scoreSum = 0;
        int scored = 0;
        LocalDate today = LocalDate.now(zone);
        for (int d = 0; d < 7; d++) {
            Totals day = day(student, start.plusDays(d));
            days += day.active > 0 ? 1 : 0;
            if (!start.plusDays(d).isAfter(today)) {
                scoreSum += score(student, day);
                scored++;
            }
        }
        int score = scored == 0 ? 0 : Math.round((float) scoreSum / scored);
        int amount = amountAssess(scored == 0 ? 0 : t.active / scored);
        String birthday = students.get(student).get("birthday").getAsString();
        int age = Period.between(date(birthday), today).getYears();
        return ParentApiServer.map(
                "exercise_duration", ParentApiServer.map(
                        "total_duration", t.active, "effective_duration", t.effective,
                        "ranking", ranking(student, from, to, x -> x.effective),
                        "efficiency_rank", ranking(student, from, to, x -> x.active == 0 ? 0 : x.effective * 1000 / x.active),
                        "suggested_effective_duration", effectiveGoal(),
                        "suggested_heart_rate_min", Math.round((220 - age) * 0.6f),
                        "suggested_weekly_effective_duration", effectiveGoal() * 7,
                        "exercise_amount_assess", amount,
                        "details", details(t)),
                "exercise_days", days, "exercise_times", t.sessions,
                "exercise_amount_assess", amount, "exercise_efficiency_assess", efficiencyAssess(t),
                "grade", gradeName(score), "score", score,
                "suggestion", imageBase + "suggestion_" + grade(score) + ".png");
    }

    Map<String, Object> bmi(String student) {
        JsonObject body = students.get(student).getAsJsonObject("body_index");
        float meters = body.get("height").getAsInt() / 100f;
        float bmi = meters == 0 ? 0 : Math.round(body.get("weight").getAsFloat() / (meters * meters) * 10) / 10f;
        List<Map<String, Object>> table = new ArrayList<>();
        String suggestion = "";
        for (JsonElement e : config.getAsJsonArray("bmi_table")) {
            JsonObject row = e.getAsJsonObject();
            float min = row.get("min").getAsFloat();
            float max = row.get("max").getAsFloat();
            table.add(ParentApiServer.map("bmi_str", row.get("bmi_str").getAsString(), "min", min, "max", max,
                    "color", row.get("color").getAsString()));
            if (bmi >= min) {
                suggestion = row.get("suggestion").getAsString();
            }
        }
        return ParentApiServer.map("bmi", bmi, "suggestion", suggestion, "reference_table", table);
    }
}
