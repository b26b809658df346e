/*
 * Stand-in for xUtils 2's HttpException (not served by any registry): a failed download, its
 * message with the HTTP status when the server answered one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message) {
        super(message);
    }
}
