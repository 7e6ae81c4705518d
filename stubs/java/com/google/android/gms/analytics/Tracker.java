/*
 * Stand-in for a Google Analytics tracker (not the real library). Nothing is sent: each hit is
 * logged and recorded, with the tracker's id under "&tid" and the current screen name under "&cd"
 * (the hit's own keys: "&t" hit type, "&ec" category, "&ea" action, "&el" label, "&ev" value).
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GoogleAnalytics";

	/** The hits of all trackers, oldest first. */
	private static final List<Map<String, String>> sSentHits = new ArrayList<Map<String, String>>();

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	/**
	 * Does nothing here; the real tracker turns on advertising-id collection.
	 */
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", mTrackingId);
		if (mScreenName != null) {
			hit.put("&cd", mScreenName);
		}
		synchronized (Tracker.class) {
			Log.d(TAG, "hit " + hit);
			sSentHits.add(hit);
		}
	}

	/** A copy of the hits sent by all trackers, oldest first. */
	public static synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(sSentHits);
	}

	public static synchronized void clearSentHits() {
		sSentHits.clear();
	}
}
