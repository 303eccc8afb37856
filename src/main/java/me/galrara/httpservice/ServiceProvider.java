/*
 * Builds Retrofit service implementations, reusing one cached Retrofit instance while the base URL
 * stays the same, with the cache guarded by a lock. Subclasses may override createRetrofit to
 * configure the builder and createServiceProxy to change the fallback handler. When building
 * fails, create logs the failure and returns a dynamic proxy whose methods report a
 * ServiceUnavailableException through their return type. Callers therefore get an error at call or
 * subscribe time rather than from create itself.
 */
package me.galrara.httpservice;

import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import retrofit2.Call;
import retrofit2.Retrofit;

import timber.log.Timber;

public abstract class ServiceProvider {

    /**
     * Only the most recent instance is kept: create(A), create(B), create(A) builds three times.
     */
    private Retrofit mRetrofit;

    private final Object mLock = new Object();

    /**
     * The default ignores extraBundles, which only overrides can use; Retrofit rejects a base URL
     * whose path does not end in "/", and that lands in create's catch.
     */
    protected Retrofit createRetrofit(String apiBaseUrl, Bundle... extraBundles) {
        return new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .build();
    }

    protected <T> ServiceProxy createServiceProxy(Class<T> service, Throwable th) {
        return new ServiceProxy(th);
    }

    public final <T> T create(String apiBaseUrl, Class<T> service, Bundle... extraBundles) {
        try {
            Retrofit retrofit;
            synchronized (mLock) {
                // Check the base URL with the one cached previously, then reuse the cached instance if matches.
                // Or create a new one to use.
                retrofit = mRetrofit;
                if (null == retrofit ||
                        !TextUtils.equals(apiBaseUrl, retrofit.baseUrl().toString())) {
                    retrofit = createRetrofit(apiBaseUrl, extraBundles);
                    mRetrofit = retrofit;
                }
            }
            // Retrofit's own interface checks can also throw here and are handled by the catch
            // below.
            return retrofit.create(service);
        } catch (Exception e) {
            Timber.e("Create %s failed: %s", service.getSimpleName(), e.toString());
            ClassLoader loader = service.getClassLoader();
            Class[] interfaces = { service };
            // Runs outside the try, so a class that is not an interface, or one that extends
            // another, makes create throw IllegalArgumentException instead of returning a proxy.
            validateServiceInterface(service);
            // The cast holds because the proxy implements exactly the service interface.
            return (T) Proxy.newProxyInstance(loader, interfaces, createServiceProxy(service, e));
        }
    }

    private static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    /**
     * Invocation handler that answers every proxied method with the stored build failure.
     */
    public static class ServiceProxy implements InvocationHandler {

        private Throwable mCause;

        public ServiceProxy(Throwable th) {
            mCause = th;
        }

        public Throwable getCause() {
            return mCause;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
            Class returnType = method.getReturnType();
            // A cause with no message gives text such as "null --> public abstract ...".
            String message = String.format("%s --> %s", mCause.getMessage(), method.toString());
            ServiceUnavailableException sue = new ServiceUnavailableException(message, mCause);
            // Call is checked first, so it fails when the method is called; the Rx types below
            // fail only when subscribed. Any other return type, including void, gets an
            // UnsupportedOperationException with no message.
            if (Call.class.isAssignableFrom(returnType)) {
                // Call return types get the exception thrown directly.
                throw sue;
            } else if (Observable.class.isAssignableFrom(returnType)) {
                return Observable.error(sue);
            } else if (Flowable.class.isAssignableFrom(returnType)) {
                return Flowable.error(sue);
            } else if (Single.class.isAssignableFrom(returnType)) {
                return Single.error(sue);
            } else if (Completable.class.isAssignableFrom(returnType)) {
                return Completable.error(sue);
            } else if (Maybe.class.isAssignableFrom(returnType)) {
                return Maybe.error(sue);
            } else { // 返回值未使用上述符合 Rx 规范的类型，则不处理，抛出异常.
                throw new UnsupportedOperationException();
            }
        }

    }

}
