/*
 * Signs in watching a student, swaps the stored token for one the server rejects, and opens the
 * main screen so its requests fail. The test waits for a launcher start flagged as a forced logout
 * and tears the main screen down. It then runs the launcher from that exact intent and checks that
 * the account is gone and that sign-in is started for a result.
 */
package cn.belrimex.app4parents.ui.launcher;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.ui.account.SignInActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A token the server no longer knows (30003) takes the open screen back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @Test
    public void anUnknownTokenTakesTheMainScreenBackToSignIn() {
        consented();
        AuthToken stale = signInWatching("s1");
        // The account is added again with the altered token string, so the main screen's requests
        // carry it.
        stale.tokenString = "token-the-server-forgot";
        Accounts.addAccount(app(), stale);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] restart = new Intent[1];
        // Each pass takes one started activity and skips any that is not the launcher; the
        // one-element array lets the lambda keep the intent it found.
        idleUntil("restart", () -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && LauncherActivity.class.getName().equals(next.getComponent().getClassName())) {
                restart[0] = next;
            }
            return restart[0] != null;
        });
        assertTrue(restart[0].getBooleanExtra(LauncherActivity.EXTRA_FORCE_LOGOUT_INTENT, false));
        // The restart clears the task, as the system does: the main screen goes with its loads,
        // whose other 30003 answers may have restarted the launcher again meanwhile.
        main.pause().stop().destroy();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, restart[0]).setup().get();
        // 1600 ms is past the launcher's 1.5 s splash delay, so it has acted on the forced-logout
        // extra before the checks.
        advance(1600);
        assertFalse(Accounts.hasAuthenticatedUser(app()));
        assertEquals(SignInActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
