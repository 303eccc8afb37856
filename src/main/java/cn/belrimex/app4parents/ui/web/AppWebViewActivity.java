/*
 * Hosts one web page fragment and carries its setup in intent extras. IntentBuilder writes the
 * title, URL, query parameters, headers, the receive-title flag and the progress style into an
 * Intent for this activity. onCreate reads back only the title, and createFragment reads the rest
 * and passes them to AppWebViewFragment.newInstance. The extra keys are the only contract between
 * the two sides, so a key renamed in one place must be renamed in both.
 */
package cn.belrimex.app4parents.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;

import me.galrara.appcompat.SingleFragmentActivityBase;
import me.galrara.website.ResourceRequest;

public class AppWebViewActivity extends SingleFragmentActivityBase implements AnonymouslyAccessible {
    /**
     * Values for EXTRA_PROGRESS_STYLE. createFragment falls back to PROGRESS_STYLE_DEFAULT when
     * the extra is absent and passes the value on without checking it.
     */
    public static final int PROGRESS_STYLE_DEFAULT = 0;
    public static final int PROGRESS_STYLE_INDETERMINATE = 1;

    public static final String EXTRA_TITLE = AppIntents.EXTRA("TITLE");
    public static final String EXTRA_WILL_RECEIVE_TITLE = AppIntents.EXTRA("WILL_RECEIVED_TITLE");
    public static final String EXTRA_URL = AppIntents.EXTRA("URL");
    public static final String EXTRA_PARAMS = AppIntents.EXTRA("PARAMS");
    public static final String EXTRA_HTTP_HEADERS = AppIntents.EXTRA("HTTP_HEADERS");
    public static final String EXTRA_PROGRESS_STYLE = AppIntents.EXTRA("PROGRESS_STYLE");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyHomeAsUpIndicator();

        Intent intent = getIntent();
        CharSequence title;
        // The title is set only when the extra exists. Intents from IntentBuilder always carry it,
        // and it is empty if setTitle was never called.
        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getCharSequenceExtra(EXTRA_TITLE);
            setTitle(title);
        }
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        Bundle params = intent.getBundleExtra(EXTRA_PARAMS);
        Bundle headers = intent.getBundleExtra(EXTRA_HTTP_HEADERS);
        // If these extras are absent, the page title is still expected (true) and the default
        // progress style is used. A missing URL or missing bundles arrive as null.
        boolean willReceivedTitle = intent.getBooleanExtra(EXTRA_WILL_RECEIVE_TITLE, true);
        int style = intent.getIntExtra(EXTRA_PROGRESS_STYLE, PROGRESS_STYLE_DEFAULT);
        return AppWebViewFragment.newInstance(url, params, headers, willReceivedTitle, style);
    }

    public static class IntentBuilder {
        private Context mContext;

        private CharSequence mTitle = "";
        private ResourceRequest mRequest;
        private boolean mWillReceiveTitle = true;
        private int mStyle = PROGRESS_STYLE_DEFAULT;

        public IntentBuilder(Context context) {
            mContext = context;
        }

        public IntentBuilder setRequest(ResourceRequest request) {
            mRequest = request;
            return this;
        }

        public IntentBuilder setRequest(String resourceUrl) {
            mRequest = new ResourceRequest(resourceUrl);
            return this;
        }

        public IntentBuilder setRequest(String resourceUrl, Bundle queryParameters, Bundle headers) {
            mRequest = new ResourceRequest(resourceUrl, queryParameters, headers);
            return this;
        }

        public IntentBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public IntentBuilder setWillReceiveTitle(boolean willReceiveTitle) {
            mWillReceiveTitle = willReceiveTitle;
            return this;
        }

        public IntentBuilder setStyle(int style) {
            mStyle = style;
            return this;
        }

        /**
         * setRequest must be called first, because mRequest is dereferenced here. The three
         * request parts go into separate extras so createFragment can read them back without a
         * ResourceRequest.
         */
        public Intent build() {
            Intent intent = new Intent(mContext, AppWebViewActivity.class);
            intent.putExtra(EXTRA_TITLE, mTitle);
            intent.putExtra(EXTRA_URL, mRequest.getResourceUrl());
            intent.putExtra(EXTRA_PARAMS, mRequest.getQueryParameters());
            intent.putExtra(EXTRA_HTTP_HEADERS, mRequest.getHeaders());
            intent.putExtra(EXTRA_WILL_RECEIVE_TITLE, mWillReceiveTitle);
            intent.putExtra(EXTRA_PROGRESS_STYLE, mStyle);
            return intent;
        }
    }
}
