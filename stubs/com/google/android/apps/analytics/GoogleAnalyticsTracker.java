// Stand-in for the analytics tracker: page views are written to the log, nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	/**
	 * Only logs, while the real tracker queues the page view for dispatch.
	 */
	public void trackPageView(String url) {
		Log.i("GoogleAnalyticsTracker", accountId + " page view " + url);
	}

	public void stopSession() {
		accountId = null;
	}
}
