package me.galrara.httpservice;

/**
 * Raised by every call of a service that could not be built, e.g. from a bad base URL. Unchecked,
 * so it reaches the caller unchanged when a service proxy throws it directly.
 */
public class ServiceUnavailableException extends RuntimeException {

    public ServiceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
