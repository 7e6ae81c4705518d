package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A prepaid card type, mapped from the "code" and "name" JSON keys.
 */
public class PayCardModel {
    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;


}
