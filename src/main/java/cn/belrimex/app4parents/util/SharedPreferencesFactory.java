/*
 * Opens private SharedPreferences files at three scopes (app-wide, per user and per student),
 * always through the application context. File names are built from the id, so each user or
 * student gets a separate file.
 */
package cn.belrimex.app4parents.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrimex.app4parents.account.Accounts;

import me.galrara.utils.Preconditions;

public class SharedPreferencesFactory {
    private SharedPreferencesFactory() {
    }

    public static SharedPreferences getDefault(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(
                "default_prefs",
                Context.MODE_PRIVATE);
    }

    /**
     * Takes the default user id from Accounts, so the emptiness check in getForUser applies to it
     * too.
     */
    public static SharedPreferences getForDefaultUser(Context context) {
        String userId = Accounts.getDefaultUserId(context);
        return getForUser(context, userId);
    }

    public static SharedPreferences getForUser(Context context, String userId) {
        Context appContext = context.getApplicationContext();
        // The id is checked for emptiness by Preconditions before the file name is built from it.
        Preconditions.checkStringNotEmpty(userId);

        return appContext.getSharedPreferences(
                makePrefsNameForUser(userId), Context.MODE_PRIVATE);
    }

    /**
     * For example, id "42" gives "user42.prefs".
     */
    private static String makePrefsNameForUser(String userId) {
        return "user" + userId + ".prefs";
    }

    public static SharedPreferences getForStudent(Context context, String studentId) {
        Context appContext = context.getApplicationContext();
        Preconditions.checkStringNotEmpty(studentId);

        return appContext.getSharedPreferences(
                makePrefsNameForStudent(studentId), Context.MODE_PRIVATE);
    }

    /**
     * For example, id "7" gives "student7.default_prefs"; the prefix and suffix keep it apart from
     * the user files.
     */
    private static String makePrefsNameForStudent(String studentId) {
        return "student" + studentId + ".default_prefs";
    }
}
