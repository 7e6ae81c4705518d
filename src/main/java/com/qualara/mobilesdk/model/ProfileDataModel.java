/*
 * Gson target for a profile payload: two strings and two nested lists. The lists' elements are
 * built as ProfileContentModel and ProfileOtherGameData from their own SerializedName keys.
 */
package com.qualara.mobilesdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Profile payload: account name, avatar URL, news and other games; a list is null when absent.
 */
public class ProfileDataModel {
    @SerializedName("username")
    private String mUserName;

    @SerializedName("avatar")
    private String mAvatarUrl;

    @SerializedName("news")
    private List<ProfileContentModel> mProfileContentModels;

    @SerializedName("othergames")
    private List<ProfileOtherGameData> mProfileOtherGameDatas;

    public String getUserName() {
        return mUserName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * Returns the field itself, not a copy, and null when "news" was absent. Callers must check
     * for null before iterating.
     */
    public List<ProfileContentModel> getProfileContentModels() {
        return mProfileContentModels;
    }

    public List<ProfileOtherGameData> getProfileOtherGameDatas() {
        return mProfileOtherGameDatas;
    }
}
