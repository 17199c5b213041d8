package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Shell2;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.WoodBlock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * The 2D game screen as a player uses it: started by an Intent, driven with the two pads, a round
 * played out through the engine's own thread, and the result dialog's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class Main2DActivityTest {
	private static final int ATTACK_1 = 0;
	private static final int BOMB_1 = 7;
	private static final int CASTLE_1 = 9;
	private static final int LAST = 14;

	private ActivityController<Main2DActivity> controller;
	private Main2DActivity activity;
	private int gameEnds;

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/** Starts the screen on the level of that global index (the level list's current level), or
	 * with no bundle when index is negative. */
	private void start(int index) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, Main2DActivity.class);
		if (index >= 0) {
			AlbumLevelCreater.getInstance().loadAllSeries(context);
			ProgressManager progress = ProgressManager.getInstance();
			progress.load(context, AlbumLevelCreater.getInstance().getLastIndex() + 1);
			progress.setCurrentLevel(index);
			progress.setUnlockLevel(index);
			intent.putExtra("game_level_bundle", AlbumLevelCreater.getInstance().getBundle(index));
		}
		controller = Robolectric.buildActivity(Main2DActivity.class, intent).setup();
		activity = controller.get();
		// Counts the round ends the engine reports, passing each on to the screen's own listener.
		GameEventListener screen = new GameEventListener(activity);
		activity.engine.setListener(new BlockEngineInterface.Listener() {
			public void onStart() { screen.onStart(); }
			public void onItemCollected(Tank t) { screen.onItemCollected(t); }
			public void onGameEnd(boolean won) { gameEnds++; screen.onGameEnd(won); }
		});
	}

	private void touch(int padId, int action, int column, int row) {
		View pad = activity.findViewById(padId);
		float x = pad.getWidth() * (column + 0.5f) / 3, y = pad.getHeight() * (row + 0.5f) / 3;
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void press(int padId, int column, int row) {
		touch(padId, MotionEvent.ACTION_DOWN, column, row);
	}

	private void release(int padId) {
		touch(padId, MotionEvent.ACTION_UP, 1, 1);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the engine's thread and the pads post, until the condition holds. */
	private static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** The turret's bearing to the target minus its heading, in (-pi, pi]. */
	private static double aimError(Tank me, Tank target) {
		double wanted = Math.atan2(target.getZ() - me.getZ(), target.getX() - me.getX());
		return Math.IEEEremainder(wanted - (me.getAngle() + me.getTurretAngle()), 2 * Math.PI);
	}

	/** Turns hull and turret with the pads' side cells until the turret points at the target, then
	 * fires with the turn pad's centre. */
	private void aimAndFire(Tank target) throws InterruptedException {
		Tank me = activity.world.getCurrentTank();
		double first = aimError(me, target);
		int side = first < 0 ? 0 : 2;
		press(R.id.turn_pad, side, 1);
		press(R.id.move_pad, side, 1);
		waitUntil("the hull turns near the target", 10000, () -> aimError(me, target) * first <= 0
				|| Math.abs(aimError(me, target)) < Math.toRadians(10));
		release(R.id.move_pad);
		waitUntil("the turret points at the target", 10000, () -> aimError(me, target) * first <= 0
				|| Math.abs(aimError(me, target)) < Math.toRadians(0.5));
		release(R.id.turn_pad);
		press(R.id.turn_pad, 1, 1);
		release(R.id.turn_pad);
	}

	private boolean dialogShown() {
		return activity.findViewById(R.id.dialog_panel).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aRoundIsWonByThePlayersFireAndTheDialogLeadsToAReplayOrTheNextLevel() throws Exception {
		start(ATTACK_1);
		GameState first = activity.world;
		Tank enemy = first.getTanks().get(0);
		aimAndFire(enemy);
		waitUntil("the dialog shows", 10000, this::dialogShown);
		assertTrue(enemy.isDestroyed());
		assertEquals(1, gameEnds);
		assertEquals(activity.getString(R.string.msg_one_win).replace("[score]", "5"),
				((TextView) activity.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_cancel).getVisibility());
		assertEquals(1, ProgressManager.getInstance().getUnlockLevel());

		activity.findViewById(R.id.button_cancel).performClick();
		GameState replay = activity.world;
		assertNotSame(first, replay);
		assertEquals("First Shot", replay.getMessage());
		assertFalse(dialogShown());
		aimAndFire(replay.getTanks().get(0));
		waitUntil("the dialog shows again", 10000, this::dialogShown);
		assertEquals(2, gameEnds);

		activity.findViewById(R.id.button_ok).performClick();
		assertEquals("Supply Depot", activity.world.getMessage());
		assertEquals(1, ProgressManager.getInstance().getCurrentLevel());
	}

	@Test
	public void aLostRoundOffersOnlyOkWhichStartsAPlayableRoundOfTheSameLevel() throws Exception {
		start(BOMB_1);
		GameState lost = activity.world;
		// The player's tank, with five hits left, stands just west of the mine at (-25, -10),
		// facing it; the move pad's top cell drives it on.
		Tank me = lost.getCurrentTank();
		me.setAmmo(5);
		me.setHeading(0);
		me.setZ(-10);
		me.setX(-30);
		press(R.id.move_pad, 1, 0);
		waitUntil("the dialog shows", 10000, this::dialogShown);
		release(R.id.move_pad);
		assertTrue(me.isDestroyed());
		assertEquals(1, gameEnds);
		assertEquals(activity.getString(R.string.msg_one_fail).replace("[score]", "0"),
				((TextView) activity.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.button_cancel).getVisibility());

		activity.findViewById(R.id.button_ok).performClick();
		assertFalse(dialogShown());
		GameState again = activity.world;
		assertNotSame(lost, again);
		assertEquals("Mines", again.getMessage());
		Tank mine = again.getCurrentTank();
		float x = mine.getX(), z = mine.getZ();
		press(R.id.move_pad, 1, 0);
		waitUntil("the new tank drives", 5000, () -> Math.hypot(mine.getX() - x, mine.getZ() - z) > 1);
		release(R.id.move_pad);
		assertFalse(mine.isDestroyed());
	}

	@Test
	public void winningTheLastLevelShowsTheFinalMessage() throws Exception {
		start(LAST);
		// Its two enemies are destroyed at once, before its armories can send them out again.
		for (Tank enemy : activity.world.getTanks()) enemy.destroy();
		waitUntil("the dialog shows", 5000, this::dialogShown);
		assertEquals(1, gameEnds);
		assertEquals(activity.getString(R.string.msg_final_win),
				((TextView) activity.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.button_cancel).getVisibility());
	}

	@Test
	public void theLookButtonSwitchesTheViewAndTheMenuButtonLeaves() throws Exception {
		start(ATTACK_1);
		View look = activity.findViewById(R.id.look_button);
		look.performClick();
		assertEquals(Player.LookToType.LOOK_DIRECTION, activity.world.getPlayer().getLookTo());
		assertEquals(R.drawable.lookat_on, shadowOf(look.getBackground()).getCreatedFromResId());
		look.performClick();
		assertEquals(Player.LookToType.LOOK_TARGET, activity.world.getPlayer().getLookTo());
		assertEquals(R.drawable.lookat_off, shadowOf(look.getBackground()).getCreatedFromResId());

		ArrayList<View> menu = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(menu, activity.getString(R.string.main_menu),
				View.FIND_VIEWS_WITH_TEXT);
		menu.get(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachPadCellReachesItsEngineAction() throws Exception {
		// Without a level bundle the screen plays the built-in level.
		start(-1);
		assertEquals("Tank", activity.world.getMessage());
		Tank me = activity.world.getCurrentTank();

		double heading = me.getAngle();
		press(R.id.move_pad, 0, 1);
		waitUntil("the hull turns left", 5000, () -> me.getAngle() < heading);
		release(R.id.move_pad);
		double heading2 = me.getAngle();
		press(R.id.move_pad, 2, 1);
		waitUntil("the hull turns right", 5000, () -> me.getAngle() > heading2);
		release(R.id.move_pad);
		press(R.id.move_pad, 1, 0);
		waitUntil("the tank drives forward", 5000, () -> me.isMoving() && me.isForward());
		release(R.id.move_pad);
		assertFalse("the tank stops when the pad is let go", me.isMoving());
		press(R.id.move_pad, 1, 2);
		waitUntil("the tank backs", 5000, () -> me.isMoving() && !me.isForward());
		release(R.id.move_pad);
		assertFires(R.id.move_pad);

		double turret = me.getTurretAngle();
		press(R.id.turn_pad, 0, 1);
		waitUntil("the turret turns left", 5000, () -> me.getTurretAngle() < turret);
		release(R.id.turn_pad);
		double turret2 = me.getTurretAngle();
		press(R.id.turn_pad, 2, 1);
		waitUntil("the turret turns right", 5000, () -> me.getTurretAngle() > turret2);
		release(R.id.turn_pad);
		double elevation = me.getElevation();
		press(R.id.turn_pad, 1, 0);
		release(R.id.turn_pad);
		assertTrue(me.getElevation() > elevation);
		// Lowered twice, to below where it started.
		press(R.id.turn_pad, 1, 2);
		press(R.id.turn_pad, 1, 2);
		release(R.id.turn_pad);
		assertTrue(me.getElevation() < elevation);
		assertFires(R.id.turn_pad);
	}

	/** The pad's centre cell puts a new shell of the player's in the world. It is looked for
	 * before the engine's next tick, which may already remove a shell that hits at once. */
	private void assertFires(int padId) {
		synchronized (activity.engine) {
			Set<Shell2> before = new HashSet<>(activity.world.getBullets());
			press(padId, 1, 1);
			assertTrue(new Vector<>(activity.world.getBullets()).stream()
					.anyMatch(s -> !s.isTracer() && !before.contains(s)));
		}
		release(padId);
	}

	/** Pauses the screen, and with it the engine, once a tick already under way has ended. */
	private void pause() throws InterruptedException {
		controller.pause();
		Thread.sleep(100);
	}

	/** The colour drawn at the world point (x, z) of the scene, 0 where only the ground is. */
	private int colourAt(RecordingCanvas scene, float x, float z) {
		BlockEngineInterface.HitResult p = activity.sceneView.toScreen(x, 0, z);
		return scene.colourAt(p.screenX, p.screenY);
	}

	@Test
	public void theSceneIsDrawnFromAbove() throws Exception {
		// Castle 1 has walls, wooden blocks and an enemy; a river, a bomb and an armory are
		// added, a shell is fired, and the screen is paused to hold the world still.
		start(CASTLE_1);
		GameState world = activity.world;
		world.addRiver(new SpinningBox(-10, 0, 25, 20, 5, 0.01f, 0, 5));
		Bomb bomb = new Bomb();
		bomb.setX(-10);
		bomb.setZ(-25);
		world.addBomb(bomb);
		world.addArmory(new Armory(45, 0, -25, 5, 0));
		Tank me = world.getCurrentTank();
		me.setHeading(0);
		me.aimAt(Math.PI / 2);
		press(R.id.turn_pad, 1, 1);
		release(R.id.turn_pad);
		pause();
		Shell2 shell = world.getBullets().lastElement();

		RecordingCanvas screen = RecordingCanvas.of(activity.sceneView);
		// The ground is the screen's background, which the black walls stand out on.
		int ground = 0;
		assertNotEquals(Color.BLACK, ((ColorDrawable) ((View) activity.sceneView.getParent()).getBackground()).getColor());
		assertEquals(ground, colourAt(screen, -40, -20));
		assertEquals(Color.BLACK, colourAt(screen, -57.5f, 0));
		assertEquals(Color.rgb(153, 102, 0), colourAt(screen, 10, 0));
		assertEquals(Color.BLUE, colourAt(screen, -10, 25));
		// A bomb is a dot of 1 dp over the ground.
		assertNotEquals(ground, colourAt(screen, -10, -25));
		assertEquals(Color.rgb(0, 102, 153), colourAt(screen, 45, -25));
		assertEquals(Color.RED, colourAt(screen, 22, 0));
		assertEquals(Color.RED, colourAt(screen, shell.getX(), shell.getZ()));
		assertEquals(Color.GREEN, colourAt(screen, me.getX(), me.getZ()));
		// The barrel points where the turret does, out past the side of the hull.
		assertEquals(Color.GREEN, colourAt(screen, me.getX(), me.getZ() + 3.5f));
		assertEquals(ground, colourAt(screen, me.getX(), me.getZ() - 3.5f));

		// Destroyed wood blocks and armories, which the engine keeps in its lists, are not drawn.
		for (WoodBlock wood : world.getWoodBlocks()) wood.destroy();
		for (Armory armory : world.getArmories()) armory.destroy();
		screen = RecordingCanvas.of(activity.sceneView);
		assertEquals(ground, colourAt(screen, 10, 0));
		assertEquals(ground, colourAt(screen, 45, -25));
	}

	@Test
	public void theStatusViewDrawsABarOverAHitTankInSightOnly() throws Exception {
		start(ATTACK_1);
		Tank enemy = activity.world.getTanks().get(0);
		enemy.setMaxAmmo(2);
		aimAndFire(enemy);
		waitUntil("the shell hits", 10000, () -> enemy.getAmmo() == 1);
		pause();
		BlockEngineInterface.HitResult p = activity.sceneView.toScreen(enemy.getX(), 0, enemy.getZ());
		// The bar's filled half lies 5 to 10 dp above the tank, left of it.
		int x = (int) p.screenX - 12, y = (int) p.screenY - 7;
		int bar = RecordingCanvas.of(activity.statusView).colourAt(x, y);
		assertEquals(Color.GREEN & 0xFFFFFF, bar & 0xFFFFFF);

		// A wall across the line of sight hides the bar.
		activity.world.addWall(new Box(-5, 0, 0, 20, 1, 5, 90, 5));
		assertEquals(0, RecordingCanvas.of(activity.statusView).colourAt(x, y));
	}
}
