/*
 * Walks a first start from end to end: the package manager's launch intent, the consent dialog, a
 * permission request answered with every permission granted, sign-in with the seed credentials,
 * the watchlist's two rows, and each of the four bottom-navigation tabs. A screenshot is taken at
 * each step under the name passed to the helper. The sign-in result is handed back to the launcher
 * by hand, since Robolectric does not pass results between activities that were built separately.
 */
package cn.belrimex.app4parents.ui.launcher;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.BelriMexApp;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.ui.account.SignInActivity;
import cn.belrimex.app4parents.ui.homework.HomeworkFragment;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.setting.SettingsFragment;
import cn.belrimex.app4parents.ui.sport.SportsFragment;
import cn.belrimex.app4parents.ui.sportstadium.SportStadiumFragment;
import cn.belrimex.app4parents.ui.watchlist.WatchlistActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the stand-in server, then the app from the manifest's launcher as a new user
 * meets it (consent, permissions, sign-in, watchlist, main screen), with a screenshot of each
 * screen under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsAtSignInAndReachesTheMainScreen() {
        Application app = app();
        // The running application must be the app's own Application class, so its start-up code
        // has run.
        assertTrue(app instanceof BelriMexApp);

        // Building from the launch intent uses the manifest's launcher entry and not a hand-made
        // intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FragmentActivity launcher = (FragmentActivity) Robolectric.buildActivity(LauncherActivity.class, launch)
                .setup().get();
        screenshot(launcher, "01-launcher");

        // The splash waits 1.5 s, then asks for consent.
        advance(1600);
        DialogFragment tips = (DialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("alert.friendly_tips");
        // The dialog has its own window, so its decor view is captured and not the activity.
        screenshot(tips.getDialog().getWindow().getDecorView(), "02-friendly-tips");
        ((AlertDialog) tips.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("permission request", () -> shadowOf(launcher).getLastRequestedPermission() != null);

        // Grants the permissions at the package level too, so later checks see them granted; the
        // result below answers every asked permission as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode,
                asked, granted);

        SignInActivity signIn = startNext(SignInActivity.class);
        screenshot(signIn, "03-sign-in");
        type(signIn.findViewById(R.id.phone_number), PHONE);
        type(signIn.findViewById(R.id.password), PASSWORD);
        signIn.findViewById(R.id.sign_in).performClick();
        idleUntil("signed in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Passes the sign-in result to the launcher as onActivityResult would get it; the request
        // intent only needs the SignInActivity component.
        shadowOf(launcher).receiveResult(new Intent(launcher, SignInActivity.class),
                shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        // The seed account watches two students: the watchlist is shown.
        idleUntil("watchlist", () -> shadowOf(app).peekNextStartedActivity() != null);
        WatchlistActivity watchlist = startNext(WatchlistActivity.class);
        // Waits for exactly two rows, the seed account's two students, before the screenshot.
        idleUntil("watchlist rows", () -> ((RecyclerView) watchlist.findViewById(android.R.id.list))
                .getChildCount() == 2);
        screenshot(watchlist, "04-watchlist");

        RecyclerView list = watchlist.findViewById(android.R.id.list);
        // Tapping the first row makes s1 the watched student, as the next assertion checks.
        list.getChildAt(0).performClick();
        MainActivity main = startNext(MainActivity.class);
        assertEquals("s1", DefaultUserUtils.getWatchingStudentId(app));
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        String[] names = {"05-sports", "06-sport-stadium", "07-homework", "08-settings"};
        // Names, tab ids and fragment classes line up by index. Each tab is selected, then the
        // test waits for a visible fragment of the matching class, then lets another second pass
        // before the screenshot.
        int[] tabs = {R.id.navigation_sports, R.id.navigation_sport_stadium, R.id.navigation_homework,
                R.id.navigation_settings};
        Class<?>[] fragments = {SportsFragment.class, SportStadiumFragment.class, HomeworkFragment.class,
                SettingsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            advance(500);
            Class<?> fragment = fragments[i];
            idleUntil("tab " + names[i], () -> main.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f.isVisible() && fragment.isInstance(f)));
            advance(1000);
            screenshot(main, names[i]);
        }
    }
}
