package com.zalbenor.tankbattle.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.zalbenor.tankbattle.R;

/**
 * Plays the game's short sounds from res/raw through one SoundPool on the music stream. Nothing
 * plays before init() or while muted. The play methods may be called from the engine's thread.
 */
public class SoundManager
{
	/**
	 * At most this many sounds play at once; the pool stops the oldest for a newer one.
	 */
	private static final int MAX_STREAMS = 8;

	private static final int CLICK = 0;
	private static final int FIRE = 1;
	private static final int RECOIL = 2;
	private static final int IMPACT = 3;
	private static final int EXPLOSION = 4;
	private static final int LIFE = 5;
	private static final int PICKUP = 6;
	private static final int GIFT = 7;
	private static final int VICTORY = 8;
	private static final int FINAL_VICTORY = 9;
	private static final int DEFEAT = 10;

	/**
	 * The raw resource of each sound, indexed by the constants above.
	 */
	private static final int[] RESOURCES = {
		R.raw.click, R.raw.fire, R.raw.recoil, R.raw.impact, R.raw.explosion, R.raw.life,
		R.raw.pickup, R.raw.gift, R.raw.victory, R.raw.final_victory, R.raw.defeat
	};

	private static final SoundManager instance = new SoundManager();

	private volatile SoundPool pool = null;
	private final int[] soundIds = new int[RESOURCES.length];
	private volatile boolean muted = false;

	/**
	 * The stream ids of the last MAX_STREAMS sounds played, which hold every stream still playing.
	 */
	private final int[] streamIds = new int[MAX_STREAMS];
	private int nextStream = 0;

	private SoundManager()
	{
	}

	public static SoundManager getInstance()
	{
		return instance;
	}

	/**
	 * Creates the pool and loads every sound. Only the first call does anything.
	 */
	public synchronized void init(Context context)
	{
		if (pool != null)
			return;
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		SoundPool newPool = new SoundPool.Builder()
				.setMaxStreams(MAX_STREAMS)
				.setAudioAttributes(attributes)
				.build();
		Context appContext = context.getApplicationContext();
		for (int i = 0; i < RESOURCES.length; i++)
			soundIds[i] = newPool.load(appContext, RESOURCES[i], 1);
		pool = newPool;
	}

	public void setMuted(boolean muted)
	{
		this.muted = muted;
	}

	public boolean isMuted()
	{
		return muted;
	}

	private void play(int sound)
	{
		SoundPool current = pool;
		if (current == null || muted)
			return;
		int streamId = current.play(soundIds[sound], 1f, 1f, 1, 0, 1f);
		if (streamId != 0) {
			synchronized (streamIds) {
				streamIds[nextStream] = streamId;
				nextStream = (nextStream + 1) % MAX_STREAMS;
			}
		}
	}

	/**
	 * Stops every sound still playing.
	 */
	public void stopAll()
	{
		SoundPool current = pool;
		if (current == null)
			return;
		synchronized (streamIds) {
			for (int i = 0; i < MAX_STREAMS; i++) {
				if (streamIds[i] != 0)
					current.stop(streamIds[i]);
				streamIds[i] = 0;
			}
		}
	}

	public void playClickSound()
	{
		play(CLICK);
	}

	public void playFire()
	{
		play(FIRE);
	}

	public void playRecoil()
	{
		play(RECOIL);
	}

	public void playImpact()
	{
		play(IMPACT);
	}

	public void playExplosion()
	{
		play(EXPLOSION);
	}

	public void playLifeSound()
	{
		play(LIFE);
	}

	public void playPickup()
	{
		play(PICKUP);
	}

	public void playGiftSound()
	{
		play(GIFT);
	}

	public void playVictory()
	{
		play(VICTORY);
	}

	public void playFinalVictory()
	{
		play(FINAL_VICTORY);
	}

	public void playDefeat()
	{
		play(DEFEAT);
	}
}
