/*
 * Stand-in for Google Cloud Messaging (not the real library). Nothing is registered with a server:
 * register() makes the id "gcm-" + sender ids + "-" + package name, and the message type is read
 * from the intent's "message_type" extra, as the real service delivers it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	/**
	 * A new object each call here; the real library returns one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		for (String senderId : senderIds) {
			if (TextUtils.isEmpty(senderId)) {
				throw new IOException("INVALID_SENDER");
			}
		}
		return "gcm-" + TextUtils.join(",", senderIds) + "-" + mContext.getPackageName();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
