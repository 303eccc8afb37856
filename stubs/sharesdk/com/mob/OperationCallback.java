/* Stand-in for MobSDK's OperationCallback (the SDK is not served): only what this app calls. */
package com.mob;

/**
 * Hears that an SDK operation has been done.
 */
public interface OperationCallback<T> {

    void onComplete(T data);
}
