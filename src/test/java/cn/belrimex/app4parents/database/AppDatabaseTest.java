/*
 * Round-trips one fully filled Student through the Room database. Every nested part (school roll,
 * body index, exercise goal, school time) is set, inserted, loaded back by id and compared field
 * by field. A field that the storage mapping drops would come back as null or zero on the loaded
 * copy.
 */
package cn.belrimex.app4parents.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.belrimex.app4parents.model.role.Student;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void savedStudentLoadsBackWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Every field, nested ones included, gets a value other than its default, so a value lost
        // on save cannot pass by matching the default.
        Student student = new Student();
        student.id = "s1";
        student.name = "Lin";
        student.avatar = "http://files.example/a.jpg";
        student.birthday = "2012-05-01";
        student.schoolRoll = new Student.SchoolRoll();
        student.schoolRoll.school = "No. 1 School";
        student.schoolRoll.clazz = "3-2";
        student.schoolRoll.studentCode = "S0001";
        student.bodyIndex = new Student.BodyIndex();
        student.bodyIndex.height = 140;
        student.bodyIndex.weight = 35.5f;
        student.exerciseGoal = new Student.ExerciseGoal();
        student.exerciseGoal.steps = 8000;
        student.exerciseGoal.calories = 300;
        student.schoolTime = new Student.SchoolTime();
        student.schoolTime.start = "08:00";
        student.schoolTime.end = "16:30";

        StudentDao dao = AppDatabase.get(context).getStudentDao();
        // Room refuses queries on the main thread, which runs the test.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Insert and load run as one task on the same worker thread, so the load sees the insert.
        // get() blocks the test and rethrows any failure from the task, wrapped in an
        // ExecutionException.
        Student loaded = executor.submit(() -> {
            dao.insert(student);
            return dao.load("s1");
        }).get();
        executor.shutdown();

        assertEquals("s1", loaded.id);
        assertEquals("Lin", loaded.name);
        assertEquals("http://files.example/a.jpg", loaded.avatar);
        assertEquals("2012-05-01", loaded.birthday);
        assertEquals("No. 1 School", loaded.schoolRoll.school);
        assertEquals("3-2", loaded.schoolRoll.clazz);
        assertEquals("S0001", loaded.schoolRoll.studentCode);
        assertEquals(140, loaded.bodyIndex.height);
        // A delta of 0 demands the exact float back; 35.5 is exactly representable in binary, so
        // rounding cannot blur the comparison.
        assertEquals(35.5f, loaded.bodyIndex.weight, 0f);
        assertEquals(8000, loaded.exerciseGoal.steps);
        assertEquals(300, loaded.exerciseGoal.calories);
        assertEquals("08:00", loaded.schoolTime.start);
        assertEquals("16:30", loaded.schoolTime.end);
    }
}
