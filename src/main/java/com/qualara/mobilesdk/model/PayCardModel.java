/*
 * Serializable card-type entry, read from the "code" and "name" keys of the card list.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayCardModel implements Serializable {
    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;


}
