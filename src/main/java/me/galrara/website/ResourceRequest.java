package me.galrara.website;

import android.os.Bundle;

/**
 * A page to open in a web view: its URL without the query, the query parameters and the HTTP
 * headers. The bundles hold strings and may be null.
 */
public class ResourceRequest {

    private final String mResourceUrl;
    private final Bundle mQueryParameters;
    private Bundle mHeaders;

    public ResourceRequest(String resourceUrl) {
        this(resourceUrl, null, null);
    }

    public ResourceRequest(String resourceUrl, Bundle queryParameters, Bundle headers) {
        mResourceUrl = resourceUrl;
        mQueryParameters = queryParameters;
        mHeaders = headers;
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public Bundle getQueryParameters() {
        return mQueryParameters;
    }

    public Bundle getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Bundle headers) {
        mHeaders = headers;
    }
}
