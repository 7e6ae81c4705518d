package com.qualara.mobilesdk.params;

/**
 * Failure kinds for an API call.
 */
public enum ApiError {
    OFF_LINE,
    UNKNOW_HOST,
    UNKNOW
}
