/*
 * Empty payload type for server-selection replies, so Gson keeps no resultdata fields.
 */
package com.qualara.mobilesdk.model;

public class SelectServerDataModel {

}
