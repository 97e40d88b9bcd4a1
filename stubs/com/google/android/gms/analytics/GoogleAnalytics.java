// Stand-in for Google Analytics (the analytics service is not rebuilt here): it hands out Trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context context) {
		// This stub gives a new object on every call, unlike the library, which returns one shared
		// instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
