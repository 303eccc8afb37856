/*
 * Unchecked exception for compression failures; every constructor passes its arguments straight to
 * RuntimeException, so callers need no throws clause and can keep the underlying cause.
 */
package cn.belrimex.app4parents.util;

public class CompressException extends RuntimeException {
    public CompressException() {
        super();
    }

    public CompressException(String message) {
        super(message);
    }

    public CompressException(String message, Throwable cause) {
        super(message, cause);
    }

    public CompressException(Throwable cause) {
        super(cause);
    }

    public CompressException(String message, Throwable cause,
                             boolean enableSuppression,
                             boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
