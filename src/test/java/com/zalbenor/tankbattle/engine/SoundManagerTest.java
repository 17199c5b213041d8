/*
 * Tests the process-wide SoundManager singleton under Robolectric, with the SoundPool shadow below
 * installed through @Config. setUp resets the singleton by reflection (stop all streams, clear its
 * pool field, unmute) and empties the shadow's static start and stop lists; tearDown resets again,
 * so each test starts as a fresh process would. A test must call init before pool(), because
 * pool() reads the field that init fills.
 */
package com.zalbenor.tankbattle.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.zalbenor.tankbattle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * SoundManager plays the game's sounds from res/raw through SoundPool: each play method its own
 * sound, nothing while muted or before init, and stopAll stops the streams it started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundManagerTest.StreamSoundPool.class)
public class SoundManagerTest {
	/** Gives each playback its own stream id, as a device does, and records stopped streams. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Static, so the lists are shared by every pool instance and outlive a test; setUp clears
		 * them.
		 */
		static final List<Integer> started = new ArrayList<>();
		static final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
			// The super call keeps ShadowSoundPool's own playback record, which
			// getResourcePlaybacks and wasResourcePlayed read.
			super._play(soundId, left, right, priority, loop, rate, playerIId);
			// Ids count up from 100, so the first playback gets stream 100 and the second gets
			// 101; each id is distinct and nonzero.
			started.add(100 + started.size());
			return started.get(started.size() - 1);
		}

		@Implementation
		protected void stop(int streamId) {
			// Only records the id; nothing is passed to the superclass.
			stopped.add(streamId);
		}
	}

	/**
	 * SoundManager is a process singleton that Robolectric keeps from test to test. Each test
	 * starts it as a new process has it: nothing playing, no pool, not muted.
	 */
	public static void resetToNewProcess() throws Exception {
		SoundManager.getInstance().stopAll();
		Field pool = SoundManager.class.getDeclaredField("pool");
		pool.setAccessible(true);
		// With the pool nulled, the singleton looks uninitialised: the next init builds a new
		// pool, and play calls made before it have no pool to use.
		pool.set(SoundManager.getInstance(), null);
		SoundManager.getInstance().setMuted(false);
	}

	/** The shadow of the pool that init made, to read what was played. */
	public static ShadowSoundPool pool() throws Exception {
		Field pool = SoundManager.class.getDeclaredField("pool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(SoundManager.getInstance()));
	}

	/**
	 * The order must match the plays array in eachPlayMethodPlaysItsOwnSound, because index i
	 * pairs the i-th play method with RAW[i].
	 */
	private static final int[] RAW = {
		R.raw.click, R.raw.fire, R.raw.recoil, R.raw.impact, R.raw.explosion, R.raw.life,
		R.raw.pickup, R.raw.gift, R.raw.victory, R.raw.final_victory, R.raw.defeat
	};

	private final SoundManager sound = SoundManager.getInstance();

	private void playAll() {
		sound.playClickSound();
		sound.playFire();
		sound.playRecoil();
		sound.playImpact();
		sound.playExplosion();
		sound.playLifeSound();
		sound.playPickup();
		sound.playGiftSound();
		sound.playVictory();
		sound.playFinalVictory();
		sound.playDefeat();
	}

	private int playbacks(ShadowSoundPool shadow, int raw) {
		return shadow.getResourcePlaybacks(raw).size();
	}

	@Before
	public void setUp() throws Exception {
		resetToNewProcess();
		StreamSoundPool.started.clear();
		StreamSoundPool.stopped.clear();
	}

	@After
	public void tearDown() throws Exception {
		resetToNewProcess();
	}

	@Test
	public void eachPlayMethodPlaysItsOwnSound() throws Exception {
		sound.init(RuntimeEnvironment.getApplication());
		ShadowSoundPool shadow = pool();
		Runnable[] plays = {
			sound::playClickSound, sound::playFire, sound::playRecoil, sound::playImpact,
			sound::playExplosion, sound::playLifeSound, sound::playPickup, sound::playGiftSound,
			sound::playVictory, sound::playFinalVictory, sound::playDefeat
		};
		for (int i = 0; i < plays.length; i++) {
			// Clearing first makes each pass count only the playbacks of the one method it runs.
			shadow.clearPlayed();
			plays[i].run();
			// Only its own sound may play, exactly once. For example, at i = 1 playFire must give
			// fire 1 and click 0.
			for (int raw : RAW)
				assertEquals("play method " + i + ", sound " + raw, raw == RAW[i] ? 1 : 0, playbacks(shadow, raw));
		}
	}

	@Test
	public void nothingPlaysBeforeInitOrWhileMuted() throws Exception {
		// The pool does not exist yet, so these calls have nothing to reach; they must not throw.
		playAll();
		sound.init(RuntimeEnvironment.getApplication());
		ShadowSoundPool shadow = pool();
		sound.setMuted(true);
		playAll();
		for (int raw : RAW)
			assertEquals(0, playbacks(shadow, raw));

		sound.setMuted(false);
		sound.playFire();
		assertTrue(shadow.wasResourcePlayed(R.raw.fire));
	}

	@Test
	public void stopAllStopsTheStreamsStillPlaying() throws Exception {
		// Called before init with no streams, to show it does not fail.
		sound.stopAll();
		sound.init(RuntimeEnvironment.getApplication());
		sound.playFire();
		sound.playExplosion();
		sound.stopAll();
		// Fire got stream 100 and explosion 101; stopAll must stop both, in the order they
		// started.
		assertEquals(StreamSoundPool.started, StreamSoundPool.stopped);

		StreamSoundPool.stopped.clear();
		// A second stopAll stops nothing, so the streams were forgotten once stopped.
		sound.stopAll();
		assertTrue(StreamSoundPool.stopped.isEmpty());
	}
}
