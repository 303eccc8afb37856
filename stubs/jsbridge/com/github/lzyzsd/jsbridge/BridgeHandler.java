/* Stand-in for JsBridge's BridgeHandler (the library is not served): only what this app calls. */
package com.github.lzyzsd.jsbridge;

/**
 * A native handler that pages call by name through {@code WebViewJavascriptBridge.callHandler}.
 */
public interface BridgeHandler {

    /**
     * @param data     what the page sent
     * @param function answers the page's callback
     */
    void handler(String data, CallBackFunction function);
}
