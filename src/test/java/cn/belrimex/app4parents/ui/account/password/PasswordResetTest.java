/*
 * Runs the forgotten-password flow end to end. A fresh account is registered with an old password,
 * and the launcher sends to sign-in, from where the reset and confirm screens set a new one.
 * Sign-in is then reached again as the manifest's launch mode decides; the old password is refused
 * and the new one signs in. Sign-in's result, handed to the launcher, leads to MainActivity. The
 * second test checks each error message of the reset and confirm screens. Waits end on the error
 * view showing text or on ParentApiServer.lastCode changing for the number.
 */
package cn.belrimex.app4parents.ui.account.password;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.ui.account.SignInActivity;
import cn.belrimex.app4parents.ui.launcher.LauncherActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;

import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import parentapi.ParentApiServer;

/** The forgotten password: SMS code, the new password twice, then sign-in with it on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /** Presses the button and returns what the error view shows once it shows anything. */
    private static String press(Activity activity, int button) {
        // As in the sign-up tests, the error view is not emptied first; each press here is the
        // first to show a message on its screen.
        TextView error = activity.findViewById(R.id.error_view);
        activity.findViewById(button).performClick();
        idleUntil("an error", () -> error.getText().length() > 0);
        return error.getText().toString();
    }

    private static void requestCode(Activity reset, String phone) {
        // Waiting for the code to differ from the one held before also works for a number that
        // already got a code, such as PHONE in another test; Objects.equals handles a null first
        // code.
        String before = ParentApiServer.lastCode(phone);
        type(reset.findViewById(R.id.phone_number), phone);
        reset.findViewById(R.id.request_verification_code).performClick();
        idleUntil("code sent", () -> !Objects.equals(before, ParentApiServer.lastCode(phone)));
    }

    /**
     * Starts the next screen as the system would by its launch mode in the manifest: a singleTask
     * screen already open gets the intent, the screens above it closed; any other opens anew.
     */
    private static Activity startNextAsTheSystemWould(Activity open, Activity... above) throws Exception {
        // Takes the next started intent off the queue and checks it names the class of the screen
        // passed in.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(open.getClass().getName(), intent.getComponent().getClassName());
        // The launch mode comes from the manifest through the package manager; with any mode but
        // singleTask, a new instance is built from the intent.
        if (app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return Robolectric.buildActivity(open.getClass(), intent).setup().get();
        }
        // For singleTask, the screens above are finished and the open one gets the intent through
        // onNewIntent, and is returned as is.
        for (Activity activity : above) {
            activity.finish();
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, intent);
        return open;
    }

    @Test
    public void theNewPasswordSignsInAndTheOldOneNoLongerAndTheMainScreenOpens() throws Exception {
        // A number of its own, so the account starts with the old password.
        String phone = "13910100004";
        // signUp only registers: unlike signUpNew it stores no account, and the launcher is
        // expected to go to sign-in.
        signUp(phone, "old-pw", "20220307", "陈一诺");
        consented();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        advance(1600);
        // Sign-in was started for a result; the request code is kept to hand that result back to
        // the launcher by hand at the end.
        int request = shadowOf(launcher).getNextStartedActivityForResult().requestCode;
        Activity signIn = startNext(SignInActivity.class);
        signIn.findViewById(R.id.forgot_password).performClick();
        Activity reset = startNext(PasswordResetActivity.class);
        requestCode(reset, phone);
        // Through the countdown the code button stays off, even when the number is typed again.
        TextView codeButton = reset.findViewById(R.id.request_verification_code);
        idleUntil("countdown", () -> codeButton.getText().toString()
                .endsWith(reset.getString(R.string.sms_resend_f, "")));
        type(reset.findViewById(R.id.phone_number), phone);
        assertFalse(codeButton.isEnabled());
        // The real code from the server takes the flow to the confirm screen.
        type(reset.findViewById(R.id.verification_code), ParentApiServer.lastCode(phone));
        reset.findViewById(R.id.reset_password).performClick();
        // peekNextStartedActivity leaves the intent queued for startNext to take.
        idleUntil("next step", () -> shadowOf(app()).peekNextStartedActivity() != null);

        Activity confirm = startNext(PasswordConfirmResetActivity.class);
        type(confirm.findViewById(R.id.new_password), "new-pw");
        type(confirm.findViewById(R.id.confirm_password), "new-pw");
        confirm.findViewById(R.id.confirm).performClick();
        idleUntil("back to sign-in", () -> shadowOf(app()).peekNextStartedActivity() != null);

        // Confirming sends back to sign-in; signIn is reused or a new screen built, depending on
        // its launch mode.
        Activity again = startNextAsTheSystemWould(signIn, reset, confirm);
        type(again.findViewById(R.id.phone_number), phone);
        type(again.findViewById(R.id.password), "old-pw");
        // The old password no longer signs in.
        assertEquals(again.getString(R.string.error_msg_username_or_password_error), press(again, R.id.sign_in));
        type(again.findViewById(R.id.password), "new-pw");
        again.findViewById(R.id.sign_in).performClick();
        idleUntil("signed in", again::isFinishing);
        // The launcher gets sign-in's result under its saved request code and is expected to start
        // MainActivity.
        shadowOf(launcher).callOnActivityResult(request, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        idleUntil("main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        nextStarted(MainActivity.class);
    }

    @Test
    public void eachMistakeShowsItsMessage() {
        app();
        Activity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        // A number the server has no account for is refused at the code request.
        type(reset.findViewById(R.id.phone_number), "13910100008");
        assertEquals(reset.getString(R.string.error_msg_account_not_registered),
                press(reset, R.id.request_verification_code));
        // The seed account is registered, so a code is sent and read back below.
        requestCode(reset, PHONE);
        String code = ParentApiServer.lastCode(PHONE);
        type(reset.findViewById(R.id.verification_code), code.equals("000000") ? "111111" : "000000");
        assertEquals(reset.getString(R.string.error_msg_verification_code_error), press(reset, R.id.reset_password));

        // The confirm screen is opened directly, with the number and code as extras, to test its
        // own checks.
        Intent intent = new Intent(reset, PasswordConfirmResetActivity.class)
                .putExtra(PasswordConfirmResetActivity.EXTRA_PHONE_NUMBER, PHONE)
                .putExtra(PasswordConfirmResetActivity.EXTRA_VERIFICATION_CODE, code);
        Activity confirm = Robolectric.buildActivity(PasswordConfirmResetActivity.class, intent).setup().get();
        // Seventeen characters, the same in both fields, draw the format prompt.
        type(confirm.findViewById(R.id.new_password), "12345678901234567");
        type(confirm.findViewById(R.id.confirm_password), "12345678901234567");
        assertEquals(confirm.getString(R.string.prompt_password_format_error), press(confirm, R.id.confirm));
        // Fifteen and sixteen characters differ, and the message expected is the mismatch one, not
        // the format one.
        type(confirm.findViewById(R.id.confirm_password), "1234567890123456");
        type(confirm.findViewById(R.id.new_password), "123456789012345");
        assertEquals(confirm.getString(R.string.prompt_password_not_identical), press(confirm, R.id.confirm));
    }
}
