/*
 * Sends screen views and events to Google Analytics through one shared instance returned by
 * getInstance. getTracker reads the tracking id from a string resource and creates at most one
 * tracker per TrackerName. trackScreen and trackEvent both use APP_TRACKER and do nothing when no
 * tracker exists.
 */
package com.qualara.mobilesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SDKGoogleAnalytics {

	// Google analytics
	public enum TrackerName {
		APP_TRACKER, // Tracker used by this app's screens and events.
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	public static int GENERAL_TRACKER = 0;

	/**
	 * Trackers are created lazily in getTracker and reused afterwards; the map is only read and
	 * written inside that synchronized method.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private Context mContext;
	/**
	 * Process-wide instance; it keeps the Context passed by the first caller of getInstance.
	 */
	private static SDKGoogleAnalytics mAnalytics = null;

	public SDKGoogleAnalytics(Context context) {
		mContext = context;
	}

	synchronized Tracker getTracker(TrackerName trackerId) {
		// The id is looked up by resource name on every call. If no string resource has that name,
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		int resID = mContext.getResources().getIdentifier("tracking_ga_id",
				"string", mContext.getPackageName());
		String gaId = mContext.getResources().getString(resID);

		// A tracker is built only when none exists yet for this name and the id is non-empty; with
		// an empty id the map gets no entry and null is returned.
		if (!mTrackers.containsKey(trackerId) && !TextUtils.isEmpty(gaId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			Tracker t = analytics.newTracker(gaId);

			mTrackers.put(trackerId, t);

		}

		return mTrackers.get(trackerId);
	}

	/**
	 * Creates the instance on the first call only; the context passed on later calls is ignored.
	 */
	public static SDKGoogleAnalytics getInstance(Context context) {
		if (mAnalytics == null) {
			mAnalytics = new SDKGoogleAnalytics(context);
		}

		return mAnalytics;
	}

	public void trackScreen(String screenName) {
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		// no tracker when the tracking id is empty
		if (t == null) {
			return;
		}
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public void trackEvent(String category, String action, String label,
			int value) {
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		if (t == null) {
			return;
		}
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).setValue(value).build());
	}
}
