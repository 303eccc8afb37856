/*
 * Key names for first-run state, the launchpad version, and the stored server base URL and name;
 * it holds no values itself.
 */
package cn.belrimex.app4parents;

public final class DefaultPrefs {
    public static final String KEY_FIRST_RUN = "app.first_run";
    public static final String KEY_LAUNCHPAD_VERSION = "app.launchpad_version";
    public static final String KEY_SERVER_BASE_URL = "server_provider.base_url";
    public static final String KEY_SERVER_NAME = "server_provider.name";

    private DefaultPrefs() {
    }
}
