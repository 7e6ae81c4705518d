/*
 * Mcoin section of the payment config: a visibility flag that defaults to false, and the balance.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

public class McoinDataModel {
    @SerializedName("show")
    public boolean show = false;

    @SerializedName("mcoin_balance")
    public int mcoin_balance;
}
