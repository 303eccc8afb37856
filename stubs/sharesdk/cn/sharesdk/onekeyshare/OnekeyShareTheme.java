/* Stand-in for ShareSDK's OnekeyShareTheme (the SDK is not served): only what this app calls. */
package cn.sharesdk.onekeyshare;

/**
 * The look of the platform chooser.
 */
public enum OnekeyShareTheme {
    CLASSIC
}
