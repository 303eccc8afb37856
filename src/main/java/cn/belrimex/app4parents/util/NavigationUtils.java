/*
 * Routes between screens after the student list or a homework is loaded. A single student skips
 * the chooser and goes straight to the main screen; the exercise room is chosen by how many
 * courses a homework has. Data travels to the next Activity as JSON strings in intent extras. The
 * caller is finished on every path except the hand-off to BelriMexApp.restartMainActivity and the
 * early return in startExerciseRoomActivity.
 */
package cn.belrimex.app4parents.util;

import android.app.Activity;
import android.content.Intent;

import cn.belrimex.app4parents.BelriMexApp;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.ui.homework.exerciseroom.DefaultExerciseRoomActivity;
import cn.belrimex.app4parents.ui.homework.exerciseroom.EffectiveExerciseRoomActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.watchlist.WatchlistActivity;

import java.util.List;

import me.galrara.utils.ListUtils;
import me.galrara.utils.json.JSONUtils;

public class NavigationUtils {
    public static void startWatchlistActivityOrNot(Activity from, List<Student> students,
            boolean restartMainActivity) {
        // Exactly one student is stored as the watched student before the main screen opens; a
        // null, empty or multi-student list goes to the chooser instead.
        if (students != null && students.size() == 1) {
            Student unique = students.get(0);
            DefaultUserUtils.setWatchingStudentId(from, unique.id);
            startMainActivity(from, restartMainActivity);
        } else {
            Intent intent = new Intent(from, WatchlistActivity.class);
            intent.putExtra(WatchlistActivity.EXTRA_STUDENTS, JSONUtils.toJson(students));
            intent.putExtra(WatchlistActivity.EXTRA_START_FROM_LAUNCHER, true);
            from.startActivity(intent);
            // Finishing here removes the caller from the back stack once the chooser is opened.
            from.finish();
        }
    }

    /**
     * true starts a fresh MainActivity and finishes the caller; false hands over to
     * BelriMexApp.restartMainActivity.
     */
    public static void startMainActivity(Activity from, boolean restart) {
        if (restart) {
            from.startActivity(new Intent(from, MainActivity.class));
            from.finish();
        } else {
            BelriMexApp.restartMainActivity(from);
        }
    }

    public static void startExerciseRoomActivity(Activity activity, Homework homework) {
        // Nothing happens, and the caller stays open, when the homework, its tvDate or its course
        // list is null or empty.
        if (homework == null || homework.tvDate == null
                || ListUtils.isEmpty(homework.courses)) {
            return;
        }

        // Two or more courses open EffectiveExerciseRoomActivity and exactly one opens
        // DefaultExerciseRoomActivity; both receive the whole homework as JSON.
        if (homework.courses.size() > 1) {
            Intent intent = new Intent(activity, EffectiveExerciseRoomActivity.class);
            intent.putExtra(EffectiveExerciseRoomActivity.EXTRA_HOMEWORK, JSONUtils.toJson(homework));
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, DefaultExerciseRoomActivity.class);
            intent.putExtra(DefaultExerciseRoomActivity.EXTRA_HOMEWORK, JSONUtils.toJson(homework));
            activity.startActivity(intent);
        }

        activity.finish();
    }
}
