package me.galrara.webkit;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the callbacks that WebViewFragment's client overrides to the client set with
 * {@link #setWebChromeClient(WebChromeClient)}, or to the default WebChromeClient behaviour while
 * none is set. Subclasses override a callback, call super and so keep the wrapped client informed.
 */
public class WrapperWebChromeClient extends WebChromeClient {

    private WebChromeClient mClient;

    public void setWebChromeClient(WebChromeClient client) {
        mClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mClient != null) mClient.onProgressChanged(view, newProgress);
        else super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mClient != null) mClient.onReceivedTitle(view, title);
        else super.onReceivedTitle(view, title);
    }
}
