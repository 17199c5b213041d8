/*
 * Shows the help layout in a full-screen landscape window with a banner ad, a sound toggle and
 * volume-key control. The mute state lives in the SoundManager singleton and is mirrored to the
 * default SharedPreferences key "sound". onCreate reads it, onVoice writes it, and updateSoundIcon
 * redraws the button from it. The ad view found in initAd is then paused, resumed and destroyed
 * along with the activity, and the main-menu button just finishes.
 */
package com.zalbenor.tankbattle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalbenor.tankbattle.engine.SoundManager;

public class HelpActivity extends Activity {
	private AdView adView;

	/**
	 * Must run after setContentView, because it finds the ad view in the help layout. adView stays
	 * null until then, and onPause, onResume and onDestroy dereference it.
	 */
	private void initAd() {
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdListener listener = new HelpAdListener(this);
		adView.setAdListener(listener);
		adView.loadAd(adRequest);
	}

	protected void applySoundSetting() {
		// A missing key counts as sound on, so a first run starts unmuted.
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    final boolean usemusic = mPrefs.getBoolean("sound", true);
	    SoundManager.getInstance().setMuted(!usemusic);
	}

    protected void adjustVolume(boolean isup) {
    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
        // Steps the music stream one notch up or down, showing the system volume panel and playing
        // a feedback tone.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, isup?AudioManager.ADJUST_RAISE:AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        int max = am.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        int current = am.getStreamVolume( AudioManager.STREAM_MUSIC );
    }

	protected void updateSoundIcon() {
		// Muted shows the sound drawable and unmuted shows slient, so the icon names the state a
		// tap would switch to.
		if (SoundManager.getInstance().isMuted()) {
			View btnVoice = findViewById(R.id.btnVoice);
			btnVoice.setBackground(getResources().getDrawable(R.drawable.sound));
		}
		else {
			View btnVoice = findViewById(R.id.btnVoice);
			btnVoice.setBackground(getResources().getDrawable(R.drawable.slient));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On API 21 and later, content is laid out under a transparent status bar, the window is
		// full screen and the navigation bar is painted black.
		if(Build.VERSION.SDK_INT >= 21){  
		    Window window = this.getWindow();  
		      
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
		    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		    option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		    window.getDecorView().setSystemUiVisibility( option);  
		      
		    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
		    window.setStatusBarColor(Color.TRANSPARENT);  
		    window.setNavigationBarColor(Color.BLACK);  
		}  
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.help);

	    // The stored setting is applied before the icon is drawn, because updateSoundIcon reads
	    // SoundManager's muted flag.
	    applySoundSetting();
	    updateSoundIcon();

	    initAd();
	}

	protected void onDestroy() {
		super.onDestroy();

		adView.destroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed by returning true, so they adjust only the music stream; every
		// other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			this.adjustVolume(true);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.adjustVolume(false);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onMainMenu(View view) {
		SoundManager.getInstance().playClickSound();
		finish();
	}

	/**
	 * The ad is paused before the activity's own pause, while onResume resumes it only after
	 * super.onResume.
	 */
	protected void onPause() {
		adView.pause();
		super.onPause();
	}
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

	public void onVoice(View view) {
		SoundManager.getInstance().playClickSound();
		// Flips the mute flag and then stores its negation, so the saved value is true exactly
		// when sound is now on.
		SoundManager.getInstance().setMuted(!SoundManager.getInstance().isMuted());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("sound", !SoundManager.getInstance().isMuted());
	    // commit writes synchronously, so the preference is stored before this screen finishes and
	    // IntroduceActivity rereads it in onActivityResult.
	    edit.commit();
	    updateSoundIcon();
	}
}
