/* Stand-in for ShareSDK's QZone platform (the SDK is not served): only what this app calls. */
package cn.sharesdk.tencent.qzone;

/**
 * QQ's QZone, as a share target.
 */
public final class QZone {

    public static final String NAME = "QZone";

    private QZone() {
    }
}
