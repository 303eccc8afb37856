/* Stand-in for ShareSDK's Wechat platform (the SDK is not served): only what this app calls. */
package cn.sharesdk.wechat.friends;

/**
 * WeChat's chats, as a share target.
 */
public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
