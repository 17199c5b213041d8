/*
 * Runs a game level on a 2D scene view. onCreate reads a level bundle from the intent and builds a
 * GameState through LevelBuilder, using the level named "Tank" when the bundle is missing or fails
 * to load. That state goes to a BlockEngine, which is bound to the scene and status views.
 * startMoveLoop and startTurnLoop each run a task carrying an action ordinal every 20 ms on their
 * own thread until the matching stop call. The engine pauses, resumes and is destroyed along with
 * the activity. The mute state lives in default shared preferences under "sound".
 */
package com.zalbenor.tankbattle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.builder.LevelBuilder;
import com.zalbenor.tankbattle.builder.LevelFactory;
import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.SoundManager;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.view.GameSceneView;
import com.zalbenor.tankbattle.view.SceneStatusView;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Main2DActivity extends Activity {

    enum ACTION_ENUM {
        MOVE_FORWARD, MOVE_BACK, STOP_MOVE, TURN_LEFT, TURN_RIGHT,
        TOWARD_LEFT, TOWARD_RIGHT, TOWARD_UP, TOWARD_DOWN, FIRE
    }

    SceneStatusView statusView = null;
    GameSceneView sceneView = null;
    BlockEngine engine = null;
    GameState world;
    private Button soundButton = null;
    AlbumLevelCreater.LevelBundle levelBundle = null;
    Random random = new Random(System.currentTimeMillis());
    Handler handler = new ActionHandler2(this);
    DialogPanel dialog;
    /**
     * Each executor is non-null exactly while its loop runs; the start methods use that to ignore
     * repeat calls, and the stop methods reset it.
     */
    private ScheduledExecutorService moveExecutor, turnExecutor;

    /**
     * A second call while the loop runs is ignored, even with a different action, so changing
     * direction needs stopMoveLoop first. The first tick runs at once, then each run starts 20 ms
     * after the previous one ends.
     */
    void startMoveLoop(ACTION_ENUM newAction) {
        if (moveExecutor != null) {
            return;
        }
        int action = newAction.ordinal();
        moveExecutor = Executors.newSingleThreadScheduledExecutor();
        moveExecutor.scheduleWithFixedDelay(new ActionMessageSender(this, action), 0L, 20L, TimeUnit.MILLISECONDS);
    }

    /**
     * Same pattern as startMoveLoop but with an independent executor, so moving and turning can
     * repeat at the same time.
     */
    final void startTurnLoop(ACTION_ENUM newAction) {
        if (turnExecutor != null) {
            return;
        }

        int action = newAction.ordinal();
        turnExecutor = Executors.newSingleThreadScheduledExecutor();
        turnExecutor.scheduleWithFixedDelay(new ActionMessagePoster(this, action), 0L, 20L, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow cancels the scheduled task and interrupts a running one. Clearing the field lets
     * the next start create a fresh executor, since a shut-down executor accepts no new tasks.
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
     * Steps the music stream up or down by one, showing the system volume UI and playing a
     * feedback sound.
     */
    protected void adjustVolume(boolean isUp) {
        AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, isUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    protected void applySoundSetting() {
        // "sound" defaults to true, so a first run starts unmuted; onVoice writes the same key.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isSoundOn = sp.getBoolean("sound", true);
        SoundManager.getInstance().setMuted(!isSoundOn);
    }

    protected void refreshScene() {
        // Posting to the scene view's queue makes the runnable run on the UI thread, whichever
        // thread calls this.
        sceneView.post(new ActivityInvalidateRunnable(this));
    }

    protected void refreshControls() {
        updateSoundButton();
        updateLookIcon();
    }

    /**
     * Picks the look button background from the player's current look mode; onLookView calls it
     * after each toggle.
     */
    protected void updateLookIcon() {
        switch (world.getPlayer().getLookTo()) {
            case LOOK_TARGET:
                findViewById(R.id.look_button).setBackgroundResource(R.drawable.lookat_off);
                break;
            case LOOK_DIRECTION:
                findViewById(R.id.look_button).setBackgroundResource(R.drawable.lookat_on);
                break;
        }
    }

    protected void startEngine() {
        sceneView.setBlockEngine(engine);
        engine.resetScene();
        engine.startLevel();
        engine.refresh();
    }

    /**
     * Chooses the sound button image from SoundManager's mute flag; refreshControls and onVoice
     * both call it.
     */
    protected void updateSoundButton() {
        if (SoundManager.getInstance().isMuted()) {
            soundButton.setBackground(getResources().getDrawable(R.drawable.sound_on));
        } else {
            soundButton.setBackground(getResources().getDrawable(R.drawable.sound_off));
        }
    }

    /**
     * Moves the unlock level forward only when the next level is beyond it and still within the
     * album. For example, current 4, unlock 4 and last level 10 unlock level 5. Progress is saved
     * only when the unlock level changes.
     */
    protected void unlockNextLevel() {
        int nextLevel = ProgressManager.getInstance().getCurrentLevel() + 1;
        int lastUnlock = ProgressManager.getInstance().getUnlockLevel();
        int lastLevel = ProgressManager.getInstance().getLastLevel();
        if (nextLevel > lastUnlock && nextLevel <= lastLevel) {
            ProgressManager.getInstance().setUnlockLevel(nextLevel);
            ProgressManager.getInstance().save(this);
        }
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
        setContentView(R.layout.tank2d);

        Intent intent = getIntent();
        // Null when the activity is started without this extra; LevelItemClickListener puts a
        // bundle under the same key.
        levelBundle = (AlbumLevelCreater.LevelBundle) intent.getSerializableExtra("game_level_bundle");

        sceneView = findViewById(R.id.sceneView);
        statusView = findViewById(R.id.statusView);
        soundButton = findViewById(R.id.button_voice);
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
        sceneView.setBlockEngine(engine);
        // bind scene
        statusView.setBlockEngine(engine);

        statusView.setOnScreenPosition(new SceneStatusListener(this));

        Button turnPad = findViewById(R.id.turn_pad);
        Button movePad = findViewById(R.id.move_pad);
        turnPad.setOnTouchListener(new TurnPadTouchListener2(this, turnPad));
        movePad.setOnTouchListener(new MovePadTouchListener2(this, movePad));
        this.engine.setRenderer(new EngineCallback(this));

        this.engine.setListener(new GameEventListener(this));
        // The panel looks up its views in this activity, so it must be built after setContentView;
        // it starts hidden.
        dialog = new DialogPanel(this);
        dialog.hide();

        dialog.setListener(new LevelLoadCallback(this, factory));
        // The engine starts only after its state, renderer and listener are set. Sound is
        // initialised and the saved mute state applied before refreshControls, whose sound button
        // image depends on that state.
        engine.start();
        SoundManager.getInstance().init(this);
        applySoundSetting();
        refreshControls();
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
        // Volume keys are consumed here so they always change the music stream; other keys get the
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
        // Toggles between the two look modes; any other value leaves the mode unchanged, but the
        // icon is still refreshed.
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
        // The engine's pause and resume bracket the time the activity is in the foreground.
        engine.pause();
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Refreshes once after onCreate has finished setting up the views and engine.
        engine.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.resume();
    }

    public void onVoice(View view) {
        // The click plays under the old mute state. The new state is then stored as the inverse of
        // muted, and commit writes it synchronously.
        SoundManager.getInstance().playClickSound();

        SoundManager.getInstance().setMuted(!SoundManager.getInstance().isMuted());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("sound", !SoundManager.getInstance().isMuted());
        edit.commit();
        updateSoundButton();
    }
}
