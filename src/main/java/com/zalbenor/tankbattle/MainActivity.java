/*
 * Runs a game level in an OpenGL surface. onCreate builds the GameState from the intent's bundle
 * or the "Tank" fallback and gives it to a BlockEngine. It creates an OpenGLRender that shares the
 * engine, draws only on request, and wires the touch pads, status view, engine callbacks and
 * dialog panel. The move loop repeats every 10 ms and the turn loop every 20 ms, each on its own
 * executor. calculateStars scores a finished level from its points and tank count, and
 * unlockNextLevel advances and saves progress. An interstitial ad is loaded during creation for
 * showInterstitialAd to display later.
 */
package com.zalbenor.tankbattle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.builder.LevelBuilder;
import com.zalbenor.tankbattle.builder.LevelFactory;
import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.SoundManager;
import com.zalbenor.tankbattle.gl.OpenGLRender;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.view.SceneStatusView;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

    enum ACTION_ENUM {
        MOVE_FORWARD, MOVE_BACK, STOP_MOVE, TURN_LEFT, TURN_RIGHT,
        TOWARD_LEFT, TOWARD_RIGHT, TOWARD_UP, TOWARD_DOWN, FIRE
    }

    GLSurfaceView glView = null;
    SceneStatusView statusView = null;
    BlockEngine engine = null;
    OpenGLRender renderer = null;
    GameState world;
    private Button soundButton = null;
    AlbumLevelCreater.LevelBundle levelBundle = null;
    Random random = new Random(System.currentTimeMillis());
    Handler handler = new ActionHandler(this);
    DialogPanel dialog;
    InterstitialAd interstitialAd;
    /**
     * Each executor is non-null only while its loop runs; starts ignore repeat calls and stops
     * reset the field.
     */
    private ScheduledExecutorService moveExecutor, turnExecutor;
    private AdView adView = null;

    /**
     * The move loop ticks every 10 ms, twice as often as the turn loop. A repeat call with another
     * action is ignored until stopMoveLoop runs.
     */
    void startMoveLoop(ACTION_ENUM newAction) {
        if (moveExecutor != null) {
            return;
        }
        int action = newAction.ordinal();
        moveExecutor = Executors.newSingleThreadScheduledExecutor();
        moveExecutor.scheduleWithFixedDelay(new ActionPostTask(this, action), 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Separate executor from the move loop, so turning and moving can repeat together.
     */
    final void startTurnLoop(ACTION_ENUM newAction) {
        if (turnExecutor != null) {
            return;
        }

        int action = newAction.ordinal();
        turnExecutor = Executors.newSingleThreadScheduledExecutor();
        turnExecutor.scheduleWithFixedDelay(new ActionPostRunnable(this, action), 0L, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * Computes 3 * (score / 5) / size with integer division. For example, 4 tanks and score 10
     * gives 10/5 = 2, then 3*2 = 6, then 6/4 = 1 star. With no tanks it returns 3. Results above 3
     * are possible: 2 tanks and score 20 gives 3*4/2 = 6.
     */
    final int calculateStars() {
        int size = engine.getGameState().getTanks().size();
        int score = engine.getGameState().getScore();
        int stars = 3;
        if (size != 0) {
            stars = 3 * (score / 5) / size;
        }
        return stars;
    }

    /**
     * shutdownNow cancels and interrupts the task; the null reset lets the next start create a new
     * executor.
     */
    final void stopMoveLoop() {
        if (moveExecutor != null) {
            moveExecutor.shutdownNow();
            moveExecutor = null;
        }
    }

    final void stopTurnLoop() {
        if (turnExecutor != null) {
            turnExecutor.shutdownNow();
            turnExecutor = null;
        }
    }

    /**
     * Steps the music stream by one, with the system volume UI and a feedback sound.
     */
    protected void adjustVolume(boolean isUp) {
        AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, isUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Builds a new InterstitialAd on every call and replaces the field. onCreate and onPostCreate
     * both call it, so the ad kept is the one made in onPostCreate. The unit id comes from string
     * resources.
     */
    protected void loadInterstitialAd() {
        // Initialize an InterstitialAd.
        interstitialAd = new InterstitialAd(this);

        // Set the Ad Unit ID.
        String unitId = this.getResources().getString(R.string.admob_interstitial_id);
        interstitialAd.setAdUnitId(unitId);
        // Load an Ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdReloadListener(this));
    }

    protected void applySoundSetting() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // "sound" defaults to true; onVoice writes the same key.
        boolean isSoundOn = sp.getBoolean("sound", true);
        SoundManager.getInstance().setMuted(!isSoundOn);
    }

    /**
     * The renderer updates its frame data, then requestRender queues a draw, which is the only way
     * frames are drawn in RENDERMODE_WHEN_DIRTY. A runnable is also posted to the GL view's UI
     * queue.
     */
    protected void refreshRender() {
        renderer.updateFrame();
        this.glView.requestRender();
        glView.post(new MainInvalidateRunnable(this));
    }

    protected void refreshControls() {
        updateSoundButton();
        updateLookIcon();
    }

    /**
     * Picks the look button image from the player's look mode; onLookView and startEngine call it.
     */
    protected void updateLookIcon() {
        switch (world.getPlayer().getLookTo()) {
            case LOOK_TARGET:
                findViewById(R.id.look_button).setBackgroundResource(R.drawable.lookat_on);
                break;
            case LOOK_DIRECTION:
                findViewById(R.id.look_button).setBackgroundResource(R.drawable.lookat_off);
                break;
        }
    }

    /**
     * Rebinds the renderer to the engine, then resets the scene and starts the level. The look
     * icon is updated because starting a level can change the player whose mode it shows.
     */
    protected void startEngine() {
        renderer.setBlockEngine(engine);
        engine.resetScene();
        engine.startLevel();
        updateLookIcon();
        engine.refresh();
    }

    protected void updateSoundButton() {
        // Chooses the sound button image from SoundManager's mute flag.
        if (SoundManager.getInstance().isMuted()) {
            soundButton.setBackground(getResources().getDrawable(R.drawable.sound_on));
        } else {
            soundButton.setBackground(getResources().getDrawable(R.drawable.sound_off));
        }
    }

    protected void showInterstitialAd() {
        // Shows the ad only if it has finished loading; otherwise the call does nothing, and
        // nothing here retries.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Progress is saved on every call, even when the unlock level did not change. For example,
     * current 4 and unlock 4 with last level 10 unlock level 5.
     */
    protected void unlockNextLevel() {
        int nextLevel = ProgressManager.getInstance().getCurrentLevel() + 1;
        int lastUnlock = ProgressManager.getInstance().getUnlockLevel();
        int lastLevel = ProgressManager.getInstance().getLastLevel();
        // Unlock only moves forward and never past lastLevel. For example, current 10 with last
        // level 10 gives nextLevel 11, so unlock is unchanged, but progress is still saved.
        if (nextLevel > lastUnlock) {
            if (nextLevel <= lastLevel) {
                ProgressManager.getInstance().setUnlockLevel(nextLevel);
            }
        }
        ProgressManager.getInstance().save(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView adds the content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // On API 21 and later the window lays out full screen behind the system bars, with a
        // transparent status bar and an opaque black navigation bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // clear translucent status and navigation flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(0xFF000000);
        }
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.tank);

        Intent intent = getIntent();
        // Null when started without the extra; LevelItemClickListener puts the selected bundle
        // under this key.
        levelBundle = (AlbumLevelCreater.LevelBundle) intent.getSerializableExtra("game_level_bundle");

        glView = this.findViewById(R.id.glView);
        statusView = this.findViewById(R.id.statusView);
        soundButton = this.findViewById(R.id.button_voice);
        LevelFactory factory = new LevelBuilder();
        // A bundle that throws IOException while loading falls back to the "Tank" level, just like
        // a missing bundle.
        if (levelBundle != null) {
            try {
                world = factory.createLevel(this, levelBundle);
            } catch (IOException ignored) {
                world = factory.createLevelByName("Tank");
            }
        } else {
            world = factory.createLevelByName("Tank");
        }

        engine = new BlockEngine();
        // setGameState is skipped when the factory returned null.
        if (world != null) {
            engine.setGameState(world);
        }

        // GLSurfaceView needs the client version set before setRenderer. The renderer gets this
        // activity, the player-view mode and the factory's model factory, and uses the same engine
        // as the status view.
        glView.setEGLContextClientVersion(2);
        this.renderer = new OpenGLRender(this, OpenGLRender.LookToType.FROM_PLAYER, factory.getModelFactory());
        this.renderer.setBlockEngine(engine);
        glView.setRenderer(renderer);
        // WHEN_DIRTY stops continuous redraws; frames appear only after requestRender, as in
        // refreshRender.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // bind scene

        statusView.setBlockEngine(engine);
        statusView.setOnScreenPosition(new CollisionCheckListener(this));

        Button turnPad = this.findViewById(R.id.turn_pad);
        Button movePad = this.findViewById(R.id.move_pad);
        turnPad.setOnTouchListener(new TurnPadTouchListener(this, turnPad));
        movePad.setOnTouchListener(new MovePadTouchListener(this, movePad));
        statusView.setOnHitListener(new CardListener(this));

        statusView.setOnTouchListener(new SceneTouchListener(this));
        this.engine.setRenderer(new EngineEventListener(this));

        this.engine.setListener(new MainGameListener(this));
        // The panel finds its views in this activity, so it must be built after setContentView; it
        // starts hidden.
        dialog = new DialogPanel(this);
        dialog.hide();

        dialog.setListener(new MainLevelCallback(this, factory));
        // The engine starts only after its state, renderer and listener are set. The saved mute
        // state is applied before refreshControls chooses the sound button image.
        engine.start();
        applySoundSetting();
        refreshControls();
        // interstitial ad
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        engine.destroy();
    }

    public void onEmpty(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed so they always change the music stream; other keys get the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void onLookView(View view) {
        // Toggles between the two look modes; the icon is refreshed either way.
        switch (world.getPlayer().getLookTo()) {
            case LOOK_TARGET:
                world.getPlayer().setLookTo(Player.LookToType.LOOK_DIRECTION);
                break;
            case LOOK_DIRECTION:
                world.getPlayer().setLookTo(Player.LookToType.LOOK_TARGET);
                break;
        }
        updateLookIcon();
    }

    public void onMainMenu(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        // The ad view is paused before the engine here and resumed after it in onResume; both
        // steps are skipped while adView is null.
        if (adView != null) {
            adView.pause();
        }
        engine.pause();
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        engine.refresh();
        loadInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.resume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void onVoice(View view) {
        // The click plays under the old mute state. The inverse of the new mute flag is then
        // committed synchronously as "sound", the key applySoundSetting reads.
        SoundManager.getInstance().playClickSound();
        SoundManager.getInstance().setMuted(!SoundManager.getInstance().isMuted());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("sound", !SoundManager.getInstance().isMuted());
        edit.commit();
        updateSoundButton();
    }
}
