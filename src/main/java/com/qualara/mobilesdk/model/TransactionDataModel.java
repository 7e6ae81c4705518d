/*
 * One transaction history row that Gson fills from the time, vendor, amount and status keys. It is
 * read-only through getters, and all four values stay strings.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

public class TransactionDataModel {
    @SerializedName("transactiontime")
    private String mTransactionTime;

    @SerializedName("vendor")
    private String mVendor;

    /**
     * The amount arrives as a string, so code that needs arithmetic must parse it and handle text
     * that is not numeric.
     */
    @SerializedName("moneyamount")
    private String mMoneyAmount;

    @SerializedName("status")
    private String mStatus;

    public TransactionDataModel() {
    }

    public String getTransactionTime() {
        return mTransactionTime;
    }

    public String getVendor() {
        return mVendor;
    }

    public String getMoneyAmount() {
        return mMoneyAmount;
    }

    public String getStatus() {
        return mStatus;
    }
}
