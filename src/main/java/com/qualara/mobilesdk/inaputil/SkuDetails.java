package com.qualara.mobilesdk.inaputil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, read from one JSON string of the billing service's DETAILS_LIST.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final String mDescription;

    public SkuDetails(String json) throws JSONException {
        // Throws JSONException if the text isn't a JSON object. Missing keys give empty strings,
        // so getSku may return "".
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }
}
