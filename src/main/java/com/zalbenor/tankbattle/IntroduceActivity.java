/*
 * Entry screen. It sets up a full-screen landscape window, shows the privacy link as clickable
 * white text, initializes the SoundManager singleton and the Mobile Ads SDK, and loads a banner.
 * Play opens LevelListActivity with request code 1 and Help opens HelpActivity with code 2. On
 * return, onActivityResult brings the sound state back in line with storage. The mute toggle,
 * volume keys and ad lifecycle follow the same pattern as HelpActivity.
 */
package com.zalbenor.tankbattle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.tankbattle.engine.SoundManager;

public class IntroduceActivity extends Activity {
	/**
	 * Replaces the underline span's drawing: it sets the paint colour and underline flag chosen at
	 * construction. With underlined true, as onCreate passes, the text stays underlined and is
	 * only recoloured.
	 */
	public static class NoUnderlineSpan extends UnderlineSpan {

	    private int color;
	    private boolean underlined;


	    public NoUnderlineSpan(int color, boolean underlined) {
	        this.color = color;
	        this.underlined = underlined;
	    }

	    @Override
	    public void updateDrawState( TextPaint ds ) {
	        ds.setColor(this.color);
	        ds.setUnderlineText(this.underlined);
	    }
	}

	private AdView adView;

	/**
	 * Covers the whole text, from 0 to its length, with one span. INCLUSIVE_EXCLUSIVE means text
	 * later inserted at the start takes the span, while text appended at the end does not. Text
	 * that is not Spannable is left as it is.
	 */
	private void applyNoUnderline(TextView tv, int color, boolean underlined) {
		CharSequence c = tv.getText();
		if (c instanceof Spannable) {
			NoUnderlineSpan no_underline = new NoUnderlineSpan(color, underlined);
			Spannable text = (Spannable)tv.getText();
			text.setSpan(no_underline , 0, c.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Needs the intro layout already set; the adView found here is the one that onPause, onResume
	 * and onDestroy use.
	 */
	private void initAd() {
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdListener listener = new IntroAdListener(this);
		adView.setAdListener(listener);
		adView.loadAd(adRequest);
	}

	protected void applySoundSetting() {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The sound setting defaults to on when the preference was never written.
	    final boolean usemusic = mPrefs.getBoolean("sound", true);
	    SoundManager.getInstance().setMuted(!usemusic);
	}
    protected void adjustVolume(boolean isup) {
    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
        // Raises or lowers the music stream by one step and shows the system volume panel.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, isup?AudioManager.ADJUST_RAISE:AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        int max = am.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        int current = am.getStreamVolume( AudioManager.STREAM_MUSIC );
    }
	protected void updateSoundIcon() {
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
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request and result codes are ignored, because either child screen may have toggled
		// sound. The stored preference is reapplied and the icon refreshed on any return.
		this.applySoundSetting();
		updateSoundIcon();
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
		setContentView(R.layout.intro);
		TextView tv = findViewById(R.id.textView1);
		// The privacy_link string is parsed as HTML, and LinkMovementMethod makes its links
		// respond to taps. The span is then laid over the parsed text.
		tv.setText(Html.fromHtml(getString(R.string.privacy_link)));
		tv.setTextColor(0xffffffff);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
        this.applyNoUnderline(tv, 0xffffffff, true);
        // SoundManager is initialized with this context before applySoundSetting and before any
        // click sound plays.
        SoundManager.getInstance().init(this);

	    applySoundSetting();
	    updateSoundIcon();
	    String admob_app_id = "ca-app-pub-0000000000000000~0000000000";
	    // The SDK is initialized before initAd issues the first ad request.
	    MobileAds.initialize(getApplicationContext(), admob_app_id);
	    initAd();
	}

	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
	}

	public void onHelp(View view) {
		SoundManager.getInstance().playClickSound();
		Intent hlp = new Intent(this, HelpActivity.class);
		// Request code 2 is handled the same way as 1 in onActivityResult.
		this.startActivityForResult(hlp, 2);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	@Override
	protected void onPause() {
		// Pauses the ad first, then the activity.
		adView.pause();
		super.onPause();
	}

	public void onPlay(View view) {
		SoundManager.getInstance().playClickSound();
		Intent playgame = new Intent(this, LevelListActivity.class);
		// Returning from the level list resyncs the sound setting and icon through
		// onActivityResult.
		startActivityForResult(playgame, 1);
	}

	public void onPolicyClick(View view) {
		// Opens the privacy_link string as a URI in whatever activity handles ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse(getString(R.string.privacy_link))));
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	public void onVoice(View view) {
		SoundManager.getInstance().playClickSound();
		// Toggles mute and persists the new state under "sound" with a synchronous commit, then
		// redraws the icon.
		SoundManager.getInstance().setMuted(!SoundManager.getInstance().isMuted());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("sound", !SoundManager.getInstance().isMuted());
	    edit.commit();
	    updateSoundIcon();
	}
}
