/*
 * Logged-in user session that plays two roles: Gson fills it from the login reply's JSON keys, and
 * the @Table and @Column annotations map the same fields to columns of login_info_tbl. It holds
 * the user id, name, token and login time as strings, plus three account flags as booleans.
 * isEmpty lets callers reject a session that lacks any of the four string values before they use
 * it.
 */
package com.qualara.mobilesdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qualara.mobilesdk.database.Column;
import com.qualara.mobilesdk.database.Table;

@Table(name = "login_info_tbl")
public class MBZUserSession {

    @Column(name = "userid", type = "TEXT")
    @SerializedName("userid")
    private String mUserId;

    @Column(name = "username", type = "TEXT")
    @SerializedName("username")
    private String mUserName;

    @Column(name = "token", type = "TEXT")
    @SerializedName("token")
    private String mToken;

    @Column(name = "logintime", type = "TEXT")
    @SerializedName("logintime")
    private String mLoginTime;

    /**
     * The three flags are Java booleans, but their columns are declared with type TEXT, so the
     * database layer that reads these annotations sets how true and false are stored and read
     * back.
     */
    @Column(name = "isactiveemail", type = "TEXT")
    @SerializedName("isactiveemail")
    private boolean mIsActiveEmail;

    @Column(name = "isactivemobile", type = "TEXT")
    @SerializedName("isactivemobile")
    private boolean mIsActiveMobile;

    @Column(name = "istempaccount", type = "TEXT")
    @SerializedName("istempaccount")
    private boolean mIsTempAccount;

    public boolean isActiveEmail() {
        return mIsActiveEmail;
    }

    public void setIsActiveEmail(boolean isactiveemail) {
        this.mIsActiveEmail = isactiveemail;
    }

    public boolean isTempAccount() {
        return mIsTempAccount;
    }

    public void setIsTempAccount(boolean isTempAccount) {
        this.mIsTempAccount = isTempAccount;
    }

    public boolean isActiveMobile() {
        return mIsActiveMobile;
    }

    public void setIsActiveMobile(boolean isactivemobile) {
        this.mIsActiveMobile = isactivemobile;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getLoginTime() {
        return mLoginTime;
    }

    public void setLoginTime(String loginTime) {
        this.mLoginTime = loginTime;
    }

    /**
     * True when any of user name, user id, login time or token is null or empty, and the three
     * flags play no part. For example, a session whose token is "" counts as empty even when every
     * other field is set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mLoginTime)
                || TextUtils.isEmpty(mToken);
    }

}
