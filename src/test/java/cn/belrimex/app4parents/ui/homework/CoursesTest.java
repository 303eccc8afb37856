/*
 * Covers two screens: downloading a homework's courses into a folder per student and day, and
 * previewing a single course. The download tests start from the details screen's start button and
 * take the homework it passed on. They compare each downloaded file byte for byte with the stub
 * storage's copy. A course the storage lacks must raise a toast and close the screen without
 * opening a room. The preview test follows a list row's click, rebuilds a one-course homework from
 * the started intent's extras, and checks that the video is saved and then played muted in a loop.
 */
package cn.belrimex.app4parents.ui.homework;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.homework.HomeworkTesting.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.ui.homework.course.CoursePreviewActivity;
import cn.belrimex.app4parents.ui.homework.course.CoursesDownloadActivity;
import cn.belrimex.app4parents.ui.homework.exerciseroom.EffectiveExerciseRoomActivity;
import cn.belrimex.app4parents.util.EnvironmentUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Date;

import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.text.DateFormats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** H3, the courses downloaded through the Aliyun OSS SDK, and H5, one course previewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class CoursesTest {

    /**
     * Reads an object as the stub storage serves it, by a path relative to the test run's working
     * directory.
     */
    private static byte[] served(String object) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/parentapi/data/objects/homework", object));
    }

    @Test
    public void everyCourseIsDownloadedIntoTheDayFolderThenTheRoomOpens() throws Exception {
        Application app = app();
        signInWatching("s1");
        details(workday()).findViewById(cn.belrimex.app4parents.R.id.start).performClick();
        Homework homework = nextHomework();
        CoursesDownloadActivity download = startNext(CoursesDownloadActivity.class);
        assertEquals(app.getString(cn.belrimex.app4parents.R.string.homework_courses), download.getTitle().toString());
        ProgressBar progress = download.findViewById(android.R.id.progress);
        // The download screen finishes itself once every course is saved, so finishing is the
        // signal to check that progress reached 100.
        idleUntil("courses downloaded", download::isFinishing);

        assertEquals(100, progress.getProgress());
        // Setting this pattern makes DateFormats.format produce the same yyyyMMdd name as the day
        // folder, which must sit directly inside a folder named after the student, as in
        // s1/20240102.
        DateFormats.applyDateFormatPattern("yyyyMMdd");
        File dir = EnvironmentUtils.getDldLocationDir(app, homework.tvDate);
        assertEquals("s1" + File.separator + DateFormats.format(homework.tvDate),
                dir.getParentFile().getName() + File.separator + dir.getName());
        // Each course's object name is used unchanged as its file name inside the day folder.
        for (Homework.Course course : homework.courses) {
            assertArrayEquals(course.objectName, served(course.objectName),
                    Files.readAllBytes(new File(dir, course.objectName).toPath()));
        }
        startNext(EffectiveExerciseRoomActivity.class);
    }

    /** A course the storage doesn't have: a toast, and the screen closes without a room. */
    @Test
    public void aMissingObjectToastsAndCloses() {
        Application app = app();
        signInWatching("s1");
        details(workday()).findViewById(cn.belrimex.app4parents.R.id.start).performClick();
        Homework homework = nextHomework();
        // The first course is renamed to an object the stub storage does not serve. The activity
        // is then built directly with the edited homework as its JSON extra, because the intent
        // the details screen started still carries the unedited course.
        homework.courses.get(0).objectName = "missing.mp4";
        CoursesDownloadActivity download = Robolectric.buildActivity(CoursesDownloadActivity.class,
                new Intent(app, CoursesDownloadActivity.class).putExtra(CoursesDownloadActivity.EXTRA_HOMEWORK,
                        JSONUtils.toJson(homework))).setup().get();
        idleUntil("closed", download::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Whatever activity is next in the queue must not be an exercise room.
        assertFalse(shadowOf(app).peekNextStartedActivity().getComponent().getClassName().contains("ExerciseRoom"));
    }

    @Test
    public void aCourseOfTheListIsDownloadedAndPlayedMutedInALoop() throws Exception {
        Application app = app();
        signInWatching("s1");
        View root = details(workday()).getWindow().getDecorView();
        View item = text(root, "热身");
        // The course title is a nested text view, so the loop walks up to the row that is a direct
        // child of the RecyclerView and clicks that row.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();

        // Peeking leaves the intent queued, so startNext can still launch the preview from it.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        Homework homework = new Homework();
        homework.tvDate = (Date) intent.getSerializableExtra(CoursePreviewActivity.EXTRA_DATE);
        homework.courses = Collections.singletonList(JSONUtils.fromJson(
                intent.getStringExtra(CoursePreviewActivity.EXTRA_COURSE), Homework.Course.class));
        videos(homework);
        CoursePreviewActivity preview = startNext(CoursePreviewActivity.class);
        assertEquals("热身", preview.getTitle().toString());
        File file = new File(EnvironmentUtils.getDldLocationDir(app, homework.tvDate), "warmup.mp4");
        // The empty view is hidden once the download has finished, after which the saved file must
        // equal the served one.
        idleUntil("downloaded", () -> preview.findViewById(android.R.id.empty).getVisibility() == View.GONE);
        assertArrayEquals(served("warmup.mp4"), Files.readAllBytes(file.toPath()));
        // The course's name under the video.
        assertNotNull(text(preview.findViewById(android.R.id.content), "热身"));

        surfaceReady(preview);
        // The preview's player is the most recently created one in PLAYERS.
        MediaPlayer player = PLAYERS.get(PLAYERS.size() - 1);
        assertEquals(file(file), source(player));
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Left volume must be exactly zero, which is how muting is checked.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }
}
