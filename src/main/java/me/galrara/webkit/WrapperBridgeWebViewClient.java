package me.galrara.webkit;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * The client to set on a {@link BridgeWebView}: it keeps the JavaScript bridge working, which
 * needs its own client to see the bridge's URLs and finished pages, and hands every callback on
 * to the client set with {@link #setWebViewClient(WebViewClient)}.
 */
public class WrapperBridgeWebViewClient extends WrapperWebViewClient {

    private final WebViewClient mBridgeClient;

    public WrapperBridgeWebViewClient(BridgeWebView webView) {
        mBridgeClient = new BridgeWebViewClient(webView);
    }

    /**
     * URLs the bridge handles stop here; the others go on to the wrapped client.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return mBridgeClient.shouldOverrideUrlLoading(view, url)
                || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mBridgeClient.shouldOverrideUrlLoading(view, request)
                || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mBridgeClient.onPageStarted(view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mBridgeClient.onPageFinished(view, url);
        super.onPageFinished(view, url);
    }
}
