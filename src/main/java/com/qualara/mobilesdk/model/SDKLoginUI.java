/*
 * Lists the login UI modes: Regular, Fast and NoLogin.
 */
package com.qualara.mobilesdk.model;

public enum SDKLoginUI {
    Regular,
    Fast,
    NoLogin
}
