/* Stand-in for ShareSDK's QQ platform (the SDK is not served): only what this app calls. */
package cn.sharesdk.tencent.qq;

/**
 * QQ, as a share target.
 */
public final class QQ {

    public static final String NAME = "QQ";

    private QQ() {
    }
}
