/*
 * Runs the account lifecycle end to end against Robolectric's AccountManager. Adding an account
 * from an auth token and making it the default must count the user as signed in, expose its uid
 * and put its token into the default request headers under Authorization. Removing it must undo
 * all three.
 */
package cn.belrimex.app4parents.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.Context;

import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.network.RequiredRequestHeadersFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void signedInAccountSignsRequestsUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        AuthToken authToken = new AuthToken();
        authToken.username = "13800138000";
        authToken.uid = "42";
        authToken.tokenString = "token-1";

        Accounts.addAccount(context, authToken);
        Accounts.setDefaultUserName(context, authToken.username);

        assertTrue(Accounts.hasAuthenticatedUser(context));
        assertEquals("42", Accounts.getDefaultUserId(context));
        // The header value is the bare token string, with no scheme prefix in front of it.
        assertEquals("token-1",
                RequiredRequestHeadersFactory.getDefault(context).getString("Authorization"));

        assertTrue(Accounts.removeAccount(context, authToken.username));
        // Checked on AccountManager directly as well, so the test does not rest only on Accounts'
        // own queries.
        assertEquals(0, AccountManager.get(context).getAccountsByType(Accounts.ACCOUNT_TYPE).length);
        assertFalse(Accounts.hasAuthenticatedUser(context));
        assertFalse(RequiredRequestHeadersFactory.getDefault(context).containsKey("Authorization"));
    }
}
