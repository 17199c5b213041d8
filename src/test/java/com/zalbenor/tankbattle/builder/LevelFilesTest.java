/*
 * Loads all level series through the AlbumLevelCreater singleton, expects seven with at least two
 * levels each, and builds every level with LevelBuilder. For each level it checks that the title
 * is set, the profile, caption and tip assets exist, and the round has a player tank and either an
 * enemy or a current shell.
 */
package com.zalbenor.tankbattle.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbenor.tankbattle.item.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The level files of the seven series, as the level list and the game screens load them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelFilesTest {
	@Test
	public void everyLevelOfEverySeriesBuildsAPlayableRound() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AlbumLevelCreater albums = AlbumLevelCreater.getInstance();
		albums.loadAllSeries(context);
		assertEquals(7, albums.getSeries().size());
		for (AlbumLevelCreater.Series series : albums.getSeries()) {
			assertTrue(series.getName(), series.getCount() >= 2);
			for (AlbumLevelCreater.LevelBundle level : series.getBundles()) {
				String file = level.getFileName();
				assertNotNull(file, level.getTitle());
				// Opening and closing at once only proves the asset exists; a missing file makes
				// open throw.
				context.getAssets().open(level.getProfile()).close();
				GameState round = new LevelBuilder().createLevel(context, level);
				assertNotNull(file + " OWNER", round.getCurrentTank());
				// A level passes with no enemy tank as long as it sets a current shell.
				assertTrue(file + " ENEMY or TARGET", !round.getTanks().isEmpty() || round.getCurrentShell() != null);
				context.getAssets().open(round.getCaption()).close();
				context.getAssets().open(round.getTip()).close();
			}
		}
	}
}
