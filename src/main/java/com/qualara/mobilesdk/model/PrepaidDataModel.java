/*
 * Prepaid card section of the payment config: a visibility flag that defaults to false, and the
 * card list.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PrepaidDataModel {
    @SerializedName("show")
    public boolean show = false;

    @SerializedName("cardList")
    public ArrayList<PayCardModel> cardModels;
}
