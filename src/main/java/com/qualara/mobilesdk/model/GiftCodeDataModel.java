/*
 * Empty payload type for gift-code replies, so Gson drops any resultdata fields.
 */
package com.qualara.mobilesdk.model;

public class GiftCodeDataModel {

}
