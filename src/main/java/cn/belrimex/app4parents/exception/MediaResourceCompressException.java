/*
 * Checked exception, so callers must catch or declare it; each constructor hands its arguments
 * unchanged to Exception.
 */
package cn.belrimex.app4parents.exception;

public class MediaResourceCompressException extends Exception {

    public MediaResourceCompressException(){}

    public MediaResourceCompressException(String message) {
        super(message);
    }

    public MediaResourceCompressException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaResourceCompressException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets the thrower turn off suppressed-exception recording or a writable stack trace, as
     * Throwable provides.
     */
    public MediaResourceCompressException(String message, Throwable cause, boolean
            enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
