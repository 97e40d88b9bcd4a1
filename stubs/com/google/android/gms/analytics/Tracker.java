// Stand-in for Google Analytics' tracker (the analytics service is not rebuilt here): it sends nothing
// anywhere and keeps the screen name and the last hit it was handed.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public String screenName;
	public Map<String, String> hit;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		this.hit = hit;
	}
}
