/*
 * Subclass of IOException, so any handler catching IOException also catches it; each constructor
 * forwards its arguments to IOException.
 */
package cn.belrimex.app4parents.exception;

import java.io.IOException;

public class UnzipException extends IOException {

    public UnzipException() {

    }

    public UnzipException(String message) {
        super(message);
    }

    public UnzipException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnzipException(Throwable cause) {
        super(cause);
    }
}
