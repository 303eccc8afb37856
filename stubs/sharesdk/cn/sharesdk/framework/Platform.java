/* Stand-in for ShareSDK's Platform (the SDK is not served): only what this app calls. */
package cn.sharesdk.framework;

/**
 * A social platform that a share goes to, by name (e.g. Wechat.NAME).
 */
public class Platform {

    /** The action reported to PlatformActionListener for a share. */
    public static final int ACTION_SHARE = 9;

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
