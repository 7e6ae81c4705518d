/*
 * Stand-in for Google Play services' connection result codes (not the real library): only the code
 * the project checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
