/*
 * Exercises the main Telmelix activity under Robolectric: what it shows at start, the disclaimer,
 * the speech engine, stepping and playing words, moving between lessons and modules, the drawer,
 * translations and recreation. The static helpers are shared with MenuTest. They launch the
 * activity as the launcher would, run the main looper by hand, and reach the shadows of speech,
 * wake lock and preferences. Posted work runs only when a test idles the looper or moves its
 * clock, so helpers idle after clicks and playback tests advance time explicitly.
 */
package com.telmelix.telmelixEnglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TelmelixTest {
	// The start: the manifest's launcher activity, as Android opens it
	static ActivityController<Telmelix> launch() {
		Context context = RuntimeEnvironment.getApplication();
		// Uses the package's launch intent, so the activity starts with the intent the launcher
		// would send; setup() takes it through create, start and resume.
		return Robolectric.buildActivity(Telmelix.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
	}

	static void idle() {
		// Runs the main looper's tasks that are already due; tasks delayed into the future wait
		// for idleFor or a clock advance.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles after the click so that work posted by the click has run before the test asserts.
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, the same file the app and its settings screen use.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Telmelix.PREFS_NAME, 0);
	}

	static ShadowTextToSpeech tts() {
		// Always the most recent engine, so after a recreation this is the new activity's engine,
		// with an empty spoken list.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	static PowerManager.WakeLock wakeLock() {
		return ShadowPowerManager.getLatestWakeLock();
	}

	// The engine has the voice ready; the app's listener hears so
	static void ttsReady() {
		tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	static ActivityController<Telmelix> launchWithEnglish() {
		// US English must be marked available before launch; without it the app offers the
		// language pack instead of speaking.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ActivityController<Telmelix> controller = launch();
		ttsReady();
		return controller;
	}

	// Plays the first word: the engine speaks it for 1.5 s (a test that reads the timer
	// instruments the app's package, so that its System.currentTimeMillis is the looper's clock)
	static void playFirstWord(Activity a) {
		// Startup tasks are drained first, so the click's work is next in the queue.
		idle();
		a.findViewById(R.id.btnPlay).performClick();
		// Exactly one task runs, then 1500 ms pass before the rest run, so the app sees the word
		// take 1.5 s.
		shadowOf(Looper.getMainLooper()).runOneTask();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		idle();
	}

	// The drawer slides frame by frame
	static void slide(DrawerLayout drawer) {
		// 20 frames of 50 ms, one second in all, with computeScroll each frame moving the drawer's
		// animation on.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
	}

	@Test
	public void startShowsTheModulesTheirLessonsAndTheFirstWord() {
		Telmelix a = launch().get();
		android.widget.ExpandableListAdapter modules = ((ExpandableListView) a.findViewById(R.id.left_drawer)).getExpandableListAdapter();
		// Six modules; the fifth, index 4, is Travel, and the second lesson of the first module is
		// Polite Words.
		assertEquals(6, modules.getGroupCount());
		assertEquals("Travel", modules.getGroup(4));
		assertEquals("Polite Words", modules.getChild(0, 1));
		assertEquals("Common Expressions - Telmelix English", a.getSupportActionBar().getTitle());
		assertEquals("Lesson 1: Greetings (1/6)", text(a, R.id.btnLesson));
		assertEquals("Hello", text(a, R.id.txtText));
		// Without a translation locale the translation view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.traText).getVisibility());
	}

	@Test
	public void disclaimerAcceptedIsNotShownAgain() {
		launch();
		// The neutral button accepts the disclaimer and stores showdisclaimer as false.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(prefs().getBoolean("showdisclaimer", true));
		launch();
		// Only the first launch's dialog has been shown, so the second launch added none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void disclaimerDeclinedFinishes() {
		Telmelix a = launch().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void speechGreetsWithEnglishInstalled() {
		launchWithEnglish();
		// The greeting ends with the name of the lesson being played.
		assertEquals("Hello! Welcome to Telmelix English. Lesson 1: Greetings", tts().getLastSpokenText());
	}

	@Test
	public void speechWithoutEnglishOffersTheLanguagePack() {
		Telmelix a = launch().get();
		ttsReady();
		// Without US English nothing is spoken and a dialog offers the language pack; accepting
		// opens the market page and finishes.
		assertNull(tts().getLastSpokenText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("market://details?id=com.svox.langpack.installer"), shadowOf(a).getNextStartedActivity().getData());
		assertTrue(a.isFinishing());
	}

	@Test
	public void wordsStepWrapAndStopAtTheFirst() {
		Telmelix a = launch().get();
		// Back at the first word stays at 1/6 and does not wrap to the end.
		click(a, R.id.rew);
		assertEquals("Lesson 1: Greetings (1/6)", text(a, R.id.btnLesson));
		click(a, R.id.ff);
		assertEquals("Lesson 1: Greetings (2/6)", text(a, R.id.btnLesson));
		click(a, R.id.btnListen);
		assertEquals("Good morning", tts().getLastSpokenText());
		// Listen speaks the current word, and the button keeps its green idle look because no
		// playback is running.
		assertEquals("Listen", text(a, R.id.btnListen));
		assertEquals(R.drawable.btn_green, shadowOf(a.findViewById(R.id.btnListen).getBackground()).getCreatedFromResId());
		for (int i = 0; i < 5; i++) {
			click(a, R.id.ff);
		}
		assertEquals("Hello", text(a, R.id.txtText));
		// From word 2, five steps reach word 7, which wraps to word 1 of the six.
		assertEquals("Lesson 1: Greetings (1/6)", text(a, R.id.btnLesson));
	}

	@Test
	@Config(instrumentedPackages = "com.telmelix.telmelixEnglish")
	public void playRepeatsAfterTheCountdownUntilPaused() {
		Telmelix a = launchWithEnglish().get();
		playFirstWord(a);
		assertEquals("Hello", tts().getLastSpokenText());
		assertEquals("3", text(a, R.id.btnTimer));
		assertEquals("Repeat", text(a, R.id.btnListen));
		// While playing, the button reads Repeat in red, the countdown shows 3, and the wake lock
		// is held.
		assertEquals(R.drawable.btn_red, shadowOf(a.findViewById(R.id.btnListen).getBackground()).getCreatedFromResId());
		assertTrue(wakeLock().isHeld());
		// 4.4 s after the first word, the next word has been spoken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4400));
		assertEquals("Good morning", tts().getLastSpokenText());
		click(a, R.id.btnPlay);
		assertFalse(wakeLock().isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Three spoken texts: the greeting, Hello and Good morning; nothing is spoken after the
		// pause.
		assertEquals(3, tts().getSpokenTextList().size());
	}

	@Test
	public void playStopsAtTheEndOfTheLesson() {
		Telmelix a = launchWithEnglish().get();
		for (int i = 0; i < 5; i++) {
			// Five steps reach word 6 of 6, See you later.
			click(a, R.id.ff);
		}
		click(a, R.id.btnPlay);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("See you later", tts().getLastSpokenText());
		// After the lesson's last word, playback returns to the first word and stops, letting go
		// of the wake lock.
		assertEquals("Hello", text(a, R.id.txtText));
		assertFalse(wakeLock().isHeld());
	}

	@Test
	public void lessonButtonsCrossModulesAndStopAtTheStart() {
		Telmelix a = launch().get();
		click(a, R.id.ff);
		click(a, R.id.next);
		// Next lesson starts at word 1 of 3 whatever word was current, and announces the lesson.
		assertEquals("Lesson 2: Polite words (1/3)", text(a, R.id.btnLesson));
		assertEquals("Lesson 2: Polite words", tts().getLastSpokenText());
		click(a, R.id.next);
		// The first module has two lessons, so the next click from Polite words crosses into the
		// second module.
		assertEquals("Basic Vocabulary - Telmelix English", a.getSupportActionBar().getTitle());
		assertEquals("Lesson 1: Numbers (1/4)", text(a, R.id.btnLesson));
		click(a, R.id.prev);
		click(a, R.id.prev);
		click(a, R.id.ff);
		click(a, R.id.prev);
		// Two prevs return to the first lesson; a third at the very first lesson stays there but
		// resets the word to 1 of 6.
		assertEquals("Lesson 1: Greetings (1/6)", text(a, R.id.btnLesson));
		assertEquals("Hello", text(a, R.id.txtText));
	}

	@Test
	public void nextLessonWrapsAfterTheLastModule() {
		// Module and lesson are stored as zero-based strings: module 5 is the last of six, and
		// lesson 1 is its second lesson, Jobs.
		prefs().edit().putString("module", "5").putString("lesson", "1").commit();
		Telmelix a = launch().get();
		assertEquals("Lesson 2: Jobs (1/3)", text(a, R.id.btnLesson));
		click(a, R.id.next);
		assertEquals("Common Expressions - Telmelix English", a.getSupportActionBar().getTitle());
		assertEquals("Lesson 1: Greetings (1/6)", text(a, R.id.btnLesson));
	}

	@Test
	public void drawerChoosesALesson() {
		Telmelix a = launch().get();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.left_drawer);
		// The home button opens the drawer.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(list));
		for (int i = 0; i < 5; i++) {
			click(a, R.id.ff);
		}
		// Choosing child (0, 1) closes the drawer and starts that lesson at word 1, even from word
		// 6.
		list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
		slide(drawer);
		assertFalse(drawer.isDrawerOpen(list));
		assertEquals("Lesson 2: Polite words (1/3)", text(a, R.id.btnLesson));
		assertEquals("Please", text(a, R.id.txtText));
		// The chosen lesson is stored zero-based as "1".
		assertEquals("1", prefs().getString("lesson", null));
		assertEquals("Lesson 2: Polite words", tts().getLastSpokenText());
		Tracker tracker = ((AnalyticsSampleApp) a.getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
		assertEquals("Lesson 2: Polite words", tracker.screenName);
		// The lesson name becomes the tracker's screen name, and a screenview hit is sent.
		assertEquals("screenview", tracker.hit.get("&t"));
		// The lesson button opens the drawer again.
		click(a, R.id.btnLesson);
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(list));
	}

	@Test
	@Config(qualifiers = "es")
	public void spanishShowsTheTranslation() {
		Telmelix a = launch().get();
		click(a, R.id.ff);
		assertEquals(View.VISIBLE, a.findViewById(R.id.traText).getVisibility());
		// With the Spanish locale the translation of word 2 is shown.
		assertEquals("Buenos días", text(a, R.id.traText));
	}

	@Test
	public void recreationKeepsTheWordWithoutGreeting() {
		ActivityController<Telmelix> controller = launchWithEnglish();
		click(controller.get(), R.id.ff);
		// Recreation builds a new engine, so ttsReady must be called on it again.
		controller.recreate();
		ttsReady();
		assertEquals("Good morning", text(controller.get(), R.id.txtText));
		// The recreated activity keeps word 2 and speaks no greeting.
		assertNull(tts().getLastSpokenText());
	}
}
