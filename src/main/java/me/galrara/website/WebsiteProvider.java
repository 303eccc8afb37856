package me.galrara.website;

import android.os.Bundle;

/**
 * Creates website interfaces for a base URL. Subclasses choose the factory, e.g. to set an
 * interceptor.
 */
public abstract class WebsiteProvider {

    /**
     * The default ignores data and sets no interceptor.
     */
    protected WebsiteFactory createWebsiteFactory(String baseUrl, Bundle... data) {
        return new WebsiteFactory(baseUrl);
    }

    public final <T> T create(String baseUrl, Class<T> website, Bundle... data) {
        return createWebsiteFactory(baseUrl, data).create(website);
    }
}
