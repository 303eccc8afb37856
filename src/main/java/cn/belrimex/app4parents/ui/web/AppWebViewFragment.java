/*
 * Shows a web page and handles links to the app's own web server specially. newInstance packs its
 * arguments into a Bundle. onViewCreated reads the default server base URL and user name and
 * installs AppWebViewClient, which tests each link the page navigates to against that base URL. A
 * matching link is not loaded in place; instead an intent is built from it with request headers
 * for that user and then started.
 */
package cn.belrimex.app4parents.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.network.RequiredRequestHeadersFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.galrara.webkit.WebViewFragment;

public class AppWebViewFragment extends WebViewFragment {
    private static final String URL_HEADER_HTTP = "http://";
    private static final String URL_HEADER_HTTPS = "https://";
    /**
     * Matches any scheme, so both http and https links to the server host are caught.
     */
    private static final String URL_HEADER_REGEX = "[a-zA-Z]+://";
    /**
     * This lookahead ends the host at a path, query, fragment, port or the end of the URL, so a
     * longer host that shares the prefix does not match.
     */
    private static final String URL_HOST_END_REGEX = "(?=[/?#:]|$)";

    public static AppWebViewFragment newInstance(String url, Bundle params, Bundle headers, boolean willReceivedTitle, int style) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBundle("params", params);
        args.putBundle("http_headers", headers);
        args.putBoolean("will_received_title", willReceivedTitle);
        args.putInt("progress_style", style);
        AppWebViewFragment fragment = new AppWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        ServerProvider serverProvider = ServerProvider.getDefault(context);
        String baseUrl = serverProvider.getDefaultWebServerBaseUrl();

        String userName = Accounts.getDefaultUserName(context);

        setWebViewClient(new AppWebViewClient(baseUrl, userName));
    }

    private class AppWebViewClient extends WebViewClient {
        private final String mBaseUrl;
        private final String mFullUserName;

        public AppWebViewClient(String baseUrl, String fullUserName) {
            mBaseUrl = baseUrl;
            mFullUserName = fullUserName;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Context context = getContext();
            if (mBaseUrl != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(URL_HEADER_REGEX);
                String baseWithoutScheme = mBaseUrl.replaceFirst(URL_HEADER_HTTP, "").replaceFirst(URL_HEADER_HTTPS, "");
                builder.append(Pattern.quote(baseWithoutScheme));
                // A base ending in a slash already stops at a path boundary, so a plain prefix
                // match is enough.
                if (!baseWithoutScheme.endsWith("/")) {
                    builder.append(URL_HOST_END_REGEX);
                }
                Pattern pattern = Pattern.compile(builder.toString());
                Matcher matcher = pattern.matcher(url);
                if (matcher.lookingAt()) {
                    Bundle headers = RequiredRequestHeadersFactory.getByUser(context, mFullUserName);
                    Intent intent = AppWebViewFragment.getActivity(context, "", url, null, headers, true);
                    context.startActivity(intent);
                    // Returning true stops this WebView from loading the URL itself.
                    return true;
                }
            }
            // A null base URL or a link that does not match gets the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
