/*
 * Response envelope whose resultdata is parsed as a ProfileDataModel.
 */
package com.qualara.mobilesdk.model;

public class ProfileResponseModel extends BaseResponseModel<ProfileDataModel> {
}
