/*
 * Gson target for an in-app billing report. It has no setters, so the four private string fields
 * are set only through reflection.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of an in-app billing report; values stay strings as sent.
 */
public class InAppBillingDataModel {
    /**
     * SerializedName fixes each JSON key, so renaming a Java field leaves the wire format
     * unchanged.
     */
    @SerializedName("transactionid")
    private String mTransactionid;

    @SerializedName("gold")
    private String mGold;

    @SerializedName("money")
    private String mMoney;

    @SerializedName("userid")
    private String mUserid;

    public String getTransactionid() {
        return mTransactionid;
    }

    public String getGold() {
        return mGold;
    }

    public String getMoney() {
        return mMoney;
    }

    public String getUserid() {
        return mUserid;
    }
}
