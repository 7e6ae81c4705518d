/*
 * Stand-in for the TalkingData app analytics agent (not the real library). Nothing is sent: each
 * call is recorded in TalkingDataGA.getEvents().
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

	public static void init(Context context, String appId, String channelId) {
		TalkingDataGA.record("TCAgent.init " + appId + " " + channelId);
	}

	public static void onResume(Activity activity) {
		TalkingDataGA.record("TCAgent.onResume");
	}

	public static void onPause(Activity activity) {
		TalkingDataGA.record("TCAgent.onPause");
	}

	public static void onPageStart(Context context, String pageName) {
		TalkingDataGA.record("TCAgent.onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		TalkingDataGA.record("TCAgent.onPageEnd " + pageName);
	}
}
