/*
 * Builds Retrofit services for the app's API server, tied to a signed-in user. The path runs
 * createService, then create(Class), which looks up the default base URL and user name, then
 * create(String, String, Class). That method packs the user name into a Bundle and passes it
 * through the inherited create. createRetrofit reads the name back from that Bundle and asks one
 * process-wide DefaultClientProvider for an OkHttp client. That client's interceptor adds fixed
 * JSON headers plus the headers RequiredRequestHeadersFactory supplies for that user.
 */
package cn.belrimex.app4parents.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.network.RequiredRequestHeadersFactory;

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

public class DefaultServiceProvider extends ServiceProvider {
    public static DefaultServiceProvider create(Context ctx) {
        return new DefaultServiceProvider(ctx);
    }

    /**
     * 创建对应于默认域名的服务
     */
    public static <T> T createService(Context ctx, Class<T> service) {
        return DefaultServiceProvider.create(ctx).create(service);
    }

    private final Context mContext;

    public DefaultServiceProvider(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Both the base URL and the user are looked up on every call, so a service built after the
     * default account changes carries the new user's headers.
     */
    public final <T> T create(Class<T> service) {
        return create(
                ServerProvider.getDefault(mContext).getDefaultApiServerBaseUrl(),
                Accounts.getDefaultUserName(mContext),
                service);
    }

    public final <T> T create(String baseUrl, String fullUserName, Class<T> service) {
        Bundle arg = new Bundle();
        // The user name reaches createRetrofit in this Bundle under USERDATA_FULL_USERNAME; a null
        // name is allowed and selects the client for no user.
        arg.putString(USERDATA_FULL_USERNAME, fullUserName);
        return create(compileBaseUrl(baseUrl), service, arg);
    }

    private static String compileBaseUrl(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    @Override
    protected Retrofit createRetrofit(String baseUrl, Bundle... arg) {
        // Missing, empty or null arguments leave the name null, and the shared client is then
        // built for no user.
        String fullUserName = null;
        if (null != arg && arg.length > 0 && null != arg[0]) {
            fullUserName = arg[0].getString(USERDATA_FULL_USERNAME, null);
        }

        final Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(DefaultClientProvider.getInstance(mContext).create(fullUserName))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactoryCompat.create());

        return builder.build();
    }

    private static final String USERDATA_FULL_USERNAME = "serviceprovider:full_username";

    /**
     * Holds one OkHttp client at a time for the whole process, keyed by the last user name asked
     * for.
     */
    private static class DefaultClientProvider {
        private static volatile DefaultClientProvider sInstance;

        private static DefaultClientProvider getInstance(Context ctx) {
            if (null == sInstance) {
                synchronized (DefaultClientProvider.class) {
                    if (null == sInstance) {
                        sInstance = new DefaultClientProvider(ctx.getApplicationContext());
                    }
                }
            }
            return sInstance;
        }

        /**
         * In seconds, applied alike to connect, read and write.
         */
        private static final int DEFAULT_TIMEOUT = 30;

        private Context      mContext;
        private OkHttpClient mClient;
        private String       mFullUserName;

        public DefaultClientProvider(Context ctx) {
            mContext = ctx.getApplicationContext();
        }

        /**
         * Rebuilds the client whenever the requested user differs from the last one; e.g. calls
         * for A, A, B build two clients, and a later A builds a third. Services built earlier keep
         * the client they were given. Synchronized so mClient and mFullUserName change together.
         */
        public synchronized final OkHttpClient create(String fullUserName) {
            if (null == mClient || !TextUtils.equals(mFullUserName, fullUserName)) {
                mFullUserName = fullUserName;
                mClient = new OkHttpClient.Builder()
                        .addInterceptor(new NetworkInterceptor(mContext, fullUserName))
                        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                        .build();
            }
            return mClient;
        }

        private static class NetworkInterceptor implements Interceptor {
            private static final String HEADER_SOURCE        = "Source";
            private static final String HEADER_AUTHORIZATION = "Authorization";
            private static final String HEADER_DEVICE_ID     = "DeviceId";

            private Context mContext;
            private String  mFullUserName;

            public NetworkInterceptor(Context ctx, String fullUserName) {
                mContext = ctx.getApplicationContext();
                mFullUserName = fullUserName;
            }

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder()
                        .header("Accept-Charset", "utf-8")
                        .header("Accept", "application/json")
                        .header("Cache-Control", "no-cache")
                        ;
                // Per-user headers are added last with header(), which replaces any value already
                // under that name, so they win over the fixed headers and the original request's.
                final Bundle headers = RequiredRequestHeadersFactory.getByUser(mContext, mFullUserName);
                // With no bundle, only the three fixed headers are added.
                if (null != headers && null != headers.keySet()) {
                    for (String key : headers.keySet()) {
                        builder.header(key, headers.getString(key));
                    }
                }
                return chain.proceed(builder.build());
            }
        }
    }
}
