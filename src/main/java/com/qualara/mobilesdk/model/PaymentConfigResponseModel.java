/*
 * Response envelope whose resultdata holds the three-section payment configuration.
 */
package com.qualara.mobilesdk.model;

public class PaymentConfigResponseModel extends BaseResponseModel<PaymentConfigDataModel> {

}
