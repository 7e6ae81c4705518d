/*
 * Response envelope for server-selection requests, typed to the empty payload.
 */
package com.qualara.mobilesdk.model;

public class SelectServerResponseModel extends BaseResponseModel<SelectServerDataModel> {

}
