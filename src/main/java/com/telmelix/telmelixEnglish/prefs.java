package com.telmelix.telmelixEnglish;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Settings: displayon and lattency, stored in the preferences that Telmelix listens to
public class prefs extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource, so that the settings read and write
		// Telmelix's file and not the default one.
		getPreferenceManager().setSharedPreferencesName(Telmelix.PREFS_NAME);
		addPreferencesFromResource(R.xml.prefs);
	}
}
