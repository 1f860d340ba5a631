/* Stand-in for the Flurry analytics SDK (an analytics service whose served artifact lacks these calls): sends nothing. */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
