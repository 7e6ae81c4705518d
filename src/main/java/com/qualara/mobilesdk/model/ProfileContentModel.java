package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A news item of the profile: a title and the page it opens.
 */
public class ProfileContentModel {
    /**
     * Either field is null when its key is absent.
     */
    @SerializedName("title")
    private String mTitle;

    @SerializedName("url")
    private String mUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
