/*
 * One purchasable product entry, read from the JSON "code" and "name" keys.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

public class InAppBillingProductModel {
    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;


}
