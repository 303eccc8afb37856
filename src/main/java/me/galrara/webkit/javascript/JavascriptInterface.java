package me.galrara.webkit.javascript;

/**
 * An object exposed to the page through WebView.addJavascriptInterface. The hosting fragment
 * calls destroy() when its web view goes away, so the object can let go of what it holds.
 */
public interface JavascriptInterface {

    void destroy();
}
