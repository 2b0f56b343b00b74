package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's SDK, whose served versions lack these calls. It only logs
 * what it would report; nothing is sent.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * The apiKey is ignored here, while the real SDK uses it to identify the app.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started by " + context.getPackageName());
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended by " + context.getPackageName());
	}
}
