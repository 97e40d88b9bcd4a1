/*
 * Drives the Telmelix menu and the screens it opens under Robolectric, checking the intents they
 * start and what they store. menu() clicks an item and pops the next started intent, which the
 * test then builds into the activity itself or inspects. The settings tests open the latency
 * dialog through latencyPicker() and check both the stored value and its effect on playback.
 * Launching, preference access and playback come from TelmelixTest's helpers.
 */
package com.telmelix.telmelixEnglish;

import static com.telmelix.telmelixEnglish.TelmelixTest.launch;
import static com.telmelix.telmelixEnglish.TelmelixTest.launchWithEnglish;
import static com.telmelix.telmelixEnglish.TelmelixTest.prefs;
import static com.telmelix.telmelixEnglish.TelmelixTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.NumberPicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	// The menu item's activity, started as the intent that Telmelix sends
	static Intent menu(Telmelix a, int id) {
		shadowOf(a).clickMenuItem(id);
		// Pops the oldest intent started since the last pop, so each call sees only what this
		// click started.
		return shadowOf(a).getNextStartedActivity();
	}

	// Clicks the latency setting: its RangeDialog's NumberPicker
	static NumberPicker latencyPicker(prefs settings) {
		// Position 1 on the preference screen is the latency entry; its click shows the dialog,
		// and the latest dialog is the one searched.
		settings.getPreferenceScreen().onItemClick(null, null, 1, 0);
		return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.min);
	}

	@Test
	@Config(instrumentedPackages = "com.telmelix.telmelixEnglish")
	public void settingsStoreWhatPlayUses() {
		Telmelix a = launchWithEnglish().get();
		prefs settings = Robolectric.buildActivity(prefs.class, menu(a, R.id.preferences)).setup().get();
		// Clicking item 0 is what leaves displayon false, as checked below.
		settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
		NumberPicker picker = latencyPicker(settings);
		assertEquals(0, picker.getMinValue());
		assertEquals(10, picker.getMaxValue());
		// The picker offers 0 to 10 and starts at 1.
		assertEquals(1, picker.getValue());
		picker.setValue(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The value is stored under "lattency", the key the main activity reads.
		assertEquals(4, prefs().getInt("lattency", 0));
		assertFalse(prefs().getBoolean("displayon", true));
		TelmelixTest.playFirstWord(a);
		// With latency 4 the countdown shows 6; at the default 1 it shows 3, as in TelmelixTest's
		// play test.
		assertEquals("6", text(a, R.id.btnTimer));
		// With displayon off, playing does not hold the wake lock that it holds by default.
		assertFalse(TelmelixTest.wakeLock().isHeld());
	}

	@Test
	public void latencyCancelKeepsTheOldValue() {
		// Built without an intent and without launching Telmelix, so the latency starts from its
		// stored default of 1.
		prefs settings = Robolectric.buildActivity(prefs.class).setup().get();
		latencyPicker(settings).setValue(7);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cancel stores nothing, so 1 stays rather than the 7 chosen.
		assertEquals(1, prefs().getInt("lattency", 0));
		assertEquals(1, latencyPicker(settings).getValue());
	}

	@Test
	public void helpShowsThePageAndHandsOnItsLinks() {
		Help help = Robolectric.buildActivity(Help.class, menu(launch().get(), R.id.help)).setup().get();
		WebView web = (WebView) help.findViewById(R.id.help);
		ShadowWebView page = shadowOf(web);
		assertEquals("file:///android_asset/help.html", page.getLastLoadedUrl());
		// An http link leaves the WebView and goes to an ACTION_VIEW intent for that address.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/telmelix");
		Intent link = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://example.org/telmelix"), link.getData());
		// A mailto link becomes an ACTION_SEND intent with the address in EXTRA_EMAIL.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.org");
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// A link to the bundled page loads inside the WebView, and no activity is started.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help.html#words");
		assertEquals("file:///android_asset/help.html#words", page.getLastLoadedUrl());
		assertNull(shadowOf(help).getNextStartedActivity());
		page.pushEntryToHistory("file:///android_asset/help.html");
		page.pushEntryToHistory("file:///android_asset/help.html#words");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two history entries the first Back is handled and goes back once; the second finds
		// nothing to go back to, so the count stays 1.
		assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		help.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, page.getGoBackInvocations());
	}

	@Test
	public void shareOffersAChooser() {
		Intent chooser = menu(launch().get(), R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real ACTION_SEND intent, which carries the subject and text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Telmelix English", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Telmelix English: I learn English words and phrases by listening to them.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensTheAppInTheMarket() {
		Intent rate = menu(launch().get(), R.id.star);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.telmelix.telmelixEnglish"), rate.getData());
	}

	@Test
	public void adsLoadAndFollowTheActivity() {
		ActivityController<Telmelix> controller = launch();
		AdView ad = (AdView) controller.get().findViewById(R.id.adView);
		// The loaded ad request lists the emulator as a test device.
		assertTrue(ad.request.testDevices.contains(AdRequest.DEVICE_ID_EMULATOR));
		controller.pause();
		assertEquals("paused", ad.state);
		controller.resume();
		assertEquals("resumed", ad.state);
		// Each lifecycle step is passed on to the ad view, so after destroy its last state is
		// "destroyed".
		controller.pause().stop().destroy();
		assertEquals("destroyed", ad.state);
	}

	@Test
	public void noAdsWithTheDonationApp() {
		PackageInfo donation = new PackageInfo();
		donation.packageName = "com.telmelix.telmelixEnglish2";
		// Installing a package named like the app plus "2" makes Telmelix load no ad at all, so
		// the request stays null.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(donation);
		assertNull(((AdView) launch().get().findViewById(R.id.adView)).request);
	}
}
