/*
 * Purchase record for in-app billing that works both as request fields and as rows of
 * in_app_billing_tbl through @Table and @Column. The constructor copies the user id and name from
 * the stored login session. The caller then fills the game server, character details and purchase
 * details: order id, package, product, time, state, developer payload and purchase token. The
 * order id is the declared primary key, so each purchase is keyed by it.
 */
package com.qualara.mobilesdk.params;

import android.content.Context;

import com.qualara.mobilesdk.database.Column;
import com.qualara.mobilesdk.database.Table;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.PreferenceUtils;

@Table(name = "in_app_billing_tbl")
public class InAppBillingParams extends BaseParams {
    @Column(name = "userId", type = "TEXT")
    private String userid;

    @Column(name = "userName", type = "TEXT")
    private String username;//account game
    private String gametransactionid;
    @Column(name = "gameserverid", type = "TEXT")
    private String gameserverid;

    @Column(name = "characterId", type = "TEXT")
    private String characterid;

    /**
     * Some column names differ from the field names: this one is "chacraterlevel", and
     * purchasestate maps to "purchasesstate". Queries must use the column strings exactly as
     * written.
     */
    @Column(name = "chacraterlevel", type = "TEXT")
    private String characterlevel;

    /**
     * The declared primary key, so a second record with the same order id collides with the stored
     * row instead of adding a new one.
     */
    @Column(isPrimaryKey = true, name = "orderid", type = "TEXT")
    private String orderid;

    @Column(name = "packagename", type = "TEXT")
    private String packagename;

    @Column(name = "productid", type = "TEXT")
    private String productid;

    @Column(name = "purchasetime", type = "TEXT")
    private String purchasetime;

    @Column(name = "purchasesstate", type = "TEXT")
    private String purchasestate;

    @Column(name = "developerpayload", type = "TEXT")
    private String developerpayload;

    @Column(name = "purchasetoken", type = "TEXT")
    private String purchasetoken;

    public InAppBillingParams(Context context) {
        super(context);
        // The session is dereferenced without a null check, so a stored login session must exist
        // when this is built. A null result would throw NullPointerException here.
        MBZUserSession dataModel = PreferenceUtils.getLoginResponse(context);
        this.userid = dataModel.getUserId();
        this.username = dataModel.getUserName();
    }

    /**
     * The game transaction id lives only in the object because it has no column, so it is lost
     * when a record is read back from the table.
     */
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

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getPurchasetime() {
        return purchasetime;
    }

    public void setPurchasetime(String purchasetime) {
        this.purchasetime = purchasetime;
    }

    public String getPurchasestate() {
        return purchasestate;
    }

    public void setPurchasestate(String purchasestate) {
        this.purchasestate = purchasestate;
    }

    public String getDeveloperpayload() {
        return developerpayload;
    }

    public void setDeveloperpayload(String developerpayload) {
        this.developerpayload = developerpayload;
    }

    public String getPurchasetoken() {
        return purchasetoken;
    }

    public void setPurchasetoken(String purchasetoken) {
        this.purchasetoken = purchasetoken;
    }
}
