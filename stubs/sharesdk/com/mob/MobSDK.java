/* Stand-in for MobSDK (the SDK is not served): only what this app calls. */
package com.mob;

/**
 * The SDK's entry point. The stand-in sends nothing anywhere, so it only acknowledges.
 */
public final class MobSDK {

    private MobSDK() {
    }

    /** Takes the user's answer to the privacy policy; callback, if given, hears it was taken. */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
