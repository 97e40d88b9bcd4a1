/*
 * Runs an English phrase drill: it reads lesson phrase lists from text assets, shows one phrase at
 * a time, and speaks it with text-to-speech. When the device language is Spanish it also shows a
 * translation. The position lives in nModule, nLesson and nWord. set() redraws the screen from
 * these fields, and onSharedPreferenceChanged reloads mWords from the stored "module" and "lesson"
 * values. Auto-play runs in a loop: NextHandler calls play(), the speech ends in
 * onUtteranceCompleted, postPlay() starts a countdown pause, and the countdown then moves to the
 * next phrase. A side drawer lists the modules and their lesson titles, and a wake lock keeps the
 * screen on while playing if "displayon" is set.
 */
package com.telmelix.telmelixEnglish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.internal.view.ActionBarPolicy;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is also the TTS init listener, the utterance listener and the preference listener,
 * so every one of these callbacks arrives on this instance and shares its fields.
 */
public class Telmelix extends ActionBarActivity
		implements TextToSpeech.OnInitListener,
		SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnUtteranceCompletedListener {
	public static final String PREFS_NAME = "telmelix";

	private TextToSpeech tts;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] aModules;
	/**
	 * aLessons[m] holds the lesson titles of module m, taken from the "=" header lines of fEng[m].
	 */
	private String[][] aLessons;
	/**
	 * mWords holds the phrases of the current lesson. tWords holds their translations and is only
	 * reloaded when the locale language is "es".
	 */
	private String[] mWords;
	/**
	 * Starts empty so that set() blanks traText when no translation has been loaded.
	 */
	private String[] tWords = {};

	private int nModule = 0;
	private int nLesson = 0;
	private int nWord = 0;
	/**
	 * These remember the last lesson that was announced. They start at -1 so the first module or
	 * lesson change is spoken whatever its value.
	 */
	private int lastLesson = -1;
	private int lastModule = -1;

	private DrawerLayout			mDrawerLayout;
	private ExpandableListView		mDrawerList;

	private ActionBarDrawerToggle	mDrawerToggle;

	private Button btnLesson;
	private ImageButton	btnPlay;
	private ImageButton btnRew;
	private ImageButton btnFf;
	private ImageButton	btnPrev;
	private ImageButton	btnNext;
	private TextView txtText;
	private TextView traText;
	private Button btnListen;
	private Button btnTimer;

	/**
	 * Indexed by module position. onCreate reads fEng[i] for every entry of modules_array, so the
	 * two arrays must line up, and fTra must line up with fEng.
	 */
	private String[] fEng = {"Common-expressions-en.txt","Basic-vocabulary-en.txt","Food-and-drink-en.txt","Home-and-city-en.txt","Travel-en.txt","People-en.txt"};
	private String[] fTra = {"Common-expressions-es.txt","Basic-vocabulary-es.txt","Food-and-drink-es.txt","Home-and-city-es.txt","Travel-es.txt","People-es.txt"};

	public SharedPreferences pf;


	private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Start time in milliseconds of the phrase being spoken, used by postPlay to measure how long
	 * it took.
	 */
	private long timeInit = 0;
	/**
	 * Pause in seconds before the next phrase; the countdown ticks decrement it.
	 */
	private int playTime = 0;
	private boolean playing = false;
	private boolean displayon = true;
	/**
	 * Cleared when the activity is recreated, so onInit does not speak the greeting again.
	 */
	private boolean speach = true;
	private boolean showdisclaimer = true;
	private boolean donation = false;

	/**
	 * Extra seconds added to each pause, read from the "lattency" preference.
	 */
	private int lattency  = 1;

	/**
	 * play() is triggered by posting a message, so it runs on a later pass of this thread's loop
	 * rather than inside the click or timer callback.
	 */
	private NextHandler 	nextPlay = new NextHandler();

	CountDownTimer mReloj;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the phrase index is restored from the bundle; module and lesson come back from
		// preferences.
		if (savedInstanceState != null) {
			nWord = savedInstanceState.getInt("word");
			speach = false;			
		}

		setContentView(R.layout.telmelix);

		aModules = getResources().getStringArray(R.array.modules_array);
		aLessons = new String[aModules.length][];
		// Passing -1 to loadLessons returns the header titles rather than the phrases.
		for(int i=0; i<aModules.length; i++) {
			Log.v("Telmelix",aModules[i]);
			Log.v("Telmelix",fEng[i]);
			aLessons[i] = TextUtils.split(loadLessons(fEng[i],-1), ";");
		}

		// createLessonList walks moduleList, so createModuleList has to run first.
		createModuleList();
		createLessonList();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(174, 52, 98)));
		ActionBarPolicy abp = ActionBarPolicy.get(this);
		abp.showsOverflowMenuButton();

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.rgb(194, 118, 159));
		}
		mTitle = mDrawerTitle = getTitle();
		// set() reads these titles, and onSharedPreferenceChanged at the end of onCreate calls
		// set(), so this has to be assigned before then.
		mDrawerTitles = capitalizeArray(getResources().getStringArray(R.array.modules_array));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList   = (ExpandableListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout,	
				R.string.drawer_open,
				R.string.drawer_close
				) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}
			public void onDrawerOpened(View drawerView) {
				// Opening the drawer does a hard stop, ending auto-play.
				stop(true);
				getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
			}
		};			

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		ExpandableListAdapter expListAdapter = new ExpandableListAdapter(
				this, moduleList, lessonsList

				);
		mDrawerList.setAdapter( expListAdapter );

		// Listview Group click listener
		mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Group positions below 99 return false, so the list keeps its default expand and
				// collapse; only 99 or above is treated as a selection.
				if(groupPosition < 99 )
					return false;				
				else {
					selectModule(groupPosition);
					mDrawerLayout.closeDrawer(mDrawerList);
					return true;
				}
			}
		});

		// Listview on child click listener
		mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A lesson tap starts from its first phrase. setLesson stores the choice, and the
				// preference listener then reloads the phrases.
				if(groupPosition < 99) {
					nModule = groupPosition;
					nLesson = childPosition;
					nWord = 0;
					setLesson(nModule,nLesson);
					mDrawerLayout.closeDrawer(mDrawerList);
				}
				return true;
			}
		});
		
		// Makes the hardware volume keys adjust the media stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The engine starts asynchronously; onInit runs later, once it is ready or has failed.
		tts = new TextToSpeech(this, this);
		btnLesson = (Button) findViewById(R.id.btnLesson);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnRew = (ImageButton) findViewById(R.id.rew);
		btnFf = (ImageButton) findViewById(R.id.ff);
		btnPrev = (ImageButton) findViewById(R.id.prev);
		btnNext = (ImageButton) findViewById(R.id.next);
		txtText = (TextView) findViewById(R.id.txtText);
		traText = (TextView) findViewById(R.id.traText);
		btnListen = (Button) findViewById(R.id.btnListen);
		btnTimer = (Button) findViewById(R.id.btnTimer);

		// The views must already be found at this point, because onSharedPreferenceChanged calls
		// set() and changes traText's visibility.
		pf = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		pf.registerOnSharedPreferenceChangeListener(this);
		// A null key loads the saved state without announcing the lesson.
		onSharedPreferenceChanged(pf,null);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; setScreen acquires and releases it.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "fl");

		btnListen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {				
				// A soft stop keeps the playing flag. The current phrase is spoken once, and
				// postPlay only moves on if auto-play is already on.
				stop(false);
				nextPlay.sendEmptyMessage(0);
			}
		});

		btnRew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {				
				// Moves back one phrase and, if auto-play is on, speaks the new phrase at once.
				prevWord();
				if(playing)
					nextPlay.sendEmptyMessage(0);					
			}
		});

		btnFf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Moves forward one phrase; at the last phrase nextWord wraps to the first.
				nextWord();
				if(playing)
					nextPlay.sendEmptyMessage(0);				
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stop(true);
				// Steps to the next lesson and wraps into the next module. For example, with 4
				// lessons in module 1 and nLesson 3, nLesson becomes 4, which is not below 4, so
				// it resets to 0 and nModule becomes 2. After the last module it returns to module
				// 0.
				nLesson++;
				nWord = 0;
				if(nLesson >= aLessons[nModule].length ) {
					nLesson=0;
					nModule++;
					if(nModule >= aModules.length ) {
						nModule=0;
					}
				}
				setLesson(nModule,nLesson);
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stop(true);
				// Steps back a lesson, moving to the previous module's last lesson. At module 0,
				// lesson 0 it stays at 0/0 instead of wrapping.
				nLesson--;
				nWord = 0;
				if(nLesson < 0 ) {
					nModule--;
					if(nModule < 0 ) {
						nLesson=0;
						nModule=0;
					} else {
						nLesson=aLessons[nModule].length-1;						
					}
				}
				setLesson(nModule,nLesson);
			}
		});

		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The first press starts the play loop; the second press does a hard stop.
				playing = !playing;
				if(playing) {
					nextPlay.sendEmptyMessage(0);
				} else {
					stop(true);
				}
			}
		});

		btnLesson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		});

		// Ads are only loaded when that package is missing. Otherwise adView stays null, which the
		// lifecycle methods check for.
		donation = isAppInstalled("com.telmelix.telmelixEnglish2");
		if(!donation) {
			adView = (AdView) findViewById(R.id.adView);			
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adRequestBuilder.addTestDevice("0A0ED129AE91D0E3F6B2A5FD84EED0A8");
			adRequestBuilder.addTestDevice("2AC024DD609B085ADF4F5EC6048C98F1");
			adRequestBuilder.addTestDevice("739B4AC2EE0A4F66658FBF40BE70BFBE");
			adView.loadAd(adRequestBuilder.build());
		}

		// The value comes from preferences. Accepting stores false so the dialog is not shown
		// again; declining closes the activity.
		if(showdisclaimer) {
			new AlertDialog.Builder( this )
				.setTitle( R.string.cookie )
				.setMessage( R.string.cookie_msg )
				.setNeutralButton( R.string.cookie_accept, new DialogInterface.OnClickListener() { 
					public void onClick( DialogInterface dialog, int which) { 						
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					    SharedPreferences.Editor editor = settings.edit();
					    editor.putBoolean("showdisclaimer", false);
						editor.commit();
					}
				})
				.setNegativeButton( R.string.cookie_decline, new DialogInterface.OnClickListener() { 
					public void onClick( DialogInterface dialog, int which) { 
						Telmelix.this.finish();
					}
				})
				.show();		
		}

	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Saves only the phrase index, because module and lesson already persist in preferences.
		state.putInt("word", nWord);
	}

    @Override
    public void onDestroy(){
        // Stops any speech and releases the engine before the activity goes away.
        if(tts != null){
            tts.stop();
            tts.shutdown();
            Log.v("Telmelix","TTS Shutdown");
        }
        if(adView != null) {
        	adView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
      super.onResume();
      if(adView != null) {
    	  adView.resume();
      }
    }
    
    @Override
    public void onPause() {
    	if(adView != null) {
      	  adView.pause();
      }
      super.onPause();
    }    
    
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// The listener is attached before anything is spoken, so finished utterances reach
			// postPlay. Only play() tags its speech with an utterance id; the greeting and lesson
			// announcements are spoken without one.
			tts.setOnUtteranceCompletedListener(this);
			int result = tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// If the US English voice data is missing or unsupported, the user is offered an
				// install instead of the greeting.
				alert();
			} else {
				if( speach) {
					read(getResources().getString(R.string.hello_world) + " " + lessonText(nModule, nLesson),null);
				}
			}

		} else {
			Log.e("Telmelix", "TTS. Initilization Failed!");
		}

	}

	public void onUtteranceCompleted (final String utteranceId) {
		// The completion callback is not guaranteed to arrive on the main thread, and postPlay
		// changes views and builds a CountDownTimer, so it is moved there.
		runOnUiThread( new Runnable() {        
			public void run() {
				Log.v("Telmelix","TTS. Speak finish!");
				postPlay();
			}
		});		
	}

	public void read(String text, HashMap <String, String> params) {
		Log.v("Telmelix","TTS Read: " + text);
		tts.setLanguage(Locale.US);
		// QUEUE_FLUSH drops anything still queued, so a new phrase cuts off whatever was being
		// spoken.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	private void play() {		
		// The screen is only held on while auto-play is running and "displayon" is set.
		setScreen(displayon && playing);
		if(playing) {
			btnPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_media_pause));
		}
		set(nModule, nLesson, nWord);
		// The text is read back from txtText, so the speech matches the capitalized phrase that
		// set() just showed.
		String text = txtText.getText().toString();
		Log.v("Telmelix","TTS play: "+text);
		// Cancels any pending countdown so an old timer cannot advance while the new phrase is
		// spoken.
		if(mReloj != null)
			mReloj.cancel();
		timeInit = System.currentTimeMillis();
		HashMap <String, String> params = new HashMap <String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId"); 
		read(text,params);
	}

	private void postPlay() {
		if(playing) {
			// The pause is the speaking time rounded up to whole seconds, plus lattency. For
			// example, 2300 ms gives ceil(2.3) = 3, and adding a lattency of 1 gives 4.
			playTime = (int)Math.ceil((System.currentTimeMillis()-timeInit)/1000.0);
			playTime += lattency;
			btnTimer.setText(playTime+"");
			btnListen.setText(getResources().getString(R.string.repeat));
			btnListen.setBackgroundResource(R.drawable.btn_red);

			if(mReloj != null)
				mReloj.cancel();
			// The timer runs for (playTime + 1) * 1100 ms and ticks about once per second. With
			// playTime 4 that is 5500 ms, and the label counts down, never going below 0.
			mReloj = new CountDownTimer((playTime + 1)*1100, 1000) {

				public void onTick(long millisUntilFinished) {
					btnTimer.setText(""+playTime);
					playTime--;
					if(playTime < 0)
						playTime = 0;
				}

				public void onFinish() {
					// nextWord wraps to 0 after the last phrase, so reaching 0 means the lesson is
					// finished and playback stops. Otherwise the next phrase is queued if still
					// playing.
					nextWord();
					if(nWord == 0) {
						stop(true);
					} else {
						if(playing) {							
							nextPlay.sendEmptyMessage(0);
						} else {
							stop(true);
						}
					}
				}

			};
			mReloj.start();
		}
	}

	/**
	 * A hard stop also clears the playing flag, shows the play icon and releases the wake lock. A
	 * soft stop only silences the speech and the timer, so it is used when moving between phrases
	 * without ending auto-play.
	 */
	private void stop(boolean hard) {
		if(hard) {
			playing = false;
			btnPlay.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_media_play));
			setScreen(displayon && playing);
		}
		if(mReloj != null)
			mReloj.cancel();
		tts.stop();
		Log.v("Telmelix","TTS Stopped");
		set(nModule, nLesson, nWord);
	}

	/**
	 * Wraps to the first phrase after the last one; postPlay uses this wrap as its end-of-lesson
	 * signal.
	 */
	private void nextWord() {
		stop(false);
		nWord++;
		if(nWord >= mWords.length)
			nWord = 0;
		set(nModule, nLesson, nWord);
	}

	/**
	 * Clamps at the first phrase instead of wrapping.
	 */
	private void prevWord() {
		stop(false);
		nWord--;
		if(nWord <= 0)
			nWord = 0;
		set(nModule,nLesson,nWord);
	}

	private void set(int nModule, int nLesson, int nWord) {
		// The counter reads the field this.nWord, while the shown phrase uses the nWord parameter;
		// every caller passes the field, so the two agree. For example, phrase index 0 of 12 shows
		// "(1/12)".
		int lpos = this.nWord + 1;
		int count = mWords.length;
		setTitle(mDrawerTitles[nModule] + " - " + getResources().getString(R.string.app_name) );
		btnLesson.setText(lessonText(nModule,nLesson) + " (" + lpos + "/" + count + ")");
		// An index past the end, as in an empty lesson, shows blank text instead of failing.
		if(mWords.length>nWord) {
			txtText.setText(capitalize1String(mWords[nWord]));
		} else {
			txtText.setText("");
		}
		if(tWords.length>nWord) {
			traText.setText(capitalize1String(tWords[nWord]));
		} else {
			traText.setText("");
		}
		// Puts the Listen button back to its green waiting state and the timer to "?"; postPlay
		// turns it red once the phrase has been spoken.
		btnListen.setText(getResources().getString(R.string.wait));
		btnListen.setBackgroundResource(R.drawable.btn_green);
		btnTimer.setText("?");
	}

	private void setLesson(int nModule, int nLesson) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as strings because onSharedPreferenceChanged reads them back with
		// Integer.parseInt. Committing them notifies the registered listener.
		editor.putString("module", ""+nModule);
		editor.putString("lesson", ""+nLesson);
		editor.commit();
		set(nModule, nLesson, nWord);
		// Reports a screen view named after the current lesson to the analytics tracker.
		Tracker t = ((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
		t.setScreenName(lessonText(this.nModule,this.nLesson));
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	private String lessonText(int nModule,int nLesson) {
		// Lessons are shown 1-based. For example, nLesson 2 gives the lesson string, then "3: ",
		// then the title.
		int lpos = nLesson + 1;
		return getResources().getString(R.string.lesson) + " " + lpos + ": " + aLessons[nModule][nLesson];
	}

	// Lines starting with "=" are lesson headers; a negative lesson returns the headers
	private String loadLessons(String file, int lession) {
		String res = "";
		try {
			InputStream in = getBaseContext().getAssets().open(file);

			// header starts at -1, and each "=" line increments it, so phrases after the k-th
			// header (counting from 0) belong to lesson k. For example, with lines "=A", "x",
			// "=B", "y", lesson 1 returns "y" and -1 returns "A;B".
			int header = -1;

			if (in != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf8"));
				String str;

				while ((str = reader.readLine()) != null) {
					str=str.trim();
					if (str.length() > 0) {
						if(str.startsWith("=")) {
							header++;
							if(lession < 0) {
								str = str.substring(1);
								// Items are joined with ";" and split again by callers, so a ";"
								// inside a line would become two items.
								if(res.length() > 0)
									res = res + ";" + str;
								else
									res=str;
							}
						} else {
							if(lession==header) {
								if(res.length() > 0)
									res = res + ";" + str;
								else
									res=str;
							}
						}
					}
				}

				in.close();
			}
		} catch (Exception e) {
			// Any failure is only logged, and whatever was collected so far (possibly "") is
			// returned.
			Log.v("Telmelix",e.toString() + e.getMessage());
		}
		return res;
	}

	// Alert: TTS Lang Missing Data
	private void alert() {
		// Offers to open the store page for the speech language pack and closes this activity if
		// the user agrees.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.title_install)
		.setMessage(R.string.really_intall)
		.setPositiveButton(R.string.install,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent inst = new Intent(
						Intent.ACTION_VIEW,
						Uri
						.parse("market://details?id=com.svox.langpack.installer"));
				startActivity(inst);
				Telmelix.this.finish();
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) { 
		// The drawer toggle handles the home icon first, so that tap opens or closes the drawer
		// instead of reaching the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		boolean ret = true;

		switch ( item.getItemId()) { 
		case R.id.preferences: 
			Intent i = new Intent(this, prefs.class);
			startActivity(i);
			break; 
		case R.id.help: 
			Intent ih = new Intent(this, Help.class);
			startActivity(ih);
			break; 
		case R.id.share: 
			// The share subject is also repeated at the start of the body text.
			share(getResources().getString(R.string.share_subject),getResources().getString(R.string.share_subject)+ ": " + getResources().getString(R.string.share_body));
			break; 
		case R.id.star: 
			Intent is = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.telmelix.telmelixEnglish"));
			startActivity(is);
			break; 
		default: 
			ret = super.onOptionsItemSelected(item); 
			break; 
		}

		return ret; 

	} 


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state restore so the drawer indicator matches whether the drawer is open.
		mDrawerToggle.syncState();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Every preference change reloads all state, including the phrases of the stored lesson.
	 * onCreate also calls this directly, with a null key.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) { 
		nModule = Integer.parseInt(sp.getString("module","0"));
		nLesson = Integer.parseInt(sp.getString("lesson","0"));
		displayon = sp.getBoolean("displayon", true);
		lattency = sp.getInt("lattency", 1);
		showdisclaimer = sp.getBoolean("showdisclaimer", true);
		mWords = TextUtils.split(loadLessons(fEng[nModule],nLesson), ";");
		// Translations are only loaded for a Spanish locale; in any other case the translation
		// view is hidden.
		if(getBaseContext().getResources().getConfiguration().locale.getLanguage().equals("es")){
			tWords = TextUtils.split(loadLessons(fTra[nModule],nLesson), ";");
			traText.setVisibility(View.VISIBLE);
		} else {
			traText.setVisibility(View.GONE);
		}
		set(nModule, nLesson, nWord);
		// Expands the current module's group in the drawer.
		mDrawerList.expandGroup(nModule);

		// The lesson is announced only when the module or lesson key changed and the pair differs
		// from the last one announced.
		if((key!= null) && (key.equals("lesson")||key.equals("module"))) {
			if((lastLesson != nLesson) || (lastModule != nModule)) {
				read(lessonText(nModule,nLesson),null);				
				lastModule = nModule;
				lastLesson = nLesson;
			}
		}
	} 

	void share( String subject, String text) { 
		// Opens a chooser for any app that accepts plain-text shares.
		final Intent ishare = new Intent(android.content.Intent.ACTION_SEND); 
		ishare.setType("text/plain"); 
		ishare.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
		ishare.putExtra(android.content.Intent.EXTRA_TEXT, text); 
		startActivity(Intent.createChooser(ishare, getResources().getString(R.string.select))); 
	} 

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			// Regaining focus only re-acquires the lock if still playing. Losing focus does a hard
			// stop and releases the lock.
			if(hasFocus)
				setScreen(displayon && playing);
			else {
				stop(true);
				setScreen(false);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	void setScreen(boolean status) {
		// The isHeld checks keep acquire and release paired, because wake locks are reference
		// counted by default.
		if (wl != null) {
			try {
				if(status) {
					if(!wl.isHeld())
						wl.acquire();
				} else {
					if(wl.isHeld())
						wl.release();
				} 
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		} 
	}

	class NextHandler extends Handler {
		/**
		 * The message contents are ignored; every message triggers play().
		 */
		public void handleMessage(Message msg) {
			play();
		}
	}


	public static String capitalize1String(String str){
		// Uppercases only the first character. For example, "good morning" becomes "Good morning".
		return str.substring(0,1).toUpperCase() + str.substring(1);
	}

	public static String capitalizeString(String string) {
		// Lowercases everything, then uppercases the first letter after the start, whitespace, '.'
		// or an apostrophe. For example, "food and drink" becomes "Food And Drink", and "it's"
		// becomes "It'S".
		char[] chars = string.toLowerCase().toCharArray();
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (!found && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				found = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
				found = false;
			}
		}
		return String.valueOf(chars);
	}

	String[] capitalizeArray( String[] array) {		
		// Changes the given array in place and returns that same array.
		for(int i=0;i<array.length;i++) {
			array[i] = capitalizeString(array[i]);
		}
		return array;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeping mTitle in step means onDrawerClosed puts back the most recent title.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	private void selectModule(int position) {
		// The title only changes when position is 99 and within aModules; the drawer closes in
		// every case.
		if (position >= 0 && position < aModules.length) {
			if( position == 99 ) {
				setTitle(mDrawerTitles[position]);
			}
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private String[] mDrawerTitles;

	/**
	 * Groups keep the order of aModules, so a group position equals a module index, which
	 * onChildClick relies on.
	 */
	private void createModuleList() {
		// Creating Static data in arraylist
		moduleList = new ArrayList<String>();
		for(int i=0; i<aModules.length; i++) {
			moduleList.add(capitalizeString(aModules[i]));
		}
	}

	private void createLessonList() {
		// Creating Static data in linkedhashmap
		lessonsList = new LinkedHashMap<String, List<String>>();

		for( String m: moduleList ) {
			// Creating Static data in list
			if( m.equals(capitalizeString(aModules[0]))) {
				loadChild(aLessons[0]);
			} else if( m.equals(capitalizeString(aModules[1]))) {
				loadChild(aLessons[1]);
			} else if( m.equals(capitalizeString(aModules[2]))) {
				loadChild(aLessons[2]);
			} else if( m.equals(capitalizeString(aModules[3]))) {
				loadChild(aLessons[3]);
			} else if( m.equals(capitalizeString(aModules[4]))) {
				loadChild(aLessons[4]);
			} else if( m.equals(capitalizeString(aModules[5]))) {
				loadChild(aLessons[5]);
			}			

			lessonsList.put(m, childList);
		}
	}

	private void loadChild(String[] lessons) {
		// A new list is made on each call, so map entries never share a list.
		childList = new ArrayList<String>();
		for (String lesson : lessons)
			childList.add(capitalizeString(lesson));
	}	

	List<String> moduleList;
	Map<String, List<String>> lessonsList;
	List<String> childList;

	private void setGroupIndicatorToRight() {
		/* Get the screen width */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		mDrawerList.setIndicatorBounds(width - getPixelsFromDips(35), width
				- getPixelsFromDips(5));
	}

	public int getPixelsFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}	


	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// Finding no package throws NameNotFoundException, which here means not installed.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		Log.v(packageName, ""+installed);
		return installed;
	}

}
