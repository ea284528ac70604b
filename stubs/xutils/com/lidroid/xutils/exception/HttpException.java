/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry here serves: only the members
 * this app calls.
 */
package com.lidroid.xutils.exception;

/**
 * Keeps no exception code, unlike the library's.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
