/*
 * Wraps the "transactionlist" JSON array. The getter returns the list object itself, which Gson
 * leaves null when the key is absent.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionDataListModel {

    @SerializedName("transactionlist")
    ArrayList<TransactionDataModel> mTransactionDataModelList;

    public ArrayList<TransactionDataModel> getTransactionDataModelList() {
        return mTransactionDataModelList;
    }
}
