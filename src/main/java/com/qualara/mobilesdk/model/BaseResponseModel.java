/*
 * Generic Gson envelope for server replies: the "status", "message" and "resultdata" keys fill
 * three read-only fields, and each subclass picks the payload type.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponseModel<TData> {
    @SerializedName("status")
    private String mStatus;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("resultdata")
    private TData mData;

    public String getStatus() {
        return this.mStatus;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public TData getData() {
        return this.mData;
    }
}
