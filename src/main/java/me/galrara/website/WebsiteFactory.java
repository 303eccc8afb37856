package me.galrara.website;

import android.os.Bundle;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;

/**
 * Implements website interfaces: each method annotated with {@link URLResource} returns a
 * {@link ResourceRequest} for that page, its {@link Query} arguments as query parameters, passed
 * through the interceptor if one is set.
 */
public class WebsiteFactory {

    private final String mBaseUrl;
    private Interceptor mInterceptor;

    /**
     * @param baseUrl relative paths resolve against it, so it should end with '/'.
     */
    public WebsiteFactory(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> website) {
        return (T) Proxy.newProxyInstance(website.getClassLoader(), new Class<?>[]{website},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args)
                        : newRequest(method, args));
    }

    private ResourceRequest newRequest(Method method, Object[] args) {
        URLResource resource = method.getAnnotation(URLResource.class);
        if (resource == null) {
            throw new IllegalArgumentException(method + " has no @URLResource");
        }
        // e.g. base "http://h/p/" and "v1/web/help" give "http://h/p/v1/web/help"; an absolute
        // URL stays as it is.
        String url = URI.create(mBaseUrl).resolve(resource.value()).toString();

        Bundle query = new Bundle();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Query && args[i] != null) {
                    query.putString(((Query) annotation).value(), String.valueOf(args[i]));
                }
            }
        }

        ResourceRequest request = new ResourceRequest(url, query, null);
        return mInterceptor != null ? mInterceptor.intercept(request) : request;
    }
}
