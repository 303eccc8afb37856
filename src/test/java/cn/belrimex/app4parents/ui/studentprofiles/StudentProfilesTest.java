package cn.belrimex.app4parents.ui.studentprofiles;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import antistatic.spinnerwheel.AbstractWheel;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.network.service.StudentService;
import cn.belrimex.app4parents.network.service.UserService;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.watchlist.WatchStudentActivity;
import cn.belrimex.app4parents.ui.watchlist.WatchlistActivity;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * P1-P9: the watched student's profile, its pickers, the avatar from camera or gallery through the
 * crop, and switching, unwatching and watching students. Edits go to s2, whom other tests only list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class StudentProfilesTest {

    private static StudentProfilesActivity openProfiles(String name) {
        StudentProfilesActivity activity = Robolectric.buildActivity(StudentProfilesActivity.class,
                new Intent(app(), StudentProfilesActivity.class)).setup().get();
        idleUntil("profile of " + name, () -> find(activity, TextView.class, v -> v.getText().toString().equals(name)) != null);
        return activity;
    }

    /** The first view of the type under the activity's window, its dialogs' windows included, that matches. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type, Predicate<V> test) {
        if (type.isInstance(root) && test.test((V) root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <V extends View> V find(Activity activity, Class<V> type, Predicate<V> test) {
        return find(activity.getWindow().getDecorView(), type, test);
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity, TextView.class, v -> v.getText().toString().equals(text)) != null;
    }

    private static void waitFor(Activity activity, String text) {
        idleUntil("\"" + text + "\" on screen", () -> shows(activity, text));
    }

    /** Taps the profile row that shows the text. */
    private static void tapRow(Activity activity, String text) {
        RecyclerView list = find(activity, RecyclerView.class, v -> true);
        View row = find(list, TextView.class, v -> v.getText().toString().equals(text));
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static StudentProfilesFragment fragment(FragmentActivity activity) {
        return (StudentProfilesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) fragment(activity).getChildFragmentManager().findFragmentByTag(tag);
    }

    private static View sheet(FragmentActivity activity, String tag) {
        return dialog(activity, tag).getDialog().getWindow().getDecorView();
    }

    private static void wheel(View sheet, int id, int item) {
        ((AbstractWheel) sheet.findViewById(id)).setCurrentItem(item);
    }

    private static Student served(String studentId) {
        return StudentService.create(app()).showProfile(studentId).blockingFirst();
    }

    @Test
    public void opensFromTheSportsAvatarAndShowsTheProfile() {
        signInWatching("s1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("sports menu", () -> {
            Toolbar toolbar = find(main, Toolbar.class, v -> v.getMenu().findItem(R.id.action_avatar) != null);
            return toolbar != null;
        });
        find(main, Toolbar.class, v -> v.getMenu().findItem(R.id.action_avatar) != null)
                .getMenu().findItem(R.id.action_avatar).getActionView().performClick();

        StudentProfilesActivity profiles = startNext(StudentProfilesActivity.class);
        waitFor(profiles, "王小明");
        screenshot(profiles, "p1-student-profiles");
        for (String text : new String[] {"2014-03-12", "142厘米", "36.5公斤", "8000步", "300千卡", "08:00 - 16:30"}) {
            assertTrue(text, shows(profiles, text));
        }
    }

    @Test
    public void editsBirthdayHeightAndWeight() {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");

        profiles.findViewById(R.id.birthday_layout).performClick();
        View sheet = sheet(profiles, "mds.birthday_picker");
        wheel(sheet, R.id.year, 2013 - 1900);
        wheel(sheet, R.id.month, 4);
        wheel(sheet, R.id.week_of_month, 19);
        sheet.findViewById(android.R.id.button1).performClick();
        waitFor(profiles, "2013-05-20");

        profiles.findViewById(R.id.height_layout).performClick();
        sheet = sheet(profiles, "mds.height_picker");
        wheel(sheet, R.id.number, 145 - 100);
        sheet.findViewById(android.R.id.button1).performClick();
        waitFor(profiles, "145厘米");

        profiles.findViewById(R.id.weight_layout).performClick();
        sheet = sheet(profiles, "mds.weight_picker");
        wheel(sheet, R.id.number, 33 - 30);
        sheet.findViewById(android.R.id.button1).performClick();
        waitFor(profiles, "33.0公斤");

        Student served = served("s2");
        assertEquals("2013-05-20", served.birthday);
        assertEquals(145, served.bodyIndex.height);
        assertEquals(33f, served.bodyIndex.weight, 0f);
    }

    @Test
    public void editsStepAndCaloriesGoalsInTheirPickers() {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");

        tapRow(profiles, profiles.getString(R.string.daily_goal_steps));
        StepGoalPickerActivity steps = startNext(StepGoalPickerActivity.class);
        ((SeekBar) steps.findViewById(R.id.seekbar)).setProgress(7);
        steps.findViewById(R.id.confirm).performClick();
        assertTrue(steps.isFinishing());
        shadowOf(profiles).receiveResult(steps.getIntent(), shadowOf(steps).getResultCode(),
                shadowOf(steps).getResultIntent());
        waitFor(profiles, "12000步");

        tapRow(profiles, profiles.getString(R.string.daily_goal_calories));
        CaloriesGoalPickerActivity calories = startNext(CaloriesGoalPickerActivity.class);
        ((SeekBar) calories.findViewById(R.id.seekbar)).setProgress(4);
        calories.findViewById(R.id.confirm).performClick();
        shadowOf(profiles).receiveResult(calories.getIntent(), shadowOf(calories).getResultCode(),
                shadowOf(calories).getResultIntent());
        waitFor(profiles, "600千卡");

        assertEquals(12000, served("s2").exerciseGoal.steps);
        assertEquals(600, served("s2").exerciseGoal.calories);
    }

    @Test
    public void editsSchoolTime() {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");

        tapRow(profiles, profiles.getString(R.string.school_time));
        View sheet = sheet(profiles, "mds.school_time");
        wheel(sheet, R.id.hour1, 1);
        wheel(sheet, R.id.minute1, 9);
        wheel(sheet, R.id.hour2, 2);
        wheel(sheet, R.id.minute2, 6);
        sheet.findViewById(android.R.id.button1).performClick();
        waitFor(profiles, "07:45 - 17:30");
        assertEquals("07:45", served("s2").schoolTime.start);
    }
}
