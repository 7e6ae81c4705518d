/*
 * Stand-in for the TalkingData game analytics SDK (not the real library). Nothing is sent anywhere:
 * every call of the TalkingData stand-ins in this package is logged and recorded here as one line,
 * the class and method name followed by the arguments separated by spaces, e.g.
 * "TDGAItem.onPurchase sword 2 100".
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataGA {

	private static final String TAG = "TalkingData";

	private static final List<String> sEvents = new ArrayList<String>();

	public static void init(Context context, String appId, String channelId) {
		record("TalkingDataGA.init " + appId + " " + channelId);
	}

	public static void onResume(Activity activity) {
		record("TalkingDataGA.onResume");
	}

	public static void onPause(Activity activity) {
		record("TalkingDataGA.onPause");
	}

	/** A copy of what the TalkingData stand-ins were given, oldest first. */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(sEvents);
	}

	public static synchronized void clearEvents() {
		sEvents.clear();
	}

	static synchronized void record(String event) {
		Log.d(TAG, event);
		sEvents.add(event);
	}
}
