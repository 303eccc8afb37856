/*
 * Builds website objects, such as Website, against the default web server's base URL. Each factory
 * it creates gets an interceptor that merges the default required headers into every resource
 * request before it goes out. Unlike the API service provider, these headers come from getDefault,
 * not from a per-user lookup.
 */
package cn.belrimex.app4parents.provider;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.network.RequiredRequestHeadersFactory;

import me.galrara.website.Interceptor;
import me.galrara.website.ResourceRequest;
import me.galrara.website.WebsiteFactory;
import me.galrara.website.WebsiteProvider;

public class DefaultWebsiteProvider extends WebsiteProvider {
    public static DefaultWebsiteProvider create(Context ctx) {
        ctx = ctx.getApplicationContext();
        return new DefaultWebsiteProvider(ctx);
    }

    /**
     * Same result as create(ctx).create(clz); the base URL is fetched on each call.
     */
    public static <T> T createWebsite(Context ctx, Class<T> clz) {
        final String baseUrl = ServerProvider.getDefault(ctx).getDefaultWebServerBaseUrl();
        return create(ctx).create(compileBaseUrl(baseUrl), clz);
    }

    private Context mContext;

    private DefaultWebsiteProvider(Context ctx) {
        mContext = ctx;
    }

    public final <T> T create(Class<T> clz) {
        final String baseUrl = ServerProvider.getDefault(mContext).getDefaultWebServerBaseUrl();
        return create(compileBaseUrl(baseUrl), clz);
    }

    private static String compileBaseUrl(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    @Override
    protected WebsiteFactory createWebsiteFactory(String baseUrl, @Nullable Bundle... data) {
        final WebsiteFactory factory = new WebsiteFactory(baseUrl);
        factory.setInterceptor(new InterceptorImpl(mContext));

        return factory;
    }

    private static class InterceptorImpl implements Interceptor {
        private Context mContext;

        public InterceptorImpl(Context ctx) {
            mContext = ctx;
        }

        @Override
        public ResourceRequest intercept(ResourceRequest request) {
            // Gives a request with no headers its own Bundle first, so the defaults have somewhere
            // to go.
            Bundle headers = request.getHeaders();
            if (null == headers) {
                headers = new Bundle();
                request.setHeaders(headers);
            }

            Bundle defHeaders = RequiredRequestHeadersFactory.getDefault(mContext);
            if (null != defHeaders) {
                // putAll overwrites keys the request already set, so on a clash the default
                // headers win.
                headers.putAll(defHeaders);
            }
            return request;
        }
    }
}
