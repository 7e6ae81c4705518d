/*
 * Implements the tracking handlers on top of TalkingData's TCAgent and TalkingDataGA libraries.
 * Most handlers split the pipe-delimited parameter string with SdkUtil.format and act only when
 * SdkUtil.check finds enough fields. Others pass the whole string straight through. setContext has
 * to run before init and the page calls, because they read the stored context. Resume and pause
 * forward only after init has set isInit. Numeric fields go through Integer.parseInt, so a
 * non-numeric field throws NumberFormatException.
 */
package com.zensatra.dnd.trackingsdk.impl;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.zensatra.dnd.sdkutils.SdkUtil;
import com.zensatra.dnd.trackingsdk.AbstractTrackingSdk;

public class TalkingDataTrackingSdk extends AbstractTrackingSdk {
    /**
     * The regex character class makes the pipe match literally; a bare "|" would be an empty
     * alternation and split between every character.
     */
    public static final String SPLIT_CHAR = "[|]";

    private Context context;
    private Activity activity;
    /**
     * Becomes true only when init receives at least three fields, and it gates the resume and
     * pause calls.
     */
    private boolean isInit = false;

    @Override
    public void init(String params) {
        // For "k1|k2|c", TCAgent gets k1, TalkingDataGA gets k2, and both get c as their second
        // key; each field is trimmed.
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        if(SdkUtil.check(values,3)){
            TCAgent.init(context,values[0].trim(),values[2].trim());
            TalkingDataGA.init(context,values[1].trim(),values[2].trim());
            isInit = true;
        }
    }

    @Override
    public void logLogin(String params) {
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        // Expects account id, level, name or "NULL", and server; for example, "u1|5|NULL|s1"
        // yields an anonymous account at level 5 on server s1. Gender is always set to MALE.
        if(SdkUtil.check(values,4)){
            TDGAAccount account = TDGAAccount.setAccount(values[0]);
            // Only this comparison trims; the stored name and the other fields are used untrimmed.
            if(values[2].trim().equals("NULL")){
                account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            }else{
                account.setAccountType(TDGAAccount.AccountType.REGISTERED);
                account.setAccountName(values[2]);
            }
            account.setLevel(Integer.parseInt(values[1]));
            account.setGameServer(values[3]);
            account.setGender(TDGAAccount.Gender.MALE);
        }
    }

    @Override
    public void logLevel(String params) {
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        // For "u1|7", sets level 7 on account u1.
        if(SdkUtil.check(values,2)){
            TDGAAccount account = TDGAAccount.setAccount(values[0]);
            account.setLevel(Integer.parseInt(values[1]));
        }
    }

    @Override
    public void logEvent(String params) {
        /**
         * 自定义事件
         * 暂时不加
         */
    }

    @Override
    public void logSceneBegin(String params) {
        // The whole string serves as the page name, without splitting.
        TCAgent.onPageStart(context, params);


    }

    @Override
    public void logSceneEnd(String params) {
        TCAgent.onPageEnd(context, params);
    }

    @Override
    public void logBattleFail(String params) {
        // Two fields are passed in order to onFailed.
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        if(SdkUtil.check(values,2)){
            TDGAMission.onFailed(values[0],values[1]);
        }
    }

    @Override
    public void logBattleSuccess(String params) {
        // The entire string is passed as the mission argument.
        TDGAMission.onCompleted(params);
    }

    @Override
    public void logBattleBegin(String params) {
        TDGAMission.onBegin(params);
    }

    @Override
    public void logUseItem(String params) {
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        if(SdkUtil.check(values,2)){
            // For "potion|3", this calls onUse("potion", 3).
            TDGAItem.onUse(values[0],Integer.parseInt(values[1]));
        }
    }

    @Override
    public void logAddItem(String params) {
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        if(SdkUtil.check(values,3)){
            // For "sword|1|50", this passes "sword" and the integers 1 and 50 to onPurchase.
            TDGAItem.onPurchase(values[0],Integer.parseInt(values[1]),Integer.parseInt(values[2]));
        }
    }

    @Override
    public void logAddTicket(String params) {
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        if(SdkUtil.check(values,2)){
            // The amount comes first: "100|login" calls onReward(100, "login").
            TDGAVirtualCurrency.onReward(Integer.parseInt(values[0]),values[1]);
        }
    }

    @Override
    public void logChargeRequest(String params) {
        String[] values = SdkUtil.format(params,SPLIT_CHAR);
        // Six fields are passed in order, and only fields 2 and 4 are parsed as integers.
        if(SdkUtil.check(values,6)){
            TDGAVirtualCurrency.onChargeRequest(values[0],values[1],Integer.parseInt(values[2]),values[3],Integer.parseInt(values[4]),values[5]);
        }
    }

    @Override
    public void logChargeSuccess(String params) {
        // The whole string is the single argument.
        TDGAVirtualCurrency.onChargeSuccess(params);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the context is an Activity.
        this.activity = (Activity)context;
    }

    @Override
    public void LogOnActivityResume(String params) {
        // Before a successful init, the call is ignored.
        if(isInit){
            TCAgent.onResume(activity);
            TalkingDataGA.onResume(activity);
        }
    }

    @Override
    public void LogOnActivityPause(String params) {
        if(isInit){
            TCAgent.onPause(activity);
            TalkingDataGA.onPause(activity);
        }
    }
}
