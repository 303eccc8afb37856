/*
 * Exercises the two exercise rooms through the video players collected in PLAYERS and the
 * student's pending records. The effective room stores a pending record as it starts, plays the
 * warm-up and then the day's exercise, and asks before finishing under five minutes. Past five
 * minutes it opens the report, and its duration is written to the pending record. The default room
 * can be left early without a report, and reaching the end of its video opens the report even
 * before five minutes. The helpers pick the working day's downloaded video file, fetch the newest
 * pending record and press the finish dialog's buttons.
 */
package cn.belrimex.app4parents.ui.homework;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.homework.HomeworkTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.PendingHomework;
import cn.belrimex.app4parents.ui.homework.exerciseroom.DefaultExerciseRoomActivity;
import cn.belrimex.app4parents.ui.homework.exerciseroom.EffectiveExerciseRoomActivity;
import cn.belrimex.app4parents.ui.homework.report.ExerciseReportActivity;
import cn.belrimex.app4parents.util.EnvironmentUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Collections;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The exercise rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExerciseRoomTest {

    static File video(Activity room, String object) {
        // Builds the path the room plays from: the object's file inside the working day's download
        // folder.
        return new File(EnvironmentUtils.getDldLocationDir(room, workday()), object);
    }

    /** The latest pending record of s1, once the room has stored its start. */
    static PendingHomework pending() {
        idleUntil("pending record", () -> !records("s1").isEmpty());
        // The record with the greatest start time is the one of the room just opened, not an older
        // one.
        return Collections.max(records("s1"), Comparator.comparingLong(record -> record.start));
    }

    /** Presses a button of the room's "finish early?" dialog. */
    static void earlyFinish(FragmentActivity room, int button) {
        // Advancing first lets the dialog fragment be added and shown; advancing after the click
        // lets its result run.
        advance(100);
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("alert.finish");
        assertTrue(dialog.getDialog().isShowing());
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        advance(100);
    }

    @Test
    public void theEffectiveRoomPlaysEachCourseAndReportsAfterFiveMinutes() {
        signInWatching("s1");
        EffectiveExerciseRoomActivity room = room(EffectiveExerciseRoomActivity.class, false);
        PendingHomework start = pending();
        // The record starts at zero duration; the duration is filled in only when the room
        // reports.
        assertEquals(0, start.duration);
        assertEquals(file(video(room, "warmup.mp4")), source(PLAYERS.get(0)));
        assertTrue(PLAYERS.get(0).isPlaying());

        // The warm-up ends after 2 minutes: the day's exercise follows.
        Calendar day = Calendar.getInstance();
        day.setTime(workday());
        String exercise = planTitle(day);
        // 121 seconds passes the two-minute warm-up, so the second of the two courses plays and
        // the elapsed time reads 02:01.
        advance(121_000);
        assertEquals("2/2", ((TextView) room.findViewById(android.R.id.progress)).getText().toString());
        assertEquals(exercise, ((TextView) room.findViewById(android.R.id.title)).getText().toString());
        // The day's plan title decides which video file must now be playing.
        assertEquals(file(video(room, exercise.equals("慢跑") ? "jogging.mp4" : "skipping.mp4")),
                source(PLAYERS.get(PLAYERS.size() - 1)));
        assertEquals("02:01", ((TextView) room.findViewById(R.id.duration)).getText().toString());

        // Finishing before five minutes asks; "continue" goes on.
        room.findViewById(R.id.mediacontroller_pause).performClick();
        room.findViewById(R.id.finish).performClick();
        // The positive button keeps the room open; the continues button then resumes the paused
        // video.
        earlyFinish(room, DialogInterface.BUTTON_POSITIVE);
        room.findViewById(R.id.continues).performClick();
        advance(1000);
        assertTrue(PLAYERS.get(PLAYERS.size() - 1).isPlaying());
        assertFalse(room.isFinishing());

        // Another 180 seconds brings the total past five minutes, so finishing no longer asks.
        advance(180_000);
        room.findViewById(R.id.mediacontroller_pause).performClick();
        room.findViewById(R.id.finish).performClick();
        idleUntil("report", room::isFinishing);
        Intent report = shadowOf(app()).getNextStartedActivity();
        assertEquals(ExerciseReportActivity.class.getName(), report.getComponent().getClassName());
        long duration = report.getLongExtra(ExerciseReportActivity.EXTRA_DURATION, 0);
        // The bounds allow for the short idles and clicks that add to the 301 seconds advanced.
        assertTrue(duration + " ms", duration >= 300_000 && duration < 302_000);
        // The report's start time must equal the pending record's start, which ties the report to
        // that record.
        assertEquals(start.start, ((Date) report.getSerializableExtra(ExerciseReportActivity.EXTRA_START_DATETIME)).getTime());
        assertEquals(duration, pending().duration);
    }

    @Test
    public void theDefaultRoomPlaysTheCourseAndLeavingEarlyReportsNothing() {
        signInWatching("s1");
        DefaultExerciseRoomActivity room = room(DefaultExerciseRoomActivity.class, true);
        assertEquals(file(video(room, "warmup.mp4")), source(PLAYERS.get(0)));
        assertTrue(PLAYERS.get(0).isPlaying());
        advance(60_000);
        room.findViewById(R.id.close).performClick();
        // The negative button leaves the room: nothing is started and the pending record keeps its
        // zero duration.
        earlyFinish(room, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(room.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, pending().duration);
    }

    /** The video's end reports even before five minutes. */
    @Test
    public void aVideoThatEndsGoesToTheReport() {
        signInWatching("s1");
        DefaultExerciseRoomActivity room = room(DefaultExerciseRoomActivity.class, true);
        // 121 seconds runs past the end of the two-minute course, so the room finishes on its own;
        // the duration may land from 119 to 121 seconds.
        advance(121_000);
        idleUntil("report", room::isFinishing);
        Intent report = shadowOf(app()).getNextStartedActivity();
        assertEquals(ExerciseReportActivity.class.getName(), report.getComponent().getClassName());
        long duration = report.getLongExtra(ExerciseReportActivity.EXTRA_DURATION, 0);
        assertTrue(duration + " ms", duration >= 119_000 && duration <= 121_000);
    }
}
