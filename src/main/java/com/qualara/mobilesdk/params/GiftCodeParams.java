/*
 * Gift-code redemption fields. The constructor copies the user id and user name from the stored
 * login session. The caller then sets the game server, the gift code, the character id and the
 * level before the object is sent.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

public class GiftCodeParams extends BaseParams {
    /**
     * Taken from the session at construction, but setUsername can replace it.
     */
    private String username;//account game
    private String userid;
    private String gameserverid;
    private String giftcode;
    private String characterid;
    private String characterlevel;

    public GiftCodeParams(Context context) {
        super(context);
        // The session is used without a null check, so this object must be built only while a
        // login session is stored. A null result would throw NullPointerException on the next
        // line.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.username = dataModel.getUserName();
    }

    public String getGiftcode() {
        return giftcode;
    }

    public void setGiftcode(String giftcode) {
        this.giftcode = giftcode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGameserverid() {
        return gameserverid;
    }

    public void setGameserverid(String gameserverid) {
        this.gameserverid = gameserverid;
    }

    public String getCharacterid() {
        return characterid;
    }

    public void setCharacterid(String characterid) {
        this.characterid = characterid;
    }

    public String getCharacterlevel() {
        return characterlevel;
    }

    public void setCharacterlevel(String characterlevel) {
        this.characterlevel = characterlevel;
    }
}
