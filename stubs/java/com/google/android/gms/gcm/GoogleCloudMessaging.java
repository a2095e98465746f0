/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (the push service library), which
 * no registry serves here. Its only caller, com.ixbevia.flower.GCMIntentService,
 * calls getInstance and getMessageType and compares the result with three MESSAGE_TYPE_ constants.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the type of a push message from the intent that delivered it: the "message_type" extra, or
 * a normal message when the extra is absent.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging sInstance = null;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	/**
	 * The "message_type" extra of the intent, MESSAGE_TYPE_MESSAGE when it has none, or null for a
	 * null intent.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null) {
			return null;
		}
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
