/*
 * IOException that carries a numeric error code and a request string alongside the message;
 * getError returns the message. Being an IOException, it can be thrown from code that declares
 * only IOException.
 */
package me.galrara.httpservice;

import java.io.IOException;

public class RequestException extends IOException {

    private static final String TAG = "RequestException";

    private int errorCode;

    private String request;

    public RequestException(int errorCode, String message, String request) {
        super(message);
        this.errorCode = errorCode;
        this.request = request;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return getMessage();
    }

    public String getRequest() {
        return request;
    }

}
