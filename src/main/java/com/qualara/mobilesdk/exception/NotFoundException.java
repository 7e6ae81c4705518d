package com.qualara.mobilesdk.exception;

/**
 * Signals that the requested resource was not found (HTTP 404).
 */
public class NotFoundException extends Exception {
    /**
     * Fixed, so the serialized form stays readable across builds.
     */
    private static final long serialVersionUID = 1L;

}
