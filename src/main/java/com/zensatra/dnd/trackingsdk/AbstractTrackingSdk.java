/*
 * Defines integer codes for each tracking operation and routes a code plus a parameter string to
 * the matching abstract handler, so callers can drive an analytics backend through a single entry
 * point. Subclasses implement every handler and parse the string themselves. Codes 100 to 115 each
 * map to exactly one handler. setContext has no code, so callers must invoke it directly instead
 * of through callFun.
 */
package com.zensatra.dnd.trackingsdk;

import android.content.Context;

/**
 * 统计sdk的基本函数
 */
public abstract class AbstractTrackingSdk {

    /**
     * 登陆
     */
    public final static int LOG_LOGIN = 100;
    /**
     * 用户等级
     */
    public final static int LOG_LEVEL = 101;
    /**
     * 自定义事件
     */
    public final static int LOG_EVENT = 102;
    /**
     * 场景开始
     */
    public final static int LOG_SCENEBEGIN = 103;
    /**
     * 场景结束
     */
    public final static int LOG_SCENEEND = 104;
    /**
     * 战斗失败
     */
    public final static int LOG_BATTLEFAIL = 105;
    /**
     * 战斗胜利
     */
    public final static int LOG_BATTLESUCCESS = 106;
    /**
     * 战斗开始
     */
    public final static int LOG_BATTLEBEGIN = 107;
    /**
     * 使用道具
     */
    public final static int LOG_USEITEM = 108;
    /**
     * 增加道具
     */
    public final static int LOG_ADDITEM = 109;
    /**
     * 增加钻石
     */
    public final static int LOG_ADDTICKET = 110;
    /**
     * 充值请求
     */
    public final static int LOG_CHARGEREQUEST = 111;
    /**
     * 充值成功
     */
    public final static int LOG_CHARGESUCCESS = 112;
    /**
     * activity中的生命周期
     */
    public static final int LOG_ACTIVITY_RESUME = 113;
    /**
     * Pause code, paired with the resume code above it.
     */
    public static final int LOG_ACTIVITY_PAUSE = 114;
    /**
     * 初始化
     */
    public static final int INIT = 115;

    /**
     * Dispatches on callNum and hands params over unchanged, with no null or format check here.
     * For example, callFun(115, "a|b|c") calls init("a|b|c"). A code outside 100 to 115 matches no
     * case, so the call silently does nothing.
     */
    public void callFun(int callNum, String params) {
        switch (callNum) {
            case LOG_LOGIN:
                logLogin(params);
                break;
            case LOG_LEVEL:
                logLevel(params);
                break;
            case LOG_EVENT:
                logEvent(params);
                break;
            case LOG_SCENEBEGIN:
                logSceneBegin(params);
                break;
            case LOG_SCENEEND:
                logSceneEnd(params);
                break;
            case LOG_BATTLEFAIL:
                logBattleFail(params);
                break;
            case LOG_BATTLESUCCESS:
                logBattleSuccess(params);
                break;
            case LOG_BATTLEBEGIN:
                logBattleBegin(params);
                break;
            case LOG_USEITEM:
                logUseItem(params);
                break;
            case LOG_ADDITEM:
                logAddItem(params);
                break;
            case LOG_ADDTICKET:
                logAddTicket(params);
                break;
            case LOG_CHARGEREQUEST:
                logChargeRequest(params);
                break;
            case LOG_CHARGESUCCESS:
                logChargeSuccess(params);
                break;
            // The two lifecycle codes route to handlers whose names begin with a capital L, unlike
            // the other handlers.
            case LOG_ACTIVITY_RESUME:
                LogOnActivityResume(params);
                break;
            case LOG_ACTIVITY_PAUSE:
                LogOnActivityPause(params);
                break;
            // Initialisation travels through the same dispatch path, so no call order is enforced
            // here; any order a backend needs has to be kept by the subclass or the caller.
            case INIT:
                init(params);
                break;
        }
    }

    public abstract void logLogin(String params);

    public abstract void logLevel(String params);

    public abstract void logEvent(String params);

    public abstract void logSceneBegin(String params);

    public abstract void logSceneEnd(String params);

    public abstract void logBattleFail(String params);

    public abstract void logBattleSuccess(String params);

    public abstract void logBattleBegin(String params);

    public abstract void logUseItem(String params);

    public abstract void logAddItem(String params);

    public abstract void logAddTicket(String params);

    public abstract void logChargeRequest(String params);

    public abstract void logChargeSuccess(String params);

    /**
     * Receives the raw parameter string, which may carry several fields for the subclass to split.
     */
    public abstract void init(String params);

    /**
     * Takes the Android context the backend calls need; it is the only handler without a dispatch
     * code.
     */
    public abstract void setContext(Context context);

    public abstract void LogOnActivityResume(String params);

    public abstract void LogOnActivityPause(String params);
}
