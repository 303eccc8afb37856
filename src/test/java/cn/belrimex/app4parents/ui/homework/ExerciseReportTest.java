/*
 * Tests the session report. A five-minute session in the effective room is finished, and the
 * report screen is built from the intent the room started. The report service then posts the
 * record. A successful post fills the report, removes the student's pending records, raises the
 * homework tab's minutes done, and survives recreation without a new service start. A failed post
 * shows a failure dialog whose positive button leads to a retry and whose negative button leaves
 * the record pending. The main screen later sends pending records with ACTION_REPORT_PENDING.
 * Small helpers find views, reach the report's dialogs and parse the tab's minutes.
 */
package cn.belrimex.app4parents.ui.homework;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.homework.HomeworkTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.service.ExerciseReportService;
import cn.belrimex.app4parents.ui.homework.exerciseroom.EffectiveExerciseRoomActivity;
import cn.belrimex.app4parents.ui.homework.report.ExerciseReportActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;

import com.github.mikephil.charting.charts.LineChart;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Date;

import me.galrara.utils.json.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The report of a session, and the records left pending sent from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class ExerciseReportTest {

    /** Five minutes in the multi-course room, finished: the report screen. */
    static ActivityController<ExerciseReportActivity> fiveMinutes(String studentId) {
        signInWatching(studentId);
        EffectiveExerciseRoomActivity room = room(EffectiveExerciseRoomActivity.class, false);
        // 301 seconds puts the session just past five minutes, so finishing goes straight to the
        // report instead of asking whether to finish early.
        advance(301_000);
        room.findViewById(R.id.mediacontroller_pause).performClick();
        room.findViewById(R.id.finish).performClick();
        idleUntil("room closed", room::isFinishing);
        // The report is built from the intent the room started, so it gets the room's homework,
        // start time and duration extras.
        return Robolectric.buildActivity(ExerciseReportActivity.class, nextStarted(ExerciseReportActivity.class))
                .setup();
    }

    /** The minutes done of today's homework the homework tab shows. */
    static int minutesDone(String studentId) {
        View tab = HomeworkTest.homeworkTab(studentId);
        String proportion = HomeworkTest.shown(tab, R.id.proportion);
        // The proportion reads like 3/10 followed by the minutes unit, so the digits before the
        // slash, here 3, are the minutes done.
        return Integer.parseInt(proportion.substring(0, proportion.indexOf('/')));
    }

    static String text(ExerciseReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, children in order, and returns the first match below root, never
        // root itself. It returns null when nothing matches or root is not a ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            T found = type.isInstance(child) ? type.cast(child) : find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static FragmentManager dialogs(ExerciseReportActivity report) {
        // The report's dialogs belong to the child fragment manager of the fragment in
        // fragment_container, not to the activity's own manager.
        return report.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager();
    }

    /** Presses a button of the report's "failed" dialog. */
    static void failed(ExerciseReportActivity report, int button) {
        // Despite its tag, this is the dialog shown when the post fails; the test waits until it
        // has been added.
        idleUntil("failure dialog", () -> dialogs(report).findFragmentByTag("alert:success") != null);
        Fragment fragment = dialogs(report).findFragmentByTag("alert:success");
        ((AlertDialog) ((DialogFragment) fragment).getDialog()).getButton(button).performClick();
        // Advancing the clock lets the effects of the click run before the caller checks them.
        advance(100);
    }

    @Test
    public void theRoomsRecordIsPostedShownAndWhatTheHomeworkTabThenShows() {
        Application app = app();
        assertEquals(0, minutesDone("s2"));
        ActivityController<ExerciseReportActivity> controller = fiveMinutes("s2");
        ExerciseReportActivity report = controller.get();
        runReportService(ExerciseReportService.ACTION_REPORT_SINGLE);
        // Calories show the no-data placeholder until the post's result arrives, so a changed
        // value means the report has been filled.
        idleUntil("report", () -> !text(report, R.id.calories).equals(app.getString(R.string.placeholder_no_data)));
        advance(500);

        // The 301 seconds advanced in fiveMinutes are shown as 05:01.
        assertEquals("05:01", text(report, R.id.duration));
        // The homework's remark under its title in the app bar.
        Homework homework = JSONUtils.fromJson(report.getIntent().getStringExtra(ExerciseReportActivity.EXTRA_HOMEWORK),
                Homework.class);
        String remark = homework.content.remark;
        // A width above zero shows that the remark was laid out, not merely added to the view
        // tree.
        assertTrue(HomeworkTesting.text(report.findViewById(R.id.ab_toolbar_layout), remark).getWidth() > 0);
        assertTrue(text(report, R.id.calories).matches("\\d+" + app.getString(R.string.calories_kilocalorie)));
        for (String effect : new String[] {"热身", "有效锻炼", "高强度", "全部"}) {
            assertNotNull(effect, HomeworkTesting.text(report.getWindow().getDecorView(), effect));
        }
        // The chart of this stub session must hold eleven entries.
        assertEquals(11, find(report.getWindow().getDecorView(), LineChart.class).getData().getEntryCount());
        // A successful post leaves s2 with no pending record.
        assertTrue(records("s2").isEmpty());

        // The screen turned: the report shown stays, and the server is not asked again.
        String calories = text(report, R.id.calories);
        ExerciseReportActivity turned = controller.recreate().get();
        advance(500);
        // No started service after recreation shows that the recreated screen reused its result
        // rather than posting again.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(calories, text(turned, R.id.calories));

        int done = minutesDone("s2");
        // The tab counts whole minutes, so the check allows anything from 1 to 5 instead of an
        // exact count.
        assertTrue(done + " min", done >= 1 && done <= 5);
    }

    @Test
    public void aFailedPostIsRetriedOrLeftForTheMainScreenToSend() throws Exception {
        Application app = app();
        ExerciseReportActivity report = fiveMinutes("s1").get();
        int before = minutesDone("s1");
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so each post fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServerProvider.getDefault(app).setDefaultBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        runReportService(ExerciseReportService.ACTION_REPORT_SINGLE);
        // The positive button leads to the second service run, which fails again; the negative
        // button then gives up.
        failed(report, DialogInterface.BUTTON_POSITIVE);
        runReportService(ExerciseReportService.ACTION_REPORT_SINGLE);
        failed(report, DialogInterface.BUTTON_NEGATIVE);
        // After giving up, the report keeps its placeholder and the record stays pending, matched
        // by its start time.
        assertEquals(app.getString(R.string.placeholder_no_data), text(report, R.id.calories));
        long start = ((Date) report.getIntent().getSerializableExtra(ExerciseReportActivity.EXTRA_START_DATETIME)).getTime();
        assertTrue(records("s1").stream().anyMatch(record -> record.start == start));
        // The main screen resumed while still offline: the send fails and the record stays.
        Robolectric.buildActivity(MainActivity.class).setup();
        ExerciseReportService offline = runReportService(ExerciseReportService.ACTION_REPORT_PENDING);
        // With the server still unreachable, the service stops itself, and the record must still
        // be there.
        idleUntil("pending send failed", () -> shadowOf(offline).isStoppedBySelf());
        assertTrue(records("s1").stream().anyMatch(record -> record.start == start));

        app();
        Robolectric.buildActivity(MainActivity.class).setup();
        runReportService(ExerciseReportService.ACTION_REPORT_PENDING);
        // This send is expected to succeed: the pending list empties and the tab's minutes rise
        // above the earlier count.
        idleUntil("pending sent", () -> records("s1").isEmpty());
        assertTrue(minutesDone("s1") > before);
    }
}
