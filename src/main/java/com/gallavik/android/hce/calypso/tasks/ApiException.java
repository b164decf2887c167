/*
 * Carries, besides the message, the result code that task runners put into the answer in place of
 * -1.
 */
package com.gallavik.android.hce.calypso.tasks;

/**
 * A task failure with the result code that is answered to the caller.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
