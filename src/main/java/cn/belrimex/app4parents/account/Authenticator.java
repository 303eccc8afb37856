/*
 * Answers AccountManager's requests for this app's account type. Only getAuthToken gives a result:
 * it reads back the token that Accounts stored with setAuthToken. Requests to add, confirm, update
 * or edit all get the same error bundle from unsupported. The Context given to the constructor is
 * kept only to reach AccountManager in getAuthToken.
 */
package cn.belrimex.app4parents.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds the accounts the app adds after sign-in (see Accounts); getAuthToken hands out the stored
 * token. Adding or changing accounts from outside the app is not supported.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // The token comes straight from AccountManager's local store and no server call is made,
        // so an account with no stored token of this type yields a bundle whose token is null.
        result.putString(AccountManager.KEY_AUTHTOKEN,
                AccountManager.get(mContext).peekAuthToken(account, authTokenType));
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return unsupported();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No display label is offered for any token type.
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        // Every feature query is answered false, whatever features are asked for.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Shared by the four unsupported operations: an error bundle carrying AccountManager's
     * unsupported-operation code in place of a result.
     */
    private static Bundle unsupported() {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "unsupported");
        return result;
    }
}
