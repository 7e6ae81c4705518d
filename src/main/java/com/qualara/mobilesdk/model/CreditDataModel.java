/*
 * In-app purchase section of the payment config: a visibility flag that defaults to false, a
 * product list and a billing key.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CreditDataModel {
    @SerializedName("show")
    public boolean show = false;

    @SerializedName("productList")
    public ArrayList<InAppBillingProductModel> billingProductModels;

    @SerializedName("billing_key")
    public String billing_key;
}
