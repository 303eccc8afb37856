/* Stand-in for ShareSDK's WechatMoments platform (the SDK is not served): only what this app calls. */
package cn.sharesdk.wechat.moments;

/**
 * WeChat's Moments, as a share target.
 */
public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
