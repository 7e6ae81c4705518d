/*
 * Response envelope whose resultdata is parsed as an InAppBillingDataModel.
 */
package com.qualara.mobilesdk.model;

public class InAppBillingResponseModel extends BaseResponseModel<InAppBillingDataModel>{
}
