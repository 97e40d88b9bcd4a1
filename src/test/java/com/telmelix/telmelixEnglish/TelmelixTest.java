package com.telmelix.telmelixEnglish;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelmelixTest {
	@Test
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Telmelix activity = (Telmelix) Robolectric.buildActivity(Telmelix.class, launch).setup().get();
		ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
		assertEquals(6, drawer.getExpandableListAdapter().getGroupCount());
		assertEquals("Hello", ((TextView) activity.findViewById(R.id.txtText)).getText().toString());
	}
}
