/*
 * Stand-in for Google Play services' availability check (not the real library): there is no Play
 * services app to look for, so the services always count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** This stand-in never reports an error, so none is one the user could fix. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
