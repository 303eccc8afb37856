/*
 * Drives LauncherActivity through the paths a first start does not take: rejecting consent, the
 * consent message's links, a partly granted permission answer, an account already watching a
 * student, a watchlist of one, and a watchlist load that fails until the server address is
 * restored. Each test builds a fresh launcher and lets its splash delay pass. It then reads
 * dialogs by fragment tag, or started activities from the application's shadow.
 */
package cn.belrimex.app4parents.ui.launcher;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.ui.account.SignInActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;
import cn.belrimex.app4parents.ui.web.AppWebViewActivity;
import cn.belrimex.app4parents.util.SharedPreferencesFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's branches that StartAppTest's first start does not take. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    /**
     * Builds and resumes the launcher, then moves the clock 1600 ms, past the splash delay, so the
     * consent dialog or the next screen is under way.
     */
    private static FragmentActivity startLauncher() {
        FragmentActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        advance(1600);
        return launcher;
    }

    /**
     * Finds the dialog through its DialogFragment's tag; a missing tag gives a
     * NullPointerException, and a dialog that is not an AlertDialog gives a ClassCastException.
     */
    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag))
                .getDialog();
    }

    /** Taps the middle of the message's link to the url, as a finger would. */
    private static void tapLink(TextView text, String url) {
        Spanned spanned = (Spanned) text.getText();
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (url.equals(span.getURL())) {
                // The midpoint of the span's characters: a link over offsets 10 to 20 is tapped at
                // 15, so the tap lands inside the link and not on its edge.
                int offset = (spanned.getSpanStart(span) + spanned.getSpanEnd(span)) / 2;
                Layout layout = text.getLayout();
                int line = layout.getLineForOffset(offset);
                // Layout coordinates are relative to the text area, so the view's total padding is
                // added to make them view coordinates; y is halfway between the line's top and
                // bottom.
                float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
                // A down and then an up at the same point, 10 ms apart, make one tap; each span
                // whose url matches gets its own tap.
                text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void rejectingTheConsentClosesTheAppAndAsksAgainNextTime() {
        // Nothing is consented beforehand, so the launcher shows the consent dialog.
        app();
        FragmentActivity launcher = startLauncher();
        dialog(launcher, "alert.friendly_tips").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the negative button posted on the main looper before the finishing check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());

        // A second launcher shows the dialog again, so the rejection did not record consent.
        FragmentActivity again = startLauncher();
        assertNotNull(dialog(again, "alert.friendly_tips"));
    }

    @Test
    public void consentLinksOpenTheTermsAndPrivacyAndAMixedPermissionAnswerLeadsToOneSignIn() {
        app();
        FragmentActivity launcher = startLauncher();
        AlertDialog tips = dialog(launcher, "alert.friendly_tips");
        TextView message = tips.findViewById(android.R.id.message);
        // The two arrays pair by index: the link #tos must open a page ending in tos.html, and
        // #privacy one ending in privacy.html.
        String[] links = {"#tos", "#privacy"};
        String[] pages = {"tos.html", "privacy.html"};
        for (int i = 0; i < links.length; i++) {
            tapLink(message, links[i]);
            Intent page = shadowOf(app()).getNextStartedActivity();
            assertEquals(AppWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra(AppWebViewActivity.EXTRA_URL).endsWith(pages[i]));
        }

        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("permission request", () -> shadowOf(launcher).getLastRequestedPermission() != null);
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        // Grants only the permissions whose name contains LOCATION and denies the rest, so the
        // answer is mixed.
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = asked[i].contains("LOCATION")
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode,
                asked, answers);
        List<String> started = new ArrayList<>();
        // Drains every activity started so far and skips intents without a component; the list
        // must then hold exactly one sign-in start.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                started.add(next.getComponent().getClassName());
            }
        }
        assertEquals(Collections.singletonList(SignInActivity.class.getName()), started);
    }

    @Test
    public void signedInWatchingAStudentGoesStraightToTheMainScreen() {
        // With consent given and a student already watched, the launcher goes past sign-in and the
        // watchlist.
        consented();
        signInWatching("s1");
        startLauncher();
        nextStarted(MainActivity.class);
    }

    @Test
    public void aWatchlistOfOneIsWatchedAtOnce() {
        consented();
        // A new account whose watchlist holds one student; the launcher picks that student itself,
        // and the check expects the id s3.
        signUp("13910100001", "abc123", "20230215", "张浩然");
        signIn("13910100001", "abc123");
        startLauncher();
        idleUntil("main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        nextStarted(MainActivity.class);
        assertEquals("s3", DefaultUserUtils.getWatchingStudentId(app()));
    }

    @Test
    public void aWatchlistThatCannotLoadOffersToTryAgain() {
        consented();
        signIn(PHONE, PASSWORD);
        // Port 1 on the loopback address normally refuses connections, so the watchlist load fails
        // with a network error.
        ServerProvider.getDefault(app()).setDefaultBaseUrl("http://127.0.0.1:1");
        FragmentActivity launcher = startLauncher();
        idleUntil("retry dialog", () -> launcher.getSupportFragmentManager()
                .findFragmentByTag("alert.initialize") != null);
        AlertDialog retry = dialog(launcher, "alert.initialize");
        TextView message = retry.findViewById(android.R.id.message);
        // The message is the failure format filled in with the network-error text, so the failure
        // was classed as a network error.
        assertEquals(launcher.getString(R.string.prompt_initialize_failed_f,
                launcher.getString(R.string.prompt_network_error)), message.getText().toString());

        // The working base URL is restored before the retry, so the second load succeeds and opens
        // the watchlist.
        ServerProvider.getDefault(app()).setDefaultBaseUrl(server().baseUrl());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("watchlist", () -> shadowOf(app()).peekNextStartedActivity() != null);
        startNext(cn.belrimex.app4parents.ui.watchlist.WatchlistActivity.class);
    }
}
