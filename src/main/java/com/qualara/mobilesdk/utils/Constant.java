/*
 * Shared constants for the SDK: connection schemes and ports, timeouts, request method codes,
 * server command names and keys for intents and sharing. Every field is static final.
 * SDCARD_CACHE_FOLDER is the only one computed when the class loads.
 */
package com.qualara.mobilesdk.utils;

import android.os.Environment;

public class Constant {
    //Use http
    public static final String CONNECT_SCHEME_HTTP = "http";
    //Use https
    public static final String CONNECT_SCHEME_HTTPS = "https";
    //Use connect port 80
    public static final int CONNECT_PORT_80 = 80;
    //Use connect port 443
    public static final int CONNECT_PORT_443 = 443;

    /**
     * Time out for all connection
     */
    public final static int SOCKET_TIME_OUT = 20000;
    public final static int CONNECT_TIME_OUT = 20000;

    /**
     * TRIPLE DES shared key
     */
    public final static String TRIPLEDES_SHARED_KEY = "TRIPLEDES_SHARED_KEY_PLACEHOLDER";

    /**
     * Bounds on the length of a mobile number entered at registration: 9 to 15.
     */
    public static final int REGISTER_MOBILE_MIN_LENGTH = 9;
    public static final int REGISTER_MOBILE_MAX_LENGTH = 15;

    /**
     * Request method codes 1 to 4. Each must stay distinct so that a code maps to exactly one
     * method.
     */
    public static final int POST_TYPE = 1;
    public static final int GET_TYPE = 2;
    public static final int PUT_TYPE = 3;
    public static final int DELETE_TYPE = 4;

    /**
     * Chunk size in chars used by CommonUtils.convertInputStreamToString for each read.
     */
    public static final int BUFFER_SIZE = 1024;
    /**
     * Resolved once, at class load, from the external storage directory with "/mobile_sdk"
     * appended.
     */
    public static final String SDCARD_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/mobile_sdk";
    public static final String HTTP_PROXY = null;

    /**
     * Server command names
     */
    public static final String CMD_ACTIVE_SERVER = "ACTIVEDEVICE";
    public static final String CMD_ACTIVE_MOBILE_CODE = "GETMOBILECODE";
    public static final String CMD_REG = "REG";
    public static final String CMD_AUTOLOGIN = "AUTOLOGIN";
    public static final String CMD_LOGIN = "LOGIN";
    public static final String CMD_LOGOUT = "LOGOUT";
    public static final String CMD_MERGE_ACCOUNT = "MERGEACCOUNT";
    public static final String CMD_FASTLOGIN = "FASTLOGIN";
    public static final String CMD_FBLOGIN = "FBLOGIN";
    public static final String CMD_CHANGEPASS = "CHANGEPASS";
    public static final String CMD_PAYMCOIN = "PAYMCOIN";
    /**
     * PaymentTask, ProfileTask, RegisterTask and SelectServerTask each return one of these command
     * constants from getCmd; PaymentTask returns this one.
     */
    public static final String CMD_PAYCARD = "PAYCARD";
    /**
     * The value "ANDROIDIAP" differs from the constant's name, as does "DEVICETOKEN" for
     * CMD_GCM_REGISTER. Search the code by constant name, not by server string.
     */
    public static final String CMD_IN_APP_BILLING = "ANDROIDIAP";
    public static final String CMD_GET_PAYMENT_CONFIG = "GETPAYMENTCONFIG";
    public static final String CMD_GCM_REGISTER = "DEVICETOKEN";
    public static final String CMD_FORGOTPASSEMAIL = "FORGOTPASSEMAIL";
    public static final String CMD_GETTRANS = "GETTRANS";
    public static final String CMD_GET_PROFILE = "GETPROFILE";
    public static final String CMD_GIFT_CODE = "ACTIVEGC";
    public static final String CMD_SELECTSERVER = "SELECTSERVER";

    //Intent Key constant
    public static final String EX_START_FROM_LOGIN = "EX_START_FROM_LOGIN";
    public static final String EX_START_FROM_REGISTER = "EX_START_FROM_REGISTER";
    public static final String EX_CHANGE_PASS_HASS_BACK_BTN = "EX_CHANGE_PASS_HASS_BACK_BTN";
    public static final String EX_EVENT_CHAR_INFO = "EX_EVENT_CHAR_INFO";

    public static final String UTF8 = "UTF-8";
    public static final String PAGE_NOT_FOUND = "404 Not Found";

    //Facebook
    public static final String FB_SHARE_TITLE = "FB_SHARE_TITLE";
    public static final String FB_SHARE_CONTENT = "FB_SHARE_CONTENT";
    public static final String FB_SHARE_IMG = "FB_SHARE_IMG";

}
