/*
 * Preference key names for the default login username and the visibility of friendly tips.
 */
package cn.belrimex.app4parents;

public final class PublicPrefs {
    public static final String KEY_DEFAULT_USERNAME = "accounts.default_username";
    public static final String KEY_FRIENDLY_TIPS_VISIBILITY = "app.friendly_tips_visibility";

    private PublicPrefs() {
    }
}
