/*
 * Response envelope for gift-code requests, typed to the empty gift-code payload.
 */
package com.qualara.mobilesdk.model;

public class GiftCodeResponseModel extends BaseResponseModel<GiftCodeDataModel> {
}
