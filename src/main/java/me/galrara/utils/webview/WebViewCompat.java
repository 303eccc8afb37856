/*
 * Runs JavaScript in a WebView through the best call the running Android release offers, and
 * removes some built-in JavaScript bridges. The static initializer picks one WebViewCompatImpl
 * when the class loads, and evaluateJavascript hands every call to it, so callers never check the
 * API level themselves.
 */
package me.galrara.utils.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class WebViewCompat {

    static WebViewCompatImpl IMPL;

    static {
        // API 19 and up get the call that returns a result, while older releases fall back to
        // loading a javascript: URL.
        if (Build.VERSION.SDK_INT >= 19 /* KITKAT */) {
            IMPL = new KitKatWebViewCompatImpl();
        } else {
            IMPL = new BaseWebViewCompatImpl();
        }
    }

    public static void fixJavascriptInterfaceLeak(WebView webView) {
        // removeJavascriptInterface exists only from API 11, so on older releases this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= 11 /* HONEYCOMB */) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    public static void evaluateJavascript(WebView webView
            , String script, ValueCallback<String> callback) {
        IMPL.evaluateJavascript(webView, script, callback);
    }

    interface WebViewCompatImpl {
        void evaluateJavascript(WebView webView, String script
                , ValueCallback<String> callback);
    }

    static class BaseWebViewCompatImpl implements WebViewCompatImpl {

        @Override
        public void evaluateJavascript(final WebView webView, final String script
                , final ValueCallback<String> callback) {
            // Loading the script as a javascript: URL returns no value, so callback is never
            // invoked on this path.
            webView.loadUrl("javascript:" + script);
        }

    }

    static class KitKatWebViewCompatImpl extends BaseWebViewCompatImpl {

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void evaluateJavascript(WebView webView
                , String script, ValueCallback<String> callback) {
            // On this path the script's result is delivered to callback.
            webView.evaluateJavascript(script, callback);
        }

    }

}
