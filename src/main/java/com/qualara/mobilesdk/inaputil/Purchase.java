/*
 * Parses one purchase record from the billing service's JSON text into final fields and keeps the
 * raw JSON, signature and item type next to them. All fields are set once in the constructor and
 * only read afterwards. Keys missing from the JSON become empty strings or zero, not null.
 */
package com.qualara.mobilesdk.inaputil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reported it (INAPP_PURCHASE_DATA), made only after its signature
 * was verified against the license key.
 */
public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    /**
     * Throws JSONException when the text isn't a JSON object, so no Purchase exists for an
     * unparsable record.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken". For example, JSON holding only
        // purchaseToken "abc" gives "abc", and JSON with neither key gives an empty string.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        // Includes the full raw JSON and signature, so anything that logs this prints both.
        return "Purchase(type:" + mItemType + "): " + mOriginalJson + " signature: " + mSignature;
    }
}
