package com.qualara.mobilesdk.exception;

/**
 * Signals that no network connection is available.
 */
public class NoNetworkException extends Exception {
    /**
     * Fixed serialization id for this exception class.
     */
    private static final long serialVersionUID = 1L;

}
