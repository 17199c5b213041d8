package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.gift.Gift;
import com.zalbenor.tankbattle.item.Missile;
import com.zalbenor.tankbattle.item.Shell2;
import com.zalbenor.tankbattle.item.Tank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Cards and gifts on the 3D screen (job 13), on the first level of the Attack series: the player's
 * tank at x -20, one enemy 30 units east of it with one hit left. Each frame of the screen draws
 * the status view once; a card flies for 50 frames, a gift for 20 and acts on the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GiftTest {
	private static final int GIFT_FLIGHT = 21;
	private Context context;
	private MainActivity activity;
	private Tank myTank, enemy;
	private RecordingCanvas frame;
	private float dp;

	@Before
	public void startRound() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// As the level list does; the stock in memory starts empty, as in a new process.
		AlbumLevelCreater.getInstance().loadAllSeries(context);
		ProgressManager.getInstance().getGiftStock().clear();
		ProgressManager.getInstance().load(context, AlbumLevelCreater.getInstance().getLastIndex() + 1);
		Intent intent = new Intent(context, MainActivity.class)
				.putExtra("game_level_bundle", AlbumLevelCreater.getInstance().getBundle(0));
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The host's GL thread would report the surface size.
		activity.renderer.onSurfaceChanged(null, activity.glView.getWidth(), activity.glView.getHeight());
		myTank = activity.world.getCurrentTank();
		enemy = activity.world.getTanks().get(0);
		dp = context.getResources().getDisplayMetrics().density;
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame = RecordingCanvas.of(activity.statusView);
		}
	}

	private void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void tapCentre() {
		tap(activity.statusView, activity.statusView.getWidth() / 2f, activity.statusView.getHeight() / 2f);
	}

	/** The first slot of the gift panel, 100dp from the left, 40dp to 70dp from the top. */
	private void tapFirstSlot() {
		tap(activity.statusView, 115 * dp, 55 * dp);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int stock(Gift gift) {
		Vector<Gift> same = ProgressManager.getInstance().getGiftStock().get(gift);
		return same == null ? 0 : same.size();
	}

	private int totalStock() {
		int total = 0;
		for (Gift gift : ProgressManager.getInstance().getGifts()) total += stock(gift);
		return total;
	}

	/** A new process: the stock is read back from the preferences. */
	private void restart() {
		ProgressManager.getInstance().getGiftStock().clear();
		ProgressManager.getInstance().load(context, AlbumLevelCreater.getInstance().getLastIndex() + 1);
	}

	@Test
	public void aDestroyedEnemyLeavesACardThatTurnsIntoAGiftInStock() throws Exception {
		activity.random = new Random() {
			@Override
			public double nextDouble() {
				return 0.49;
			}
		};
		// Aim at the enemy and fire with the centre of the turn pad.
		myTank.setHeading(0);
		View turnPad = activity.findViewById(R.id.turn_pad);
		tap(turnPad, turnPad.getWidth() / 2f, turnPad.getHeight() / 2f);
		waitFor(enemy::isDestroyed);
		assertTrue(enemy.isDestroyed());

		// The card flies to the centre and stays there.
		frames(50);
		assertNotNull(frame.at(activity.statusView.getWidth() / 2f, activity.statusView.getHeight() / 2f));
		tapCentre();
		frames(GIFT_FLIGHT);
		assertNull(frame.at(activity.statusView.getWidth() / 2f, activity.statusView.getHeight() / 2f));
		assertEquals(1, totalStock());
		// The panel shows it in its slot.
		frames(1);
		Gift gift = ProgressManager.getInstance().getGiftStock().keySet().iterator().next();
		assertSame(gift.getBitmap(), frame.at(106 * dp, 64 * dp).bitmap);

		// The card was used up: another tap on the centre gives nothing.
		tapCentre();
		frames(GIFT_FLIGHT);
		assertEquals(1, totalStock());
		// The gift is kept across a restart.
		restart();
		assertEquals(1, totalStock());
	}

	@Test
	public void noCardOutsideTheChance() {
		activity.random = new Random() {
			@Override
			public double nextDouble() {
				return 0.5;
			}
		};
		new MainGameListener(activity).onItemCollected(enemy);
		assertNull(activity.statusView.getCardInfo());
	}

	@Test
	public void lifeGivesFiveAmmoUpToTheMaximum() {
		Gift life = ProgressManager.getInstance().getGifts()[0];
		ProgressManager.getInstance().addGift(life);
		ProgressManager.getInstance().addGift(life);
		// No engine tick in between: enemy shells cannot change the ammo meanwhile.
		synchronized (activity.engine) {
			myTank.setAmmo(myTank.getMaxAmmo() - 7);
			tapFirstSlot();
			assertEquals(1, stock(life));
			frames(GIFT_FLIGHT);
			assertEquals(myTank.getMaxAmmo() - 2, myTank.getAmmo());
			tapFirstSlot();
			frames(GIFT_FLIGHT);
			assertEquals(myTank.getMaxAmmo(), myTank.getAmmo());
			assertEquals(0, stock(life));
		}
	}

	@Test
	public void multLaunchesAMissileThatFindsTheEnemy() throws Exception {
		ProgressManager.getInstance().addGift(ProgressManager.getInstance().getGifts()[1]);
		// The barrel points 90 degrees away from the enemy.
		myTank.setHeading(Math.PI / 2);
		tapFirstSlot();
		frames(GIFT_FLIGHT);
		boolean launched = false;
		for (Shell2 shell : new Vector<Shell2>(activity.world.getBullets())) launched |= shell instanceof Missile;
		assertTrue(launched);
		waitFor(enemy::isDestroyed);
		assertTrue(enemy.isDestroyed());
	}

	@Test
	public void laserFiresFromThePlayersTank() throws Exception {
		ProgressManager.getInstance().addGift(ProgressManager.getInstance().getGifts()[2]);
		myTank.setHeading(0);
		tapFirstSlot();
		frames(GIFT_FLIGHT);
		assertEquals(1, activity.world.getAttachments().size());
		// The beam goes where the turret points: the turret follows the enemy as it drives about.
		waitFor(() -> {
			myTank.aimAt(Math.atan2(enemy.getZ() - myTank.getZ(), enemy.getX() - myTank.getX()));
			return enemy.isDestroyed();
		});
		assertTrue(enemy.isDestroyed());
	}

	@Test
	public void theStockSurvivesARestart() {
		Gift life = ProgressManager.getInstance().getGifts()[0];
		ProgressManager.getInstance().addGift(life);
		ProgressManager.getInstance().addGift(life);
		// Picking a level saves the progress.
		ProgressManager.getInstance().save(context);
		restart();
		assertEquals(2, stock(life));
		assertEquals(2, totalStock());
		// A gift used in a round stays used, down to none.
		tapFirstSlot();
		restart();
		assertEquals(1, stock(life));
		tapFirstSlot();
		restart();
		assertEquals(0, stock(life));
	}
}
