package cn.belrimex.app4parents.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.belrimex.app4parents.PublicPrefs;
import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.util.SharedPreferencesFactory;

/**
 * The app's accounts in Android's AccountManager. A signed-in user is an account named after the
 * AuthToken's username, holding the access token as its auth token and the uid as user data. The
 * default user's name is kept in the default preferences.
 */
public final class Accounts {
    public static final String ACCOUNT_TYPE = "cn.belrimex.app4parents.account";
    public static final String AUTH_TOKEN_TYPE = "access_token";

    private static final String USERDATA_UID = "uid";

    private Accounts() {
    }

    /**
     * Stores the token of a sign-in or sign-up. Signing in again under the same name replaces the
     * stored token and uid.
     */
    public static void addAccount(Context context, AuthToken authToken) {
        AccountManager manager = AccountManager.get(context);
        Account account = new Account(authToken.username, ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setUserData(account, USERDATA_UID, authToken.uid);
        manager.setAuthToken(account, AUTH_TOKEN_TYPE, authToken.tokenString);
    }

    /**
     * Null until a user has signed in.
     */
    public static String getDefaultUserName(Context context) {
        return SharedPreferencesFactory.getDefault(context)
                .getString(PublicPrefs.KEY_DEFAULT_USERNAME, null);
    }

    public static void setDefaultUserName(Context context, String userName) {
        SharedPreferencesFactory.getDefault(context).edit()
                .putString(PublicPrefs.KEY_DEFAULT_USERNAME, userName)
                .apply();
    }

    /**
     * The uid of the default user, or null when nobody is signed in.
     */
    public static String getDefaultUserId(Context context) {
        String userName = getDefaultUserName(context);
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        return AccountManager.get(context).getUserData(newAccount(userName), USERDATA_UID);
    }

    /**
     * The stored access token, or null when the account is gone.
     */
    public static String getAuthToken(Context context, String userName) {
        return AccountManager.get(context).peekAuthToken(newAccount(userName), AUTH_TOKEN_TYPE);
    }

    public static boolean hasAuthenticatedUser(Context context) {
        String userName = getDefaultUserName(context);
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(getAuthToken(context, userName));
    }

    /**
     * Returns whether the account was removed; removing the default user's account leaves no
     * default user. Before API 22 removal goes through the authenticator in the background, and
     * true is returned at once.
     */
    public static boolean removeAccount(Context context, String userName) {
        AccountManager manager = AccountManager.get(context);
        boolean removed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            removed = manager.removeAccountExplicitly(newAccount(userName));
        } else {
            manager.removeAccount(newAccount(userName), null, null);
        }
        if (removed && userName.equals(getDefaultUserName(context))) {
            setDefaultUserName(context, null);
        }
        return removed;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumberValid(Context context, String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("1\\d{10}");
    }

    /**
     * 6 to 16 printable ASCII characters, no spaces.
     */
    public static boolean isPasswordValid(Context context, String password) {
        return password != null && password.matches("[\\x21-\\x7E]{6,16}");
    }

    private static Account newAccount(String userName) {
        return new Account(userName, ACCOUNT_TYPE);
    }
}
