package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.zalbenor.tankbattle.gift.Gift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Saved progress (the saving in job 9): what the game records comes back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProgressManagerTest {
	/**
	 * A restart is a new process: the singleton and the scores it holds in memory are gone (the
	 * code has no call that forgets scores); only the saved preferences stay.
	 */
	static void newProcess() throws Exception {
		Field instance = ProgressManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static Map<String, Integer> stock() {
		Map<String, Integer> counts = new HashMap<>();
		for (Map.Entry<Gift, Vector<Gift>> e : ProgressManager.getInstance().getGiftStock().entrySet())
			counts.put(e.getKey().getId(), e.getValue().size());
		return counts;
	}

	ProgressManager progress;
	Activity list;

	@Before
	public void aPlayerOnTheLastLevel() throws Exception {
		newProcess();
		list = LevelListTest.open().get();
		progress = ProgressManager.getInstance();
		// every level won, as the game records them; the last one with three stars
		for (int level = 0; level <= 14; level++)
			progress.recordLevelScore(level, level == 14 ? 3 : 1);
		progress.setUnlockLevel(14);
		progress.setCurrentLevel(14);
		progress.setLastAlbumId(6);
		// gifts collected from cards, as SceneStatusView adds them: two lives and a laser
		Gift[] gifts = progress.getGifts();
		progress.addGift(gifts[0].clone());
		progress.addGift(gifts[0].clone());
		progress.addGift(gifts[2].clone());
		progress.save(list);
	}

	@Test
	public void progressSurvivesARestart() throws Exception {
		newProcess();
		Activity reopened = LevelListTest.open().get();
		ProgressManager restored = ProgressManager.getInstance();
		assertEquals(14, restored.getUnlockLevel());
		assertEquals(14, restored.getCurrentLevel());
		assertEquals(6, restored.getLastAlbumId());
		assertEquals(1, restored.getLevelScore(13));
		assertEquals(3, restored.getLevelScore(14));
		Map<String, Integer> expected = new HashMap<>();
		expected.put(progress.getGifts()[0].getId(), 2);
		expected.put(progress.getGifts()[2].getId(), 1);
		assertEquals(expected, stock());

		// the last level of the last series shows its three stars
		View last = ((GridView) reopened.findViewById(R.id.gridOfView)).getChildAt(1);
		int filled = R.drawable.star_filled_32x32;
		LevelListTest.assertCell(last, "Arsenal", false, filled, filled, filled);
	}

	@Test
	public void aReplayKeepsTheBestScoreAndUsedGiftsStayUsed() throws Exception {
		progress.recordLevelScore(14, 1);
		while (progress.takeGift(progress.getGifts()[0]) != null) { }
		progress.takeGift(progress.getGifts()[2]);
		progress.save(list);

		newProcess();
		LevelListTest.open();
		assertEquals(3, ProgressManager.getInstance().getLevelScore(14));
		assertTrue(stock().isEmpty());
	}
}
