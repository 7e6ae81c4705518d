/*
 * Payment config payload with three sections read from the "IAP", "Mcoin" and "card" keys; Gson
 * leaves a section null when its key is missing.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

public class PaymentConfigDataModel {

    @SerializedName("IAP")
    public CreditDataModel creditDataModel;

    @SerializedName("Mcoin")
    public McoinDataModel mcoinDataModel;

    @SerializedName("card")
    public PrepaidDataModel prepaidDataModel;
}
