/*
 * Builds namespaced action, event and extra strings by prefixing a name, and holds shared result
 * codes and argument keys.
 */
package me.galrara.appcompat;

public class Intents {

	/**
	 * These match Activity.RESULT_OK (-1) and RESULT_CANCELED (0), and RESULT_ERROR matches
	 * Activity.RESULT_FIRST_USER (1).
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
    public static final int RESULT_ERROR = 1;

	public static final String ARG_USER_ID = "user_id";
    public static final String ARG_USER_NAME = "user_name";
    public static final String ARG_AUTH_TOKEN = "auth_token";

	/**
	 * Example: ACTION("LOGIN") gives "me.galrara.action.LOGIN".
	 */
	public static String ACTION(String value) {
		return "me.galrara.action." + value;
	}

    /**
     * For example, EVENT("SYNC") gives "me.galrara.event.SYNC".
     */
    public static String EVENT(String value) {
        return "me.galrara.event." + value;
    }

    public static String EXTRA(String value) {
		return "me.galrara.extra." + value;
	}

    /**
     * Resolves to "me.galrara.extra.DATA".
     */
    public static final String EXTRA_DATA = EXTRA("DATA");
    public static final String EXTRA_RESULT = EXTRA("RESULT");
}
