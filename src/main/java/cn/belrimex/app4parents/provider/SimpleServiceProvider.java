/*
 * Builds Retrofit services for any base URL, with no user or account headers. Every service shares
 * one lazily built OkHttp client. Its interceptor stamps fixed JSON, charset and cache headers
 * plus Source: Android on each request. Use createSafely for URLs that may lack a trailing slash;
 * the inherited create passes the URL through as given.
 */
package cn.belrimex.app4parents.provider;

import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.galrara.httpservice.GsonConverterFactoryCompat;
import me.galrara.httpservice.ServiceProvider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class SimpleServiceProvider extends ServiceProvider {
    public static SimpleServiceProvider create() {
        return new SimpleServiceProvider();
    }

    public final <T> T createSafely(String baseUrl, Class<T> clz) {
        return create(compileBaseUrl(baseUrl), clz);
    }

    private static String compileBaseUrl(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    @Override
    protected Retrofit createRetrofit(String baseUrl, Bundle... arg) {
        final Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(SimpleClientProvider.getInstance().create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactoryCompat.create());

        return builder.build();
    }

    private static class SimpleClientProvider {
        private static volatile SimpleClientProvider sInstance;

        /**
         * Double-checked locking: the volatile field lets the unlocked read see a fully built
         * instance, and the lock stops two threads creating two.
         */
        private static SimpleClientProvider getInstance() {
            if (null == sInstance) {
                synchronized (SimpleClientProvider.class) {
                    if (null == sInstance) {
                        sInstance = new SimpleClientProvider();
                    }
                }
            }
            return sInstance;
        }

        private static final int DEFAULT_TIMEOUT = 30;

        private OkHttpClient mClient;

        public SimpleClientProvider() {
        }

        /**
         * Built once and never rebuilt, so every service made here shares the same client,
         * timeouts and interceptor.
         */
        public synchronized final OkHttpClient create() {
            if (null == mClient) {
                mClient = new OkHttpClient.Builder()
                        .addInterceptor(new NetworkInterceptor())
                        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .build();
            }

            return mClient;
        }

        private static class NetworkInterceptor implements Interceptor {

            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces existing values, so these four names override any the request
                // already carried, including ones set per call.
                Request.Builder builder = chain.request().newBuilder()
                        .header("Accept-Charset", "utf-8")
                        .header("Accept", "application/json")
                        .header("Cache-Control", "no-cache")
                        .header("Source", "Android");

                return chain.proceed(builder.build());
            }
        }
    }
}
