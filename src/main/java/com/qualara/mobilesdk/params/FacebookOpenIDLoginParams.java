/*
 * Login request fields for a Facebook identity: the Facebook user id, email, name and token, plus
 * latitude and longitude, added to the base app and device fields. Apart from the base fields,
 * each value starts null and is filled only through its setter after construction, so callers must
 * set every value they want sent.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

public class FacebookOpenIDLoginParams extends BaseParams {
    /**
     * Coordinates are kept as strings, so the caller chooses their format and precision.
     */
    private String latitude;
    private String longitude;
    private String fbuserid;
    private String fbemail;
    private String fbname;
    private String fbtoken;

    public FacebookOpenIDLoginParams(Context context) {
        super(context);
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFbuserid() {
        return fbuserid;
    }

    public void setFbuserid(String fbuserid) {
        this.fbuserid = fbuserid;
    }

    public String getFbemail() {
        return fbemail;
    }

    public void setFbemail(String fbemail) {
        this.fbemail = fbemail;
    }

    public void setFbname(String fbname) {
        this.fbname = fbname;
    }

    public String getFbname() {
        return this.fbname;
    }

    public void setFbtoken(String fbtoken) {
        this.fbtoken = fbtoken;
    }

    public String getFbtoken() {
        return fbtoken;
    }
}
