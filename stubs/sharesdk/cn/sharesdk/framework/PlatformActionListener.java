/* Stand-in for ShareSDK's PlatformActionListener (the SDK is not served): only what this app calls. */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Hears how an action on a platform ended.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
