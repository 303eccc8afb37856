/* Stand-in for ShareSDK's SinaWeibo platform (the SDK is not served): only what this app calls. */
package cn.sharesdk.sina.weibo;

/**
 * Sina Weibo, as a share target.
 */
public final class SinaWeibo {

    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
