/*
 * Stand-in for the cocos2d-x engine's helper (not the real library). The real nativeCallJava and
 * nativeCallCFunc go into the game's native library, which is not here: this one logs each call and
 * records it, so a run can see what the Java side sent to the native side.
 */
package org.cocos2dx.lib;

import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {

	private static final String TAG = "Cocos2dxHelper";

	/** The calls that would have gone to native code, oldest first, e.g. "nativeCallJava onResume 9". */
	private static final List<String> sNativeCalls = new ArrayList<String>();

	public static void nativeCallJava(String name, int code) {
		record("nativeCallJava " + name + " " + code);
	}

	public static void nativeCallCFunc(String name) {
		record("nativeCallCFunc " + name);
	}

	public static String getExtSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** A copy of the recorded native calls. */
	public static synchronized List<String> getNativeCalls() {
		return new ArrayList<String>(sNativeCalls);
	}

	public static synchronized void clearNativeCalls() {
		sNativeCalls.clear();
	}

	private static synchronized void record(String call) {
		Log.d(TAG, call);
		sNativeCalls.add(call);
	}
}
