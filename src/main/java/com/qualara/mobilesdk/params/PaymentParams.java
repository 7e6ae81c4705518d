/*
 * Card payment request. The constructor copies the user id, name and token from the saved login.
 * Setters add the card's code, serial and type plus the game server, game transaction and
 * character. Every value is a string, and fields left unset stay null.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

/**
 * Card payment request; the user and token come from the saved login when built.
 */
public class PaymentParams extends BaseParams {
    private String userid;
    private String username;
    private String token;
    private String cardcode;
    private String cardserial;
    private String cardtype;
    private String gameserverid;
    private String gametransactionid;
    private String characterid;
    private String characterlevel;

    public PaymentParams(Context context) {
        super(context);
        // Read only once here. A later login or logout doesn't change this object, so create it
        // just before use.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.username = dataModel.getUserName();
        this.token = dataModel.getToken();
    }

    public void setCardcode(String cardcode) {
        this.cardcode = cardcode;
    }

    public void setCardserial(String cardserial) {
        this.cardserial = cardserial;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public void setGameserverid(String gameserverid) {
        this.gameserverid = gameserverid;
    }

    /**
     * Fills gametransactionid. The setter's mixed-case name doesn't match the field's
     * all-lowercase spelling.
     */
    public void setGameTransactionId(String gameTransactionID) {
        this.gametransactionid = gameTransactionID;
    }

    public void setCharacterid(String characterid) {
        this.characterid = characterid;
    }

    public void setCharacterlevel(String characterlevel) {
        this.characterlevel = characterlevel;
    }
}
