/*
 * Signals a failed card exchange, carrying only a descriptive message.
 */
package com.gallavik.android.hce.calypso;

/**
 * The card channel failed or answered with an error status.
 */
public class ChannelException extends Exception {
    public ChannelException(String message) {
        super(message);
    }
}
