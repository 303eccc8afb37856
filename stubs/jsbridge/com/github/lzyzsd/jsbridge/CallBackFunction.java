/* Stand-in for JsBridge's CallBackFunction (the library is not served): only what this app calls. */
package com.github.lzyzsd.jsbridge;

/**
 * Carries an answer across the bridge, in either direction.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
