/*
 * Drives the sign-in screen against the local ParentAPI server, making four wrong attempts on one
 * activity and checking the message each one puts in the error view. attempt empties the error
 * view before each try, so the wait ends on the new message and not on the one left from the try
 * before.
 */
package cn.belrimex.app4parents.ui.account;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import cn.belrimex.app4parents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in's checks and the server's answers, each shown in its error view. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Signs in with the values and returns what the error view shows once it shows anything. */
    static String attempt(Activity signIn, String phone, String password) {
        TextView error = signIn.findViewById(R.id.error_view);
        error.setText(null);
        type(signIn.findViewById(R.id.phone_number), phone);
        type(signIn.findViewById(R.id.password), password);
        signIn.findViewById(R.id.sign_in).performClick();
        // idleUntil runs the main looper and waits up to 30 s for any text; an attempt that shows
        // no message fails the test.
        idleUntil("an error", () -> error.getText().length() > 0);
        return error.getText().toString();
    }

    @Test
    public void eachMistakeShowsItsMessage() {
        app();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // A ten-digit number draws the phone prompt and a five-character password the format
        // prompt; then a wrong password for the seed account, then a number the server has no
        // account for.
        assertEquals(signIn.getString(R.string.prompt_phone_number_available), attempt(signIn, "2380013800", PASSWORD));
        assertEquals(signIn.getString(R.string.prompt_password_format_error), attempt(signIn, PHONE, "12345"));
        assertEquals(signIn.getString(R.string.error_msg_username_or_password_error), attempt(signIn, PHONE, "654321"));
        assertEquals(signIn.getString(R.string.error_msg_account_not_registered), attempt(signIn, "13910100009", PASSWORD));
        // After all four errors the screen is still open.
        assertFalse(signIn.isFinishing());
    }
}
