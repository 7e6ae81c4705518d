/*
 * Mcoin payment request fields. The constructor copies the user id and name from the stored login
 * session. The caller then sets the game transaction id, server, character id and level, plus two
 * integer amounts: the current Mcoin balance and the charge. The class stores both amounts exactly
 * as given.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

public class McoinPaymentParams extends BaseParams {
    private String username;//account game
    private String userid;
    private String gametransactionid;
    private String gameserverid;
    private String characterid;
    private String characterlevel;
    /**
     * Balance and charge are ints that default to 0, so an amount never set cannot be told apart
     * from a real zero.
     */
    private int mcoinbalance;
    private int mcoincharge;

    public McoinPaymentParams(Context context) {
        super(context);
        // A stored login session is required: the result is dereferenced at once, so null would
        // throw NullPointerException.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.username = dataModel.getUserName();
    }

    public String getGameTransactionId() {
        return gametransactionid;
    }

    public void setGameTransactionId(String gameTransactionID) {
        this.gametransactionid = gameTransactionID;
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

    public int getMcoinbalance() {
        return mcoinbalance;
    }

    public void setMcoinbalance(int mcoinbalance) {
        this.mcoinbalance = mcoinbalance;
    }

    public int getMcoincharge() {
        return mcoincharge;
    }

    public void setMcoincharge(int mcoincharge) {
        this.mcoincharge = mcoincharge;
    }
}
