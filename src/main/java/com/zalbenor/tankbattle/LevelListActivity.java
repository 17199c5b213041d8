/*
 * Level picker that shows one series of levels at a time as a single-row grid, with left and right
 * buttons stepping between series. The series index lives in ProgressManager as the last album id.
 * It is clamped in onCreate, saved after each step and read back to choose currentSeries.
 * AlbumAdapter gets that series together with ProgressManager's unlock level. onResume reloads
 * progress, so levels unlocked while another screen was open appear on return. The sound toggle,
 * volume keys and banner ad follow the pattern of the other screens.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalbenor.tankbattle.adapter.AlbumAdapter;
import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.engine.SoundManager;

import java.io.IOException;

public class LevelListActivity extends Activity {
	protected GridView gridView;
	private AdView adView;
	/**
	 * Replaced whenever the series changes; onResume calls unlockUpTo on whichever adapter is
	 * current, and onCreate always sets it first.
	 */
	protected AlbumAdapter adapter = null;
	private Button soundButton = null;
	private Button prevButton = null;
	private Button nextButton = null;
	private TextView titleView = null;
	private TextView hintView = null;
	protected int dpToPx(double dip) {
		// Scales by densityDpi / 160 and truncates toward zero: 150 dp at 480 dpi gives
		// 150*480/160 = 450 px, and at 240 dpi gives 225 px.
		double density = this.getResources().getDisplayMetrics().densityDpi;
		return (int)(dip*density/160d);
	}
	/**
	 * The series on screen. onCreate, onLeft and onRight set it from the last album id, then
	 * rebuild the adapter, title and grid from it.
	 */
	AlbumLevelCreater.Series currentSeries = null;
	/**
	 * Puts every level of currentSeries in a single row of fixed 150 dp columns. For example, 8
	 * levels at 320 dpi give a grid 2400 px wide. currentSeries must be set first.
	 */
	private void configureGrid(GridView view) {
		int levelNum = currentSeries.getCount();
		int gridComponentsWidth= dpToPx(150)*levelNum;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridComponentsWidth,LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		view.setStretchMode(GridView.NO_STRETCH);

		view.setNumColumns(levelNum);
	}
	/**
	 * Must follow setContentView; the adView found here is used by onPause, onResume and
	 * onDestroy.
	 */
	private void initAd() {
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdListener listener = new LevelAdListener(this);
		adView.setAdListener(listener);
		adView.loadAd(adRequest);
	}
	protected void applySoundSetting() {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // A missing "sound" key means sound on.
	    final boolean usemusic = mPrefs.getBoolean("sound", true);
	    SoundManager.getInstance().setMuted(!usemusic);
	}
	
	/**
	 * Reapplies the stored sound preference, then redraws the sound icon and the arrow buttons.
	 */
	protected void refreshAfterResult(int resultCode, Intent data) {
		applySoundSetting();
		refreshButtons();
	}
	
    protected void adjustVolume(boolean isup) {
    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
        // Moves the music stream one step up or down, with the system volume panel shown.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, isup?AudioManager.ADJUST_RAISE:AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        int max = am.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        int current = am.getStreamVolume( AudioManager.STREAM_MUSIC );
    }
	protected void updateSoundIcon() {
		// soundButton is found in onCreate, so this may only run after that point.
		if (SoundManager.getInstance().isMuted()) {
			soundButton.setBackground(getResources().getDrawable(R.drawable.sound));
		}
		else {
			soundButton.setBackground(getResources().getDrawable(R.drawable.slient));
		}
	}

	protected void refreshButtons() {
		this.updateSoundIcon();
		// Hides Prev at the first series and Next at the last series or beyond. With 3 series, id
		// 0 shows only Next, id 1 shows both and id 2 shows only Prev.
		if (ProgressManager.getInstance().getLastAlbumId() == 0) {
			prevButton.setVisibility(View.GONE);
		}
		else {
			prevButton.setVisibility(View.VISIBLE);
		}
		if (ProgressManager.getInstance().getLastAlbumId() >= AlbumLevelCreater.getInstance().getSeries().size()-1) {
			nextButton.setVisibility(View.GONE);
		}
		else {
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1 is handled here, by rereading the sound setting and arrows; other
		// codes go to the default handling.
		if (requestCode == 1) {
			refreshAfterResult(resultCode, data);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Finishes without the click sound that onMainMenu plays.
	 */
	public void onBack(View view) {
		finish();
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
		setContentView(R.layout.levellist);
      // An IOException is only printed and not rethrown, so onCreate carries on.
      try {
    	  AlbumLevelCreater.getInstance().loadAllSeries(this);
      }
      catch (IOException e) {
    	  e.printStackTrace();
      }
		// Progress is loaded after the series, since it is given getLastIndex() + 1 from them.
		ProgressManager.getInstance().load(this, AlbumLevelCreater.getInstance().getLastIndex() + 1);
		gridView = findViewById(R.id.gridOfView);
		hintView = findViewById(R.id.hintView);
		soundButton = findViewById(R.id.btnVoice);
		this.prevButton = findViewById(R.id.btnLft);
		this.nextButton = findViewById(R.id.btnRght);
		this.titleView = findViewById(R.id.pgnameView);
		hintView.setText(R.string.lvlpick);
		// keep the stored album index within the loaded series
		if (ProgressManager.getInstance().getLastAlbumId() < 0) {
			ProgressManager.getInstance().setLastAlbumId(0);
		}
		else if (ProgressManager.getInstance().getLastAlbumId() >= AlbumLevelCreater.getInstance().getSeries().size()) {
			// With 3 series, a stored id of 5 becomes 2, and a negative id becomes 0.
			ProgressManager.getInstance().setLastAlbumId(AlbumLevelCreater.getInstance().getSeries().size()-1);
		}
		currentSeries = AlbumLevelCreater.getInstance().getSeries().get(ProgressManager.getInstance().getLastAlbumId());
		// The adapter starts from the unlock level loaded just above.
		adapter=new AlbumAdapter(currentSeries, ProgressManager.getInstance().getUnlockLevel(), this);
		titleView.setText(currentSeries.getName());
	    gridView.setAdapter(adapter);
		// configureGrid reads currentSeries, so it must follow the assignment above.
		this.configureGrid(gridView);
		// Taps on a level cell go to LevelItemClickListener.
		gridView.setOnItemClickListener( new LevelItemClickListener(this) );

	    // Sound is applied before refreshButtons so the icon shows the stored preference.
	    applySoundSetting();
	    refreshButtons();

	    initAd();
	}

	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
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

	public void onLeft(View view) {
		SoundManager.getInstance().playClickSound();
		// Steps the album index back and saves it at once, then rebuilds everything tied to the
		// series: a new adapter, the title, and the grid width and column count. configureGrid
		// must follow the currentSeries assignment, and refreshButtons then hides Prev if the
		// first series was reached.
		ProgressManager.getInstance().retreatAlbum();
		ProgressManager.getInstance().save(this);
		currentSeries = AlbumLevelCreater.getInstance().getSeries().get(ProgressManager.getInstance().getLastAlbumId());
		adapter=new AlbumAdapter(currentSeries, ProgressManager.getInstance().getUnlockLevel(), this);
		titleView.setText(currentSeries.getName());
	    gridView.setAdapter(adapter);
	    this.configureGrid(gridView);
	    this.refreshButtons();
	}

	public void onMainMenu(View view) {
		SoundManager.getInstance().playClickSound();
		finish();
	}

	@Override
	protected void onPause() {
		// Pauses the ad before the activity itself pauses.
		adView.pause();
		super.onPause();
	}

	public void onPolicyClick(View view) {
		// Opens the privacy_link string as a URI through ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse(getString(R.string.privacy_link))));
	}

	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads saved progress each time the screen returns. The reloaded unlock level then goes
		// to the current adapter's unlockUpTo rather than into a new adapter.
		ProgressManager.getInstance().load(this, AlbumLevelCreater.getInstance().getLastIndex() + 1);
		adapter.unlockUpTo(ProgressManager.getInstance().getUnlockLevel());
		this.refreshButtons();
		adView.resume();
	}

	public void onRight(View view) {
		SoundManager.getInstance().playClickSound();
		// Same as onLeft but moving forward; refreshButtons hides Next once the last series is
		// reached.
		ProgressManager.getInstance().advanceAlbum();
		ProgressManager.getInstance().save(this);
		currentSeries = AlbumLevelCreater.getInstance().getSeries().get(ProgressManager.getInstance().getLastAlbumId());
		adapter=new AlbumAdapter(currentSeries, ProgressManager.getInstance().getUnlockLevel(), this);
		titleView.setText(currentSeries.getName());
	    gridView.setAdapter(adapter);
	    this.configureGrid(gridView);
	    this.refreshButtons();
	}

	public void onVoice(View view) {
		SoundManager.getInstance().playClickSound();
		// Stores the new sound state under "sound" with a synchronous commit, then redraws the
		// icon.
		SoundManager.getInstance().setMuted(!SoundManager.getInstance().isMuted());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("sound", !SoundManager.getInstance().isMuted());
	    edit.commit();
	    updateSoundIcon();
	}
}
