package cn.belrimex.app4parents.ui.homework;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.database.AppDatabase;
import cn.belrimex.app4parents.database.HomeworkDao;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.PendingHomework;
import cn.belrimex.app4parents.service.ExerciseReportService;
import cn.belrimex.app4parents.ui.homework.course.CoursesDownloadActivity;
import cn.belrimex.app4parents.util.EnvironmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.galrara.utils.json.JSONUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the homework tests share: the seed's plans, the way to the exercise room, video playing. */
final class HomeworkTesting {

    /** The media players the app created, in order. */
    static final List<MediaPlayer> PLAYERS = new ArrayList<>();

    private HomeworkTesting() {
    }

    /** The seed's plan of a day: jogging Tuesday, Thursday, Saturday; rope skipping the other days. */
    static String planTitle(Calendar day) {
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.TUESDAY || weekday == Calendar.THURSDAY || weekday == Calendar.SATURDAY
                ? "慢跑" : "跳绳";
    }

    /** The latest day up to today that has homework. */
    static Date workday() {
        Calendar day = Calendar.getInstance();
        while (planTitle(day) == null) {
            day.add(Calendar.DATE, -1);
        }
        return day.getTime();
    }

    /** The details screen of the day, loaded, as the homework card opens it. */
    static DetailsActivity details(Date date) {
        DetailsActivity details = launch(DetailsActivity.class,
                new Intent(app(), DetailsActivity.class).putExtra(DetailsActivity.EXTRA_DATE, date)).get();
        idleUntil("homework details", () -> details.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        return details;
    }

    /** The homework the app passed to the next screen it started. */
    static Homework nextHomework() {
        Intent next = shadowOf(app()).peekNextStartedActivity();
        return JSONUtils.fromJson(next.getStringExtra(CoursesDownloadActivity.EXTRA_HOMEWORK), Homework.class);
    }

    /**
     * The workday's homework started from its details screen, its courses downloaded, and the room
     * the app opens; with one course only when asked (the seed plans two).
     */
    static <T extends Activity> T room(Class<T> roomClass, boolean oneCourse) {
        details(workday()).findViewById(R.id.start).performClick();
        Homework homework = nextHomework();
        if (oneCourse) {
            shadowOf(app()).getNextStartedActivity();
            homework.courses = homework.courses.subList(0, 1);
            app().startActivity(new Intent(app(), CoursesDownloadActivity.class)
                    .putExtra(CoursesDownloadActivity.EXTRA_HOMEWORK, JSONUtils.toJson(homework))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        videos(homework);
        CoursesDownloadActivity download = startNext(CoursesDownloadActivity.class);
        idleUntil("courses downloaded", download::isFinishing);
        T room = startNext(roomClass);
        surfaceReady(room);
        return room;
    }

    /**
     * The downloaded course files play as a device plays them, for the course's duration; every
     * player the app creates is kept in PLAYERS.
     */
    static void videos(Homework homework) {
        File dir = EnvironmentUtils.getDldLocationDir(app(), homework.tvDate);
        for (Homework.Course course : homework.courses) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(new File(dir, course.objectName)).toString()),
                    new ShadowMediaPlayer.MediaInfo(course.duration.intValue(), 0));
        }
        PLAYERS.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(player));
    }

    /** A TextureView gets its surface when the system first draws it, which Robolectric does not. */
    static void surfaceReady(Activity activity) {
        TextureView view = activity.findViewById(R.id.video_view);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        advance(100);
    }

    /** The data source the player was given. */
    static DataSource source(MediaPlayer player) {
        return shadowOf(player).getDataSource();
    }

    static DataSource file(File file) {
        return DataSource.toDataSource(Uri.fromFile(file).toString());
    }

    /** The student's records pending upload, read off the main thread as the app reads them. */
    static List<PendingHomework> records(String studentId) {
        HomeworkDao dao = AppDatabase.get(RuntimeEnvironment.getApplication()).getHomeworkDao();
        return CompletableFuture.supplyAsync(() -> dao.loadAll(studentId)).join();
    }

    /** Runs the next report service start of this action as the system would. */
    static ExerciseReportService runReportService(String action) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        return Robolectric.buildService(ExerciseReportService.class, intent).create().startCommand(0, 1).get();
    }

    /** The shown text view with this text, or null. */
    static TextView text(View root, CharSequence text) {
        if (root instanceof TextView && root.isShown() && text.toString().equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
