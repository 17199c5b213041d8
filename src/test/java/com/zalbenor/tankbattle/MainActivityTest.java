package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.tankbattle.adapter.AlbumAdapter;
import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.Turret;
import com.zalbenor.tankbattle.item.WoodBlock;
import com.zalbenor.tankbattle.view.SceneStatusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The 3D game screen (MainActivity) as a player reaches it from the level list: rounds played
 * through the pads, the result dialog and the progress it saves, the look switch and the status
 * overlay. The engine runs on its own thread; the main looper is idled while waiting on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityTest {
	/** castle_1, after the levels of attack (3), protect, river and bomb (2 each). */
	private static final int CASTLE_1 = 9;

	private Context context;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The singletons outlive a test: load the series (once) and the progress from the empty
		// preferences, as the level list does.
		AlbumLevelCreater.getInstance().loadAllSeries(context);
		ProgressManager.getInstance().load(context, AlbumLevelCreater.getInstance().getLastIndex() + 1);
	}

	@After
	public void tearDown() {
		idle();
		if (controller != null) controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most the given time. */
	private static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	private MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return controller.get();
	}

	private static boolean dialogShown(MainActivity activity) {
		return activity.findViewById(R.id.dialog_panel).getVisibility() == View.VISIBLE;
	}

	private static void touch(View pad, int action, float fx, float fy) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, pad.getWidth() * fx, pad.getHeight() * fy, 0);
		pad.dispatchTouchEvent(event);
		event.recycle();
	}

	private static double turn(double angle) {
		return Math.atan2(Math.sin(angle), Math.cos(angle));
	}

	/** The turret's error, in radians, from pointing at the entity. */
	private static double aimError(Tank tank, Entity target) {
		double want = Math.atan2(target.getZ() - tank.getZ(), target.getX() - tank.getX());
		return turn(want - tank.getAngle() - tank.getTurretAngle());
	}

	/**
	 * Holds the pad's left or right cell, toward the entity, until the turret points at it within
	 * the given error.
	 */
	private static void holdToward(View pad, Tank tank, Entity target, double within) throws InterruptedException {
		double off = aimError(tank, target);
		if (Math.abs(off) <= within) return;
		float cell = off < 0 ? 1 / 6f : 5 / 6f;
		touch(pad, MotionEvent.ACTION_DOWN, cell, 0.5f);
		idleUntil(() -> aimError(tank, target) * Math.signum(off) < within, 10000);
		touch(pad, MotionEvent.ACTION_UP, cell, 0.5f);
		idle();
	}

	/**
	 * Turns the hull with the move pad, then the turret with the turn pad, toward the entity, and
	 * taps the turn pad's centre to fire.
	 */
	private static void aimAndFire(MainActivity activity, Entity target) throws InterruptedException {
		Tank tank = activity.world.getCurrentTank();
		holdToward(activity.findViewById(R.id.move_pad), tank, target, 0.05);
		View turnPad = activity.findViewById(R.id.turn_pad);
		holdToward(turnPad, tank, target, 0.01);
		touch(turnPad, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		touch(turnPad, MotionEvent.ACTION_UP, 0.5f, 0.5f);
	}

	/** Shoots at the TARGET flag, or else the nearest enemy, until the round's dialog shows. */
	private static void playToWin(MainActivity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!dialogShown(activity) && System.currentTimeMillis() < end) {
			GameState world = activity.world;
			Tank me = world.getCurrentTank();
			Entity target = world.getCurrentShell();
			if (target == null) {
				float best = Float.MAX_VALUE;
				for (Tank t : world.getTanks()) {
					float d = (t.getX() - me.getX()) * (t.getX() - me.getX()) + (t.getZ() - me.getZ()) * (t.getZ() - me.getZ());
					if (!t.isDestroyed() && d < best) {
						best = d;
						target = t;
					}
				}
			}
			// With every enemy destroyed, the round's end is only awaited.
			if (target != null) aimAndFire(activity, target);
			idleUntil(() -> dialogShown(activity), 600);
		}
		assertTrue("the round ends in the dialog", dialogShown(activity));
	}

	private MainActivity startLevel(int level) {
		// As a tap on the level's cell in the list does.
		ProgressManager.getInstance().setCurrentLevel(level);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("game_level_bundle", AlbumLevelCreater.getInstance().getBundle(level));
		return start(intent);
	}

	private static int drawableId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static int shownIcon(MainActivity activity) {
		return drawableId(((ImageView) activity.findViewById(R.id.dialog_icon)).getDrawable());
	}

	private static String shownMessage(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.dialog_message)).getText().toString();
	}

	private int savedInt(String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
	}

	@Test
	public void levelOneWonFromTheListShowsStarsAndSavesCancelReplaysOkPlaysTheNext() throws Exception {
		ActivityController<LevelListActivity> list = Robolectric.buildActivity(LevelListActivity.class).setup();
		GridView grid = list.get().findViewById(R.id.gridOfView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		list.pause().stop();

		MainActivity activity = start(intent);
		assertEquals("levels/attack_1.txt", activity.levelBundle.getFileName());
		// Each OK and Cancel below asks the ad stand-in for its interstitial.
		activity.random = new Random() {
			@Override
			public double nextDouble() {
				return 0.9;
			}
		};
		playToWin(activity);

		// One enemy destroyed: score 5, 3 * (5 / 5) / 1 = 3 stars, the cup.
		assertEquals(context.getString(R.string.msg_one_win).replace("[score]", "5"), shownMessage(activity));
		for (int id : new int[] {R.id.dialog_star1, R.id.dialog_star2, R.id.dialog_star3}) {
			assertEquals(R.drawable.star_on, drawableId(((ImageView) activity.findViewById(id)).getDrawable()));
		}
		assertEquals(R.drawable.ic_cup, shownIcon(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_cancel).getVisibility());
		assertEquals(3, savedInt("level_0"));
		assertEquals(1, savedInt("unlock_level_id_"));

		// Cancel replays the level.
		GameState won = activity.world;
		activity.findViewById(R.id.button_cancel).performClick();
		assertFalse(dialogShown(activity));
		assertEquals("levels/attack_1.txt", activity.levelBundle.getFileName());
		assertTrue(activity.world != won && activity.engine.getGameState() == activity.world);
		playToWin(activity);

		// OK plays level 2.
		won = activity.world;
		activity.findViewById(R.id.button_ok).performClick();
		assertFalse(dialogShown(activity));
		assertEquals("levels/attack_2.txt", activity.levelBundle.getFileName());
		assertTrue(activity.world != won && activity.engine.getGameState() == activity.world);
		assertEquals(1, savedInt("last_level_id_"));

		// Back in the list: level 1 shows its three stars, level 2 is open.
		controller.pause().stop().destroy();
		controller = null;
		list.restart().resume();
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.star_filled_32x32, drawableId(((ImageView) row.findViewById(R.id.star2)).getDrawable()));
		assertFalse(((AlbumAdapter.LevelItem) grid.getAdapter().getItem(1)).isLocked());
	}

	@Test
	public void defeatShowsTheFailedIconAndItsButtonStartsAPlayableRound() throws Exception {
		MainActivity activity = startLevel(0);
		activity.world.getCurrentTank().destroy();
		assertTrue(idleUntil(() -> dialogShown(activity), 5000));

		assertEquals(context.getString(R.string.msg_one_fail).replace("[score]", "0"), shownMessage(activity));
		assertEquals(R.drawable.ic_failed, shownIcon(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.button_cancel).getVisibility());
		assertEquals(-1, savedInt("level_0"));
		assertEquals(0, ProgressManager.getInstance().getUnlockLevel());

		activity.findViewById(R.id.button_ok).performClick();
		assertFalse(dialogShown(activity));
		assertEquals("levels/attack_1.txt", activity.levelBundle.getFileName());
		Tank tank = activity.world.getCurrentTank();
		assertFalse(tank.isDestroyed());
		// The move pad's top cell drives the tank while it is held, and letting go stops it.
		View movePad = activity.findViewById(R.id.move_pad);
		touch(movePad, MotionEvent.ACTION_DOWN, 0.5f, 1 / 6f);
		assertTrue(idleUntil(tank::isMoving, 5000));
		touch(movePad, MotionEvent.ACTION_UP, 0.5f, 1 / 6f);
		idle();
		assertFalse(tank.isMoving());
		playToWin(activity);
		assertEquals(R.drawable.ic_cup, shownIcon(activity));
	}

	@Test
	public void winningTheLastLevelShowsTheFinalWin() throws Exception {
		int last = AlbumLevelCreater.getInstance().getLastIndex();
		ProgressManager.getInstance().setUnlockLevel(last);
		MainActivity activity = startLevel(last);
		// Every armory and enemy tank destroyed.
		for (Armory armory : activity.world.getArmories()) armory.destroy();
		for (Tank tank : activity.world.getTanks()) tank.destroy();
		assertTrue(idleUntil(() -> dialogShown(activity), 5000));

		assertEquals(context.getString(R.string.msg_final_win), shownMessage(activity));
		assertEquals(R.drawable.ic_cup, shownIcon(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.button_cancel).getVisibility());
		assertEquals(activity.calculateStars(), savedInt("level_" + last));
	}

	@Test
	public void lookButtonSwitchesTheCameraAndItsIcon() throws Exception {
		MainActivity activity = startLevel(0);
		controller.pause();
		activity.renderer.onSurfaceChanged(null, 800, 480);
		Tank tank = activity.world.getCurrentTank();
		View look = activity.findViewById(R.id.look_button);
		assertEquals(R.drawable.lookat_on, drawableId(look.getBackground()));

		look.performClick();
		assertEquals(Player.LookToType.LOOK_DIRECTION, activity.world.getPlayer().getLookTo());
		assertEquals(R.drawable.lookat_off, drawableId(look.getBackground()));
		// The camera looks level along the turret.
		activity.renderer.updateFrame();
		Player player = activity.world.getPlayer();
		double yaw = tank.getAngle() + tank.getTurretAngle();
		BlockEngineInterface.HitResult ahead = activity.renderer.toScreenPoint(player.getRenderX() + 20 * (float) Math.cos(yaw),
				player.getRenderY(), player.getRenderZ() + 20 * (float) Math.sin(yaw));
		assertEquals(400, ahead.screenX, 1);
		assertEquals(240, ahead.screenY, 1);

		look.performClick();
		assertEquals(Player.LookToType.LOOK_TARGET, activity.world.getPlayer().getLookTo());
		assertEquals(R.drawable.lookat_on, drawableId(look.getBackground()));
	}

	@Test
	public void statusOverlayShowsClockScoreAmmoAndBarsOverWhatIsInSight() throws Exception {
		// The castle: the enemy stands behind the wooden gate.
		MainActivity activity = startLevel(CASTLE_1);
		controller.pause();
		GameState world = activity.world;
		View status = activity.findViewById(R.id.statusView);
		activity.renderer.onSurfaceChanged(null, status.getWidth(), status.getHeight());
		// The player's tank faces the castle (+x), the camera behind it.
		world.getCurrentTank().setHeading(0);
		activity.engine.resetScene();
		Tank enemy = world.getTanks().get(0);
		enemy.setPosition(22, 0, 0);
		enemy.setMaxAmmo(3);
		enemy.spendOneAmmo();
		// A damaged turret and armory in the open.
		Turret turret = new Turret(0, 0, 8, 3, 0);
		turret.takeHit();
		world.addTurret(turret);
		Armory armory = new Armory(0, 0, -8, 5, 0);
		armory.useAmmo();
		world.addArmory(armory);
		world.getCurrentTank().spendOneAmmo();
		world.addScore(5);
		activity.renderer.updateFrame();

		RecordingCanvas canvas = new RecordingCanvas(status.getWidth(), status.getHeight());
		status.draw(canvas);
		assertTrue(canvas.texts.toString(), canvas.texts.contains(context.getString(R.string.score) + ":  5"));
		assertTrue(canvas.texts.toString(), canvas.texts.get(0).matches("\\d\\d:\\d\\d"));
		// The player's ammo, 9 of 10: the first fill is the ammo bar's.
		RectF ammo = canvas.fills.get(0);
		assertEquals(0.9f * (status.getWidth() - dp(activity, 290)), ammo.width(), 1);
		assertTrue(canvas.barOver(activity.renderer.toScreenPoint(turret.getX(), turret.getY() + turret.getSize(), turret.getZ())));
		assertTrue(canvas.barOver(activity.renderer.toScreenPoint(armory.getX(), armory.getY() + armory.getHeight(), armory.getZ())));
		// None over the enemy that the gate covers, though it projects into the view.
		BlockEngineInterface.HitResult overEnemy = activity.renderer.toScreenPoint(enemy.getX(), enemy.getY() + enemy.getBarrelLength(), enemy.getZ());
		assertTrue(overEnemy.depth < 1 && overEnemy.screenX > 0 && overEnemy.screenX < status.getWidth());
		assertFalse(canvas.barOver(overEnemy));
	}

	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().densityDpi / 160);
	}

	@Test
	public void wallsHideWhatIsBehindThemAndBrokenWoodNothing() throws Exception {
		MainActivity activity = startLevel(CASTLE_1);
		controller.pause();
		SceneStatusView.OnScreenMapper sight = activity.statusView.getOnScreenPosition();
		// From behind the player's tank at (-30, 0): the open field, the castle's inside behind
		// the gate, and behind the castle's back wall at x 35.
		assertTrue(sight.isOnScreen(0, 1, 0));
		assertFalse(sight.isOnScreen(22, 1, 0));
		for (WoodBlock wood : activity.world.getWoodBlocks()) wood.destroy();
		assertTrue(sight.isOnScreen(22, 1, 0));
		assertFalse(sight.isOnScreen(45, 1, 0));
	}
}
