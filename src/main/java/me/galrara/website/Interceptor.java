package me.galrara.website;

/**
 * Sees every request a website builds before it is handed out, e.g. to add headers.
 */
public interface Interceptor {

    /**
     * @return the request to hand out; may be the given one, changed in place.
     */
    ResourceRequest intercept(ResourceRequest request);
}
