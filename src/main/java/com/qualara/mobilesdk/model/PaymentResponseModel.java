/*
 * Response envelope whose resultdata is parsed as a PaymentDataModel.
 */
package com.qualara.mobilesdk.model;

public class PaymentResponseModel extends BaseResponseModel<PaymentDataModel> {
}
