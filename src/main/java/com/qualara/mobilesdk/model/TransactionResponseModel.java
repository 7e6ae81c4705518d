/*
 * Response envelope whose resultdata holds the transaction list wrapper.
 */
package com.qualara.mobilesdk.model;

public class TransactionResponseModel extends BaseResponseModel<TransactionDataListModel> {

}
