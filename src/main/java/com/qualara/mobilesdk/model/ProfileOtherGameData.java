package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Another game shown on the profile: its icon URL and its Android store URL.
 */
public class ProfileOtherGameData {
    /**
     * Both are URL strings as sent. A missing key leaves its field null.
     */
    @SerializedName("appicon")
    private String mAppicon;

    @SerializedName("androidurl")
    private String mAndroidurl;

    public String getAppicon() {
        return mAppicon;
    }

    public String getAndroidurl() {
        return mAndroidurl;
    }
}
