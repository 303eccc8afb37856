/*
 * Drives the feedback screen against the stub server, always after signing in as s1. A successful
 * send shows a success notice as a dialog fragment, and cancelling it closes the screen. The
 * second case points the server at an unreachable local address. It then expects the network-error
 * toast, a button that can be pressed again, and a screen that stays open.
 */
package cn.belrimex.app4parents.ui.feedback;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.manager.ServerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback, opened by the Settings row "feedback". */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sendsTheTextAndShowsTheNotice() {
        signInWatching("s1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(feedback.getString(R.string.feedback), feedback.getTitle().toString());
        View content = feedback.findViewById(R.id.content);
        View button = feedback.findViewById(R.id.feedback);
        assertFalse(button.isEnabled());
        // Three spaces alone leave the button disabled, so text that is only blanks counts as
        // empty.
        type(content, "   ");
        assertFalse(button.isEnabled());
        type(content, "希望增加跳绳课程");
        assertTrue(button.isEnabled());

        button.performClick();
        // The notice is added only once the send has completed, so the test idles until a fragment
        // with that tag exists before looking it up.
        idleUntil("success notice", () -> feedback.getSupportFragmentManager()
                .findFragmentByTag("mds.success_toast") != null);
        DialogFragment notice = (DialogFragment) feedback.getSupportFragmentManager()
                .findFragmentByTag("mds.success_toast");
        assertEquals(feedback.getString(R.string.feedback_submit_succeeded),
                ((android.widget.TextView) notice.requireView().findViewById(android.R.id.message)).getText().toString());
        // Cancelling the dialog, not pressing a button on it, is what the test expects to finish
        // the activity.
        notice.requireDialog().cancel();
        idleUntil("closed", feedback::isFinishing);
    }

    @Test
    public void anUnreachableServerIsToldAndTheButtonWorksAgain() {
        signInWatching("s1");
        // The base URL changes before the activity is built, so its request goes to the
        // unreachable address.
        ServerProvider.getDefault(app()).setDefaultBaseUrl("http://127.0.0.1:9");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback.findViewById(R.id.content), "反馈");
        View button = feedback.findViewById(R.id.feedback);
        button.performClick();
        idleUntil("error toast", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(feedback.getString(R.string.prompt_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isClickable());
        assertFalse(feedback.isFinishing());
    }
}
