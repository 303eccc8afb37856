/*
 * Plain Robolectric unit tests that build exercise models by hand, with no server. They pass them
 * through SportsSpecsFactory or CalendarFactory and compare the resulting text, colours and lists.
 * The cases cover missing sections, assessment codes outside the string arrays, percentages capped
 * at the goal, ranking shares below zero, detail lists shown in reverse with a fallback colour,
 * and calendar marks for a day with no data or a date left without a value.
 */
package cn.belrimex.app4parents.ui.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.ExerciseCompletionSeries;
import cn.belrimex.app4parents.model.exercise.ExerciseDaily;
import cn.belrimex.app4parents.model.exercise.ExerciseDailyScore;
import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.Ranking;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the sports tab's rows and calendar marks rest on, for answers the seed never gives. */
@RunWith(RobolectricTestRunner.class)
public class SportsRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missingSectionsShowZeroAndOutOfRangeCodesTakeTheEnds() {
        // Only the score is filled in. Steps, calories and effective duration stay null, so every
        // figure from them must show as zero.
        ExerciseDaily daily = new ExerciseDaily();
        daily.tvScore = new ExerciseDailyScore();
        // -1 and 9 lie outside the assessment arrays. The expected results are the first and last
        // entries, so codes are clamped to the ends.
        daily.tvScore.exerciseAmountAssess = -1;
        daily.tvScore.exerciseEfficiencyAssess = 9;
        daily.exerciseDuration = 150;
        SportsSpecs specs = SportsSpecsFactory.create(app).createSpecs(daily);

        assertEquals(app.getResources().getStringArray(R.array.exercise_amount_assesses)[0],
                specs.score.exerciseAmount.toString());
        String[] efficiencies = app.getResources().getStringArray(R.array.exercise_efficiency_assesses);
        assertEquals(efficiencies[efficiencies.length - 1], specs.score.exerciseEfficiency.toString());
        assertEquals("0%", specs.steps.completionPercent.toString());
        assertEquals("0%", specs.calories.completionPercent.toString());
        assertEquals(app.getString(R.string.students_surpassed_proportion_f, "0%"), specs.duration.surpassedPercent.toString());
        assertTrue(specs.duration.completionProportion.toString().startsWith("0/0"));
        // An exerciseDuration of 150 must give a summary that starts with "2".
        assertTrue(specs.summary.exerciseDuration.toString().startsWith("2"));
        // No sync time is supplied, so the shown sync date must fall within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - specs.syncDate.date.getTime()) < 60_000);
    }

    @Test
    public void percentsStopAtTheGoalAndDetailsChartInReverse() {
        ExerciseDaily daily = new ExerciseDaily();
        daily.tvScore = new ExerciseDailyScore();
        daily.steps = new ExerciseDaily.Steps();
        // 12000 of 10000 steps would be 120%, but the completion stays at "100%".
        daily.steps.steps = 12000;
        daily.steps.stepsGoal = 10000;
        // Ranking 3 of 40 means 37 of 40 students are beaten: 37 / 40 = 92.5%.
        daily.steps.ranking = ranking(3, 40);
        daily.calories = new ExerciseDaily.Calories();
        daily.calories.calories = 1;
        // 1 of 3 gives 33.33…%, shown with one decimal as "33.3%".
        daily.calories.caloriesGoal = 3;
        // Rank 50 of a base of 40 would give (40 - 50) / 40 = -25%. The shown share is "0%"
        // instead.
        daily.calories.ranking = ranking(50, 40);
        daily.effectiveDuration = new ExerciseDaily.EffectiveDuration();
        daily.effectiveDuration.effectiveGoal = 3600;
        // Seconds are shown as minutes, 30 s as 0.5 and 90 s as 1.5, in reverse order of input. An
        // unreadable colour falls back to tiffany_blue, and "#FF0000" parses to Color.RED.
        daily.effectiveDuration.details = Arrays.asList(detail("跑步", "#FF0000", 90), detail("跳绳", "not a colour", 30));
        SportsSpecs specs = SportsSpecsFactory.create(app).createSpecs(daily);

        assertEquals("100%", specs.steps.completionPercent.toString());
        assertTrue(specs.steps.surpassedPercent.toString().contains("92.5%"));
        assertEquals("33.3%", specs.calories.completionPercent.toString());
        assertEquals(app.getString(R.string.students_surpassed_proportion_f, "0%"), specs.calories.surpassedPercent.toString());
        assertEquals(Arrays.asList("跳绳", "跑步"), specs.duration.labels);
        assertEquals(Arrays.asList(0.5f, 1.5f), specs.duration.durations);
        assertEquals(Arrays.asList(ContextCompat.getColor(app, R.color.tiffany_blue), Color.RED), specs.duration.colors);
        // 90 + 30 = 120 s makes 2 of the goal's 3600 s = 60 minutes, so the text reads "2/60".
        assertTrue(specs.duration.completionProportion.toString().startsWith("2/60"));
        assertEquals(60, specs.duration.goal);
    }

    @Test
    public void marksColourDaysByCompletionAndDropUnpairedDates() {
        // Calendar.getInstance keeps the current time of day. The three dates are exactly 24 hours
        // apart.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(2026, java.util.Calendar.DECEMBER, 30);
        ExerciseCompletionSeries series = new ExerciseCompletionSeries();
        series.dates = Arrays.asList(day.getTimeInMillis(), day.getTimeInMillis() + 86_400_000L, day.getTimeInMillis() + 2 * 86_400_000L);
        // Three dates but only two completions: the third date has no value and must be dropped,
        // which leaves two marks.
        series.completion = Arrays.asList(ExerciseCompletionSeries.NO_DATA, 40);
        Map<String, com.haibin.calendarview.Calendar> marks = CalendarFactory.create(app).createSchemes(series);

        assertEquals(2, marks.size());
        // Marks are keyed by date as eight digits (year, month, day). The calendar library's month
        // is counted from 1, so December is 12.
        com.haibin.calendarview.Calendar none = marks.get("20261230");
        assertEquals(12, none.getMonth());
        // NO_DATA is shown as "0" in lighter_red. A real completion such as 40 shows its number in
        // green_dark.
        assertEquals("0", none.getScheme());
        assertEquals(ContextCompat.getColor(app, R.color.lighter_red), none.getSchemeColor());
        assertEquals(ContextCompat.getColor(app, R.color.green_dark), marks.get("20261231").getSchemeColor());
        assertEquals("40", marks.get("20261231").getScheme());
    }

    private static Ranking ranking(int ranking, int base) {
        Ranking r = new Ranking();
        r.ranking = ranking;
        r.rankingBase = base;
        return r;
    }

    private static ExerciseDetail detail(String name, String color, long seconds) {
        ExerciseDetail d = new ExerciseDetail();
        d.name = name;
        d.color = color;
        d.duration = seconds;
        return d;
    }
}
