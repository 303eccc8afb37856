/*
 * Exercises the student profile screen and its edits against the server. Birthday, height, weight
 * and school time are changed on wheel sheets, and the daily goals on picker activities. The
 * avatar comes from the camera or the gallery through the crop screen. Students are switched,
 * unwatched and watched. Sheets are found by tag among the profile fragment's child fragments, and
 * wheels are either set directly or dragged with touch events. Each edit is checked on screen and,
 * by fetching the student back from the server, in what was saved. Tests that change a watchlist
 * first sign up a new user who watches students by code.
 */
package cn.belrimex.app4parents.ui.studentprofiles;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import antistatic.spinnerwheel.AbstractWheel;

import cn.belrimex.app4parents.R;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The watched student's profile, its pickers, the avatar from camera or gallery through the
 * crop, and switching, unwatching and watching students. Edits go to s2, whom other tests only list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class StudentProfilesTest {

    /**
     * Waits until some TextView shows exactly the name, so tests start from a loaded profile.
     */
    private static StudentProfilesActivity openProfiles(String name) {
        StudentProfilesActivity activity = Robolectric.buildActivity(StudentProfilesActivity.class,
                new Intent(app(), StudentProfilesActivity.class)).setup().get();
        idleUntil("profile of " + name, () -> find(activity, TextView.class, v -> v.getText().toString().equals(name)) != null);
        return activity;
    }

    /** The first view of the type under the activity's window, its dialogs' windows included, that matches. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type, Predicate<V> test) {
        // Depth-first with the root tested before its children; the first match in child order
        // wins, and null means nothing in the tree matches.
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
        // Exact match: a text contained in a longer one does not count.
        return find(activity, TextView.class, v -> v.getText().toString().equals(text)) != null;
    }

    private static void waitFor(Activity activity, String text) {
        idleUntil("\"" + text + "\" on screen", () -> shows(activity, text));
    }

    /** Taps the profile row that shows the text. */
    private static void tapRow(Activity activity, String text) {
        // Uses the first RecyclerView under the window, then climbs from the matching text up to
        // the list's direct child, the row that takes the click.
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
        // Idles the main looper first, so a sheet shown by the last click has been committed to
        // the fragment manager before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) fragment(activity).getChildFragmentManager().findFragmentByTag(tag);
    }

    private static View sheet(FragmentActivity activity, String tag) {
        // The sheet's views sit in the dialog's own window, not in the activity's, so they are
        // reached through that window's decor view.
        return dialog(activity, tag).getDialog().getWindow().getDecorView();
    }

    /** Taps the sheet's OK; the main looper runs on at once, as it does on a phone. */
    private static void confirm(View sheet) {
        sheet.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wheel(View sheet, int id, int item) {
        ((AbstractWheel) sheet.findViewById(id)).setCurrentItem(item);
    }

    /** Drags the wheel by whole rows, as a finger does: a positive count moves on to later items. */
    private static void drag(View sheet, int id, int rows) {
        AbstractWheel wheel = sheet.findViewById(id);
        float from = wheel.getHeight() / 2f;
        // Treats a row as a fifth of the wheel's height and adds half a row in the drag's
        // direction. For a 250-pixel wheel and rows = -1: from 125, to = 125 - (-1.5 × 50) = 200,
        // a 75-pixel move down that brings an earlier item up.
        float to = from - (rows + Math.signum(rows) / 2) * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and the wheel's horizontal centre.
        for (float[] event : new float[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) event[0], wheel.getWidth() / 2f, event[1], 0));
        }
    }

    private static Student served(String studentId) {
        // Fetches the profile straight from the server, so assertions check what was saved, not
        // what the screen shows.
        return StudentService.create(app()).showProfile(studentId).blockingFirst();
    }

    @Test
    public void opensFromTheSportsAvatarAndShowsTheProfile() {
        signInWatching("s1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sports toolbar is the one whose menu holds the avatar item; the wait lets it appear
        // before its action view is tapped.
        Predicate<Toolbar> sportsBar = v -> v.getMenu().findItem(R.id.action_avatar) != null;
        idleUntil("sports menu", () -> find(main, Toolbar.class, sportsBar) != null);
        find(main, Toolbar.class, sportsBar)
                .getMenu().findItem(R.id.action_avatar).getActionView().performClick();

        StudentProfilesActivity profiles = startNext(StudentProfilesActivity.class);
        assertEquals(profiles.getString(R.string.student_profiles), profiles.getTitle().toString());
        waitFor(profiles, "王小明");
        // The seeded profile's birthday, height, weight, both daily goals and school time as the
        // screen formats them.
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
        // Years count from 1900 and months from 0, so item 4 is May; the day wheel, despite its
        // id, counts days from 0, so item 19 is the 20th.
        wheel(sheet, R.id.year, 2013 - 1900);
        wheel(sheet, R.id.month, 4);
        wheel(sheet, R.id.week_of_month, 19);
        confirm(sheet);
        waitFor(profiles, "2013-05-20");

        profiles.findViewById(R.id.height_layout).performClick();
        sheet = sheet(profiles, "mds.height_picker");
        // The height wheel starts at 100 cm, so its item is the height minus 100.
        wheel(sheet, R.id.number, 145 - 100);
        confirm(sheet);
        waitFor(profiles, "145厘米");

        profiles.findViewById(R.id.weight_layout).performClick();
        sheet = sheet(profiles, "mds.weight_picker");
        // The weight wheel starts at 30 kg, so item 3 is 33 kg.
        wheel(sheet, R.id.number, 33 - 30);
        confirm(sheet);
        waitFor(profiles, "33.0公斤");

        Student served = served("s2");
        assertEquals("2013-05-20", served.birthday);
        assertEquals(145, served.bodyIndex.height);
        // Weight comes back as a float; 33 is exact, hence no tolerance.
        assertEquals(33f, served.bodyIndex.weight, 0f);
    }

    @Test
    public void birthdayPickerOffersTheDaysOfTheMonthShown() {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");

        profiles.findViewById(R.id.birthday_layout).performClick();
        View sheet = sheet(profiles, "mds.birthday_picker");
        // February, then a year that no other test picks: the year's change recounts the days.
        wheel(sheet, R.id.month, 1);
        // The year is set after February so the day count is redone for it; 2015 is not a leap
        // year, so February has 28 days.
        wheel(sheet, R.id.year, 2015 - 1900);
        // The 28th, then the 31st, which February 2015 has not to offer.
        wheel(sheet, R.id.week_of_month, 27);
        // Item 30, the 31st, is asked for on a 28-day wheel; the saved date shows it ends on the
        // 28th.
        wheel(sheet, R.id.week_of_month, 30);
        // Lets the wheels settle before the screenshot.
        advance(100);
        screenshot(sheet, "birthday-february");
        confirm(sheet);
        waitFor(profiles, "2015-02-28");

        // Reopened on February, the day wheel has no 31st to pick; then March is tapped.
        profiles.findViewById(R.id.birthday_layout).performClick();
        sheet = sheet(profiles, "mds.birthday_picker");
        // The reopened sheet starts on February, so item 30 again lands on the 28th, and the move
        // to March keeps the 28th.
        wheel(sheet, R.id.week_of_month, 30);
        wheel(sheet, R.id.month, 2);
        confirm(sheet);
        waitFor(profiles, "2015-03-28");

        // On March 31st, the month dragged a row back to February: the day moves to the 28th.
        profiles.findViewById(R.id.birthday_layout).performClick();
        sheet = sheet(profiles, "mds.birthday_picker");
        wheel(sheet, R.id.week_of_month, 30);
        // A finger drag rather than setCurrentItem, so the month changes through the wheel's touch
        // handling; from March 31st one row back must bring the day down to February's 28th.
        drag(sheet, R.id.month, -1);
        confirm(sheet);
        waitFor(profiles, "2015-02-28");
    }

    @Test
    public void theWaitBoxGoesWhenTheEditsOutcomeComesInTheSameBatch() {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");

        profiles.findViewById(R.id.height_layout).performClick();
        View sheet = sheet(profiles, "mds.height_picker");
        // 146 cm is item 46 above the 100 cm base.
        wheel(sheet, R.id.number, 146 - 100);
        // OK, the main looper held until the edit's outcome is in: "running" and the outcome
        // reach the screen in one batch.
        sheet.findViewById(android.R.id.button1).performClick();
        // Blocks the test thread until the view model's edit state stops running, so the running
        // and finished states are both queued before the looper next idles.
        new ViewModelProvider(fragment(profiles)).get(StudentProfilesViewModel.class).getProfilesEditState()
                .filter(state -> !state.isRunning()).timeout(30, TimeUnit.SECONDS).blockingFirst();
        waitFor(profiles, "146厘米");
        screenshot(profiles, "profile-after-edit");
        // The wait box must be gone even though it and the outcome arrived together.
        assertNull(dialog(profiles, "mds.edit_profiles.hud"));
    }

    @Test
    public void editsStepAndCaloriesGoalsInTheirPickers() {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");

        tapRow(profiles, profiles.getString(R.string.daily_goal_steps));
        StepGoalPickerActivity steps = startNext(StepGoalPickerActivity.class);
        // The seeded steps goal opens preselected as 7000.
        assertEquals("7000", ((TextView) steps.findViewById(android.R.id.text1)).getText().toString());
        ((SeekBar) steps.findViewById(R.id.seekbar)).setProgress(7);
        // Progress 7 must give 12000 steps, as the later check shows, and calories progress 4 must
        // give 600 kcal.
        steps.findViewById(R.id.confirm).performClick();
        assertTrue(steps.isFinishing());
        // The picker's result code and intent, kept by its shadow once it finishes, are delivered
        // to the profile screen as its activity result.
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

        // Both goals are checked on the server after the screen shows them.
        assertEquals(12000, served("s2").exerciseGoal.steps);
        assertEquals(600, served("s2").exerciseGoal.calories);
    }

    @Test
    public void editsSchoolTime() {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");

        tapRow(profiles, profiles.getString(R.string.school_time));
        View sheet = sheet(profiles, "mds.school_time");
        // Items, not values: hour item 1 and minute item 9 give 07:45, hour item 2 and minute item
        // 6 give 17:30, so the start hours begin at 6, the end hours at 15, and minutes step by
        // five.
        wheel(sheet, R.id.hour1, 1);
        wheel(sheet, R.id.minute1, 9);
        wheel(sheet, R.id.hour2, 2);
        wheel(sheet, R.id.minute2, 6);
        confirm(sheet);
        waitFor(profiles, "07:45 - 17:30");
        assertEquals("07:45", served("s2").schoolTime.start);

        // The start from 08:00 to 6 o'clock, whose first minute is 30; the end from :30 to 22
        // o'clock, which has only :00.
        tapRow(profiles, profiles.getString(R.string.school_time));
        sheet = sheet(profiles, "mds.school_time");
        wheel(sheet, R.id.hour1, 2);
        // Through 8 o'clock first, item 2, and then back to 6 o'clock, item 0, so the minute has
        // to move to 6 o'clock's first minute.
        wheel(sheet, R.id.hour1, 0);
        // Item 7 is 22 o'clock; the end's :30 from the first edit must fall back to :00.
        wheel(sheet, R.id.hour2, 7);
        confirm(sheet);
        waitFor(profiles, "06:30 - 22:00");
    }

    /**
     * The system's media store as far as a camera intent of this app (target SDK 28) needs it: the
     * file:// output is scanned and handed to the camera as a content Uri.
     */
    public static class MediaStoreProvider extends SystemProvider {
        /**
         * Static so the provider Robolectric creates and the test share one list; each scan
         * appends, and the newest file is the last entry.
         */
        static final List<File> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The call's arg is taken as the path of the file to scan.
            scanned.add(new File(arg));
            Bundle out = new Bundle();
            // The answer is numbered by the list's size, so the third scan gets .../media/3.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return out;
        }
    }

    /** Writes a solid square JPEG, as the camera, the gallery or the crop screen would. */
    private static void writeJpeg(File file, int size, int color) throws IOException {
        // Makes any missing parent folders first, so output paths under the cache dirs can be
        // written even if the app has not created them.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Takes the avatar sheet's action (0 camera, 1 gallery): the intent that opens the app for it. */
    private static Intent openAvatarAction(StudentProfilesActivity profiles, int action) {
        // The media store provider and the storage permission are set up before the click, so the
        // camera path can scan its output file.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profiles.findViewById(R.id.avatar).performClick();
        RecyclerView actions = sheet(profiles, "mds.avatar.action_sheet").findViewById(R.id.actions);
        // The sheet's list holds the actions in order, so the action index is the child's index.
        actions.getChildAt(action).findViewById(R.id.action).performClick();

        Intent media = shadowOf(app()).getNextStartedActivity();
        assertEquals(action == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT,
                media.getAction());
        return media;
    }

    /** The camera or the gallery answers with a photo of the colour: the crop screen's intent. */
    private static Intent answerWithPhoto(StudentProfilesActivity profiles, Intent media, int color)
            throws IOException {
        Intent result = null;
        File photo;
        // The camera's answer carries no data: the photo goes to the output it was given, the file
        // the provider scanned last. The gallery answers with a file Uri of a picked file instead.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(media.getAction())) {
            assertNotNull(media.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            photo = MediaStoreProvider.scanned.get(MediaStoreProvider.scanned.size() - 1);
        } else {
            photo = new File(app().getExternalCacheDir(), "picked.jpg");
            result = new Intent().setData(Uri.fromFile(photo));
        }
        // The photo is written only after the app has chosen where, as a camera or gallery would,
        // and before the result arrives.
        writeJpeg(photo, 200, color);
        shadowOf(profiles).receiveResult(media, Activity.RESULT_OK, result);

        Intent crop = shadowOf(app()).getNextStartedActivity();
        // The crop screen must be uCrop's activity and get the photo's file Uri as its input.
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        return crop;
    }

    /** Opens the avatar's action sheet and takes its action (0 camera, 1 gallery) up to the crop screen. */
    private static Intent pickAvatar(StudentProfilesActivity profiles, int action, int color) throws IOException {
        return answerWithPhoto(profiles, openAvatarAction(profiles, action), color);
    }

    /** The crop screen writes its output and answers as uCrop does. */
    private static void crop(StudentProfilesActivity profiles, Intent crop, int color) throws IOException {
        // The output Uri is the one the app chose; the answer repeats it with the 120-pixel size
        // of the square written there.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        writeJpeg(new File(output.getPath()), 120, color);
        shadowOf(profiles).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 120)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 120));
    }

    /** The colour in the middle of the avatar as drawn on the screen. */
    private static int avatarColor(Activity activity) {
        ImageView avatar = activity.findViewById(R.id.avatar);
        // The view is drawn into a bitmap, so the check sees what is on screen, with any scaling
        // or shaping of the image.
        Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean near(int color, int expected) {
        // Each channel within 23 of the target, enough to allow for JPEG and scaling.
        return Math.abs(Color.red(color) - Color.red(expected)) < 24
                && Math.abs(Color.green(color) - Color.green(expected)) < 24
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }

    @Test
    public void avatarFromTheCameraOrTheGalleryIsCroppedUploadedAndShown() throws IOException {
        signInWatching("s2");
        // The controller is kept so the screen can be recreated later in the test.
        ActivityController<StudentProfilesActivity> screen = launch(StudentProfilesActivity.class,
                new Intent(app(), StudentProfilesActivity.class));
        StudentProfilesActivity profiles = screen.get();
        waitFor(profiles, "李思雨");

        crop(profiles, pickAvatar(profiles, 0, Color.RED), Color.RED);
        idleUntil("red avatar", () -> near(avatarColor(profiles), Color.RED));
        String camera = served("s2").avatar;
        // The uploaded avatar must be served from the test server's base URL.
        assertTrue(camera, camera.startsWith(server().baseUrl()));

        crop(profiles, pickAvatar(profiles, 1, Color.BLUE), Color.BLUE);
        idleUntil("blue avatar", () -> near(avatarColor(profiles), Color.BLUE));
        String gallery = served("s2").avatar;
        assertNotEquals(camera, gallery);

        // The camera again, and the system recreates the profile screen while the camera is in front.
        Intent capture = openAvatarAction(profiles, 0);
        // The screen is recreated between the camera's start and its answer; the answer then goes
        // to the new instance, which must still know where the photo went.
        StudentProfilesActivity recreated = screen.recreate().get();
        waitFor(recreated, "李思雨");
        crop(recreated, answerWithPhoto(recreated, capture, Color.GREEN), Color.GREEN);
        idleUntil("green avatar", () -> near(avatarColor(recreated), Color.GREEN));
        assertNotEquals(gallery, served("s2").avatar);
    }

    @Test
    public void failedCropIsToldAndUploadsNothing() throws IOException {
        signInWatching("s2");
        StudentProfilesActivity profiles = openProfiles("李思雨");
        String avatar = served("s2").avatar;

        Intent crop = pickAvatar(profiles, 1, Color.GREEN);
        // A crop error as uCrop reports it, with an exception; the screen must toast and the
        // server's avatar stay unchanged.
        shadowOf(profiles).receiveResult(crop, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("no bitmap")));
        assertEquals(profiles.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
        assertEquals(avatar, served("s2").avatar);
    }

    @Test
    public void switchOpensTheWatchlistOfTheWatchedStudents() {
        signInWatching("s1");
        StudentProfilesActivity profiles = openProfiles("王小明");
        profiles.findViewById(R.id.switch_watching).performClick();
        // Waits until an activity start is queued, then takes it as the watchlist.
        idleUntil("watchlist", () -> shadowOf(app()).peekNextStartedActivity() != null);

        WatchlistActivity watchlist = startNext(WatchlistActivity.class);
        RecyclerView list = watchlist.findViewById(android.R.id.list);
        // Expects two rows, one for each student this parent watches.
        idleUntil("rows", () -> list.getChildCount() == 2);
    }

    @Test
    public void switchingWithOnlyTheWatchedStudentSaysSo() {
        // A new parent watching a single student, whose id the test sets as s3.
        String uid = signUpNew().uid;
        UserService.create(app()).watchStudent(uid, "20230215", "张浩然").blockingFirst();
        DefaultUserUtils.setWatchingStudentId(app(), "s3");
        StudentProfilesActivity profiles = openProfiles("张浩然");

        profiles.findViewById(R.id.switch_watching).performClick();
        // With no other student to switch to, a prompt appears and no screen starts.
        idleUntil("prompt", () -> dialog(profiles, "mds.switch_watching.prompt") != null);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unwatchesTheStudentAndWatchesTheOneLeft() {
        String uid = signUpNew().uid;
        UserService users = UserService.create(app());
        users.watchStudent(uid, "20230215", "张浩然").blockingFirst();
        users.watchStudent(uid, "20220307", "陈一诺").blockingFirst();
        DefaultUserUtils.setWatchingStudentId(app(), "s3");
        StudentProfilesActivity profiles = openProfiles("张浩然");

        profiles.findViewById(R.id.unwatch).performClick();
        ((AlertDialog) dialog(profiles, "mds.unwatch.prompt").getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The done box must appear after the positive answer; cancelling it and idling the looper
        // is what moves on.
        idleUntil("done", () -> dialog(profiles, "mds.unwatch_done.hud") != null);
        dialog(profiles, "mds.unwatch_done.hud").getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // The app returns to the main screen watching the one student left, s4, and the server's
        // watchlist holds one entry.
        nextStarted(MainActivity.class);
        assertEquals("s4", DefaultUserUtils.getWatchingStudentId(app()));
        assertEquals(1, users.showWatchlist(uid).blockingFirst().list.size());
    }

    @Test
    public void watchAnotherOpensWatchingByCode() {
        String uid = signUpNew().uid;
        UserService.create(app()).watchStudent(uid, "20230215", "张浩然").blockingFirst();
        DefaultUserUtils.setWatchingStudentId(app(), "s3");
        StudentProfilesActivity profiles = openProfiles("张浩然");

        profiles.findViewById(R.id.watch).performClick();
        // The test only requires the watch-by-code screen to start next.
        startNext(WatchStudentActivity.class);
    }

    @Test
    public void editRefusedByTheServerIsToldAndKeepsTheValue() {
        String uid = signUpNew().uid;
        UserService users = UserService.create(app());
        users.watchStudent(uid, "20230215", "张浩然").blockingFirst();
        DefaultUserUtils.setWatchingStudentId(app(), "s3");
        StudentProfilesActivity profiles = openProfiles("张浩然");
        // Another phone of the family unwatches the student meanwhile.
        users.unwatchStudent(uid, "s3").blockingFirst();

        profiles.findViewById(R.id.height_layout).performClick();
        View sheet = sheet(profiles, "mds.height_picker");
        // 160 cm, item 60, is refused because this user no longer watches s3; the screen must keep
        // 150 cm.
        wheel(sheet, R.id.number, 160 - 100);
        confirm(sheet);
        // Waits for any toast, then checks it is the illegal-request message.
        idleUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(profiles.getString(R.string.error_msg_illegal_request), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(profiles, "150厘米"));
    }
}
