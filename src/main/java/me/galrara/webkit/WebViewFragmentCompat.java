package me.galrara.webkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import me.galrara.fragment.BaseFragment;

/**
 * Fragment hosting a {@link BridgeWebView} that is created in
 * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} and destroyed in
 * {@link #onDestroy()}. To interact with the web view use
 * {@link #getWebView()} or {@link #getBridgeWebView()}; both return
 * {@code null} once the fragment's view has been destroyed.
 */
public class WebViewFragmentCompat extends BaseFragment {

    private BridgeWebView mWebView;
    private boolean mIsWebViewAvailable;

    public WebViewFragmentCompat() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The previous web view is still held after onDestroyView until onDestroy, so it is
        // destroyed before a new one is created.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = new BridgeWebView(getActivity());
        mIsWebViewAvailable = true;
        return mWebView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes a web view exists. onCreateView has always run before resume and pause.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The web view outlives its view until onDestroy. This flag makes the getters return null
        // in between.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public WebView getWebView() {
        return getBridgeWebView();
    }

    BridgeWebView getBridgeWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }
}
