package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Google Analytics SDK, which no package registry serves. It has only the
 * members the app calls and sends nothing anywhere: it keeps the page views it is given, in order,
 * and dispatch moves them from pending to dispatched.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> mPending = new ArrayList<String>();
	private final List<String> mDispatched = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	// Nothing to connect to: the page views stay here.
	public void start(String accountId, Context context) {
	}

	public synchronized void trackPageView(String pageUrl) {
		mPending.add(pageUrl);
	}

	public synchronized boolean dispatch() {
		mDispatched.addAll(mPending);
		mPending.clear();
		return true;
	}

	public void stopSession() {
	}

	public synchronized List<String> getDispatchedPageViews() {
		return new ArrayList<String>(mDispatched);
	}
}
