/*
 * Drives SignUpActivity against the local ParentAPI server. One test takes a fresh number from the
 * SMS code and its countdown through a finished sign-up, then through the sign-in screen's
 * handling of the result. The other walks through each local check and each server refusal on one
 * activity. SMS codes are read back with ParentApiServer.lastCode, and each test uses a number of
 * its own so that codes from other tests do not mix in.
 */
package cn.belrimex.app4parents.ui.account;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import parentapi.ParentApiServer;

/** Sign-up from the sign-in screen: the SMS code with its countdown, the six fields, and every message. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The order fill types values in: fill with fewer values changes only the first fields, so
     * fill(signUp, phone, code, "pw-2024", "pw-2025") keeps the student code and name typed
     * before.
     */
    private static final int[] FIELDS = {R.id.phone_number, R.id.verification_code, R.id.password,
            R.id.confirm_password, R.id.student_code, R.id.student_name};

    /**
     * More than six values would run past FIELDS and throw ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity signUp, String... values) {
        for (int i = 0; i < values.length; i++) {
            type(signUp.findViewById(FIELDS[i]), values[i]);
        }
    }

    /** Presses the button and returns what the error view shows once it shows anything. */
    private static String press(Activity signUp, int button) {
        // The error view is not emptied first, so a message still shown would end the wait at
        // once; where that matters, the test checks the view is empty before pressing.
        TextView error = signUp.findViewById(R.id.error_view);
        signUp.findViewById(button).performClick();
        idleUntil("an error", () -> error.getText().length() > 0);
        return error.getText().toString();
    }

    @Test
    public void signsUpWithAnSmsCodeAndIsSignedIn() {
        app();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_up).performClick();
        Activity signUp = startNext(SignUpActivity.class);
        Button request = signUp.findViewById(R.id.request_verification_code);
        // With no number typed yet, the code button starts off.
        assertFalse(request.isEnabled());

        String phone = "13910100002";
        type(signUp.findViewById(R.id.phone_number), phone);
        request.performClick();
        // Three things mark the code as sent: the server holds a code for the number, the button
        // shows the countdown text (the resend string formatted with an empty argument, matched as
        // a suffix), and focus has moved to the code field.
        idleUntil("code sent", () -> ParentApiServer.lastCode(phone) != null
                && request.getText().toString().endsWith(signUp.getString(R.string.sms_resend_f, ""))
                && signUp.findViewById(R.id.verification_code).hasFocus());
        // Through the countdown the button stays off, even when the number is typed again.
        type(signUp.findViewById(R.id.phone_number), phone);
        assertFalse(request.isEnabled());
        // Sixty seconds of looper time run the countdown out; the button then shows its request
        // text and is on again.
        advance(60_000);
        assertEquals(signUp.getString(R.string.verification_code_request), request.getText().toString());
        assertTrue(request.isEnabled());

        // Values go in FIELDS order: phone, the code the server sent, password twice, student code
        // and name.
        fill(signUp, phone, ParentApiServer.lastCode(phone), "pw-2024", "pw-2024", "20230102", "李思雨");
        signUp.findViewById(R.id.sign_up).performClick();
        idleUntil("signed up", signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // receiveResult hands the sign-up's result intent to the sign-in screen, which must then
        // finish with RESULT_OK, name the new number as the account and have an auth token stored
        // for it.
        shadowOf(signIn).receiveResult(new Intent(signIn, SignUpActivity.class), Activity.RESULT_OK,
                shadowOf(signUp).getResultIntent());
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(phone, shadowOf(signIn).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertNotNull(Accounts.getAuthToken(signIn, phone));
    }

    @Test
    public void eachCheckAndServerErrorShowsItsMessage() {
        app();
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView error = signUp.findViewById(R.id.error_view);
        // Only the phone field is filled; a ten-digit number draws the phone prompt.
        fill(signUp, "1391010000");
        assertEquals(signUp.getString(R.string.prompt_phone_number_available),
                press(signUp, R.id.request_verification_code));
        // Typing a valid number empties the error view, so the next press waits for a new message.
        fill(signUp, PHONE);
        assertEquals("", error.getText().toString());
        assertEquals(signUp.getString(R.string.error_msg_account_already_registered),
                press(signUp, R.id.request_verification_code));

        // Refused, the same number may be asked again.
        idleUntil("the button again", signUp.findViewById(R.id.request_verification_code)::isEnabled);
        String phone = "13910100003";
        fill(signUp, phone);
        signUp.findViewById(R.id.request_verification_code).performClick();
        idleUntil("code sent", () -> ParentApiServer.lastCode(phone) != null);
        String code = ParentApiServer.lastCode(phone);
        // A password containing a space fails the format check.
        fill(signUp, phone, code, "pw 2024", "pw 2024", "20230101", "王小明");
        assertEquals(signUp.getString(R.string.prompt_password_format_error), press(signUp, R.id.sign_up));
        fill(signUp, phone, code, "pw-2024", "pw-2025");
        assertEquals(signUp.getString(R.string.prompt_password_not_identical), press(signUp, R.id.sign_up));
        // Any six digits other than the real code serve as a wrong code: "111111" if the code
        // happens to be "000000", otherwise "000000".
        fill(signUp, phone, code.equals("000000") ? "111111" : "000000", "pw-2024", "pw-2024");
        assertEquals(signUp.getString(R.string.error_msg_verification_code_error), press(signUp, R.id.sign_up));
        // The right code and matching passwords, with student code 20230101 paired to a different
        // name than in the first fill, draw the student-code error.
        fill(signUp, phone, code, "pw-2024", "pw-2024", "20230101", "李思雨");
        assertEquals(signUp.getString(R.string.error_msg_student_code_error), press(signUp, R.id.sign_up));
        assertFalse(signUp.isFinishing());
    }
}
