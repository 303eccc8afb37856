/*
 * Checks both ways out: the logout preference in Settings and the logout button on a watchlist
 * with no students. Each test signs the seed account in through AppTesting, opens the screen, taps
 * logout and hands the fragment whose child fragment manager holds the confirmation dialog to
 * confirmAndRestartAtSignIn. That helper presses the dialog's positive button and checks that no
 * account is left. It then follows the restart: LauncherActivity is started, then, after the
 * launcher's delay, SignInActivity.
 */
package cn.belrimex.app4parents.ui.account;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.ui.launcher.LauncherActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.setting.SettingsFragment;
import cn.belrimex.app4parents.ui.watchlist.WatchlistActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing out from Settings and from the empty watchlist: the account goes and the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /** Confirms the fragment's logout dialog, then follows the restart to the sign-in screen. */
    private static void confirmAndRestartAtSignIn(Fragment fragment) {
        // Looper time lets the dialog's fragment transaction run, so that findFragmentByTag finds
        // the dialog.
        advance(100);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("fragment.logout");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);

        // The app's own check and AccountManager must both show that no account of the app's type
        // is left.
        assertFalse(Accounts.hasAuthenticatedUser(app()));
        assertEquals(0, AccountManager.get(app()).getAccountsByType(Accounts.ACCOUNT_TYPE).length);
        startNext(LauncherActivity.class);
        // 1600 ms of looper time lets the launcher's timer fire before sign-in is looked for.
        advance(1600);
        startNext(SignInActivity.class);
    }

    @Test
    public void signsOutFromSettings() {
        // consented marks consent and the first run as done, so neither screen stops for them.
        consented();
        signInWatching("s1");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        advance(500);
        SettingsFragment settings = null;
        // The settings screen is found by type among the activity's fragments once the tab switch
        // has had 500 ms to run.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                settings = (SettingsFragment) f;
            }
        }
        settings.findPreference("logout").performClick();
        confirmAndRestartAtSignIn(settings);
    }

    @Test
    public void signsOutFromTheEmptyWatchlist() {
        consented();
        signIn(PHONE, PASSWORD);
        // "[]" gives the watchlist no students, the empty case this test signs out from.
        Intent intent = new Intent(app(), WatchlistActivity.class)
                .putExtra(WatchlistActivity.EXTRA_STUDENTS, "[]")
                .putExtra(WatchlistActivity.EXTRA_START_FROM_LAUNCHER, true);
        FragmentActivity watchlist = Robolectric.buildActivity(WatchlistActivity.class, intent).setup().get();
        advance(100);
        watchlist.findViewById(R.id.logout).performClick();
        confirmAndRestartAtSignIn(watchlist.getSupportFragmentManager().getFragments().get(0));
    }
}
