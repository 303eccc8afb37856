/*
 * Forwards WebView navigation, page-lifecycle and error callbacks to one replaceable client, and
 * falls back to WebViewClient's own behaviour while none is set. The single field is read afresh
 * on every callback, so a client set later takes effect from the next event, and setting null
 * brings back the defaults. Subclasses run their own handling first and then call super, which is
 * how the wrapped client still hears each event. The String and request overloads are both
 * forwarded, so whichever one WebView calls reaches the wrapped client.
 */
package me.galrara.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the callbacks that this package's clients override to the client set with
 * {@link #setWebViewClient(WebViewClient)}, or to the default WebViewClient behaviour while none
 * is set. Subclasses override a callback, call super and so keep the wrapped client informed.
 */
@SuppressWarnings("deprecation")
public class WrapperWebViewClient extends WebViewClient {

    /**
     * Receives every forwarded callback; while it is null, the base WebViewClient implementation
     * answers instead.
     */
    private WebViewClient mClient;

    /**
     * May be called at any time, with null too; nothing needs registering again with the WebView,
     * since each callback checks the field when it runs.
     */
    public void setWebViewClient(WebViewClient client) {
        mClient = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells WebView the load was handled and must not go ahead; with no client, the base
        // class answers false and WebView loads the URL itself.
        return mClient != null ? mClient.shouldOverrideUrlLoading(view, url)
                : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mClient != null ? mClient.shouldOverrideUrlLoading(view, request)
                : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mClient != null) mClient.onPageStarted(view, url, favicon);
        else super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mClient != null) mClient.onPageFinished(view, url);
        else super.onPageFinished(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (mClient != null) mClient.onPageCommitVisible(view, url);
        else super.onPageCommitVisible(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        if (mClient != null) mClient.onReceivedError(view, errorCode, description, failingUrl);
        else super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (mClient != null) mClient.onReceivedError(view, request, error);
        else super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        if (mClient != null) mClient.onReceivedHttpError(view, request, errorResponse);
        else super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mClient != null) mClient.onReceivedSslError(view, handler, error);
        else super.onReceivedSslError(view, handler, error);
    }
}
