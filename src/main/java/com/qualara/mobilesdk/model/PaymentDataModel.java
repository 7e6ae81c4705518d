/*
 * Holds the same four string fields and JSON keys as InAppBillingDataModel, but is mutable. Its
 * setters let code build a result directly as well as receive one through Gson.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a payment handed to the game; values stay strings as sent.
 */
public class PaymentDataModel {
    @SerializedName("transactionid")
    private String mTransactionid;

    /**
     * Gold and money stay strings as sent, so any arithmetic on them needs the caller to parse
     * them first.
     */
    @SerializedName("gold")
    private String mGold;

    @SerializedName("money")
    private String mMoney;

    @SerializedName("userid")
    private String mUserid;

    public String getTransactionid() {
        return mTransactionid;
    }

    public void setTransactionid(String transactionid) {
        this.mTransactionid = transactionid;
    }

    public String getGold() {
        return mGold;
    }

    public void setGold(String gold) {
        this.mGold = gold;
    }

    public String getMoney() {
        return mMoney;
    }

    public void setMoney(String money) {
        this.mMoney = money;
    }

    public String getUserid() {
        return mUserid;
    }

    public void setUserid(String userid) {
        this.mUserid = userid;
    }
}
