// Stand-in for Google's ad view (the ad service is not rebuilt here): it shows and sends nothing,
// and keeps the last request it was handed and the last of pause, resume and destroy.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdRequest request;
	public String state = "";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void pause() {
		state = "paused";
	}

	public void resume() {
		state = "resumed";
	}

	public void destroy() {
		state = "destroyed";
	}
}
