/*
 * Shared intent argument keys and result codes, plus helpers that prefix action, event and extra
 * names with the application id. EXTRA("DATA") yields the id followed by ".extra.DATA".
 */
package cn.belrimex.app4parents;

public class AppIntents {
    public static final String ARG_AUTH_TOKEN = "auth_token";
    public static final String ARG_USER_ID = "user_id";
    public static final String ARG_USER_NAME = "user_name";
    public static final String EXTRA_DATA = EXTRA("DATA");
    public static final String EXTRA_RESULT = EXTRA("RESULT");
    public static final int RESULT_CANCELED = 0;
    /**
     * RESULT_OK and RESULT_CANCELED match Activity's -1 and 0; RESULT_ERROR is an app-defined
     * code.
     */
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_OK = -1;

    public static String ACTION(String action) {
        return BuildConfig.APPLICATION_ID + ".action." + action;
    }

    public static String EVENT(String event) {
        return BuildConfig.APPLICATION_ID + ".event." + event;
    }

    public static String EXTRA(String key) {
        return BuildConfig.APPLICATION_ID + ".extra." + key;
    }
}
