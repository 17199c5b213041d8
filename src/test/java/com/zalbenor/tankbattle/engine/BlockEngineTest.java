package com.zalbenor.tankbattle.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenor.tankbattle.ai.LinearMover;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils.Point2;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.Shell;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.Turret;
import com.zalbenor.tankbattle.item.WoodBlock;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine's rules that a round rests on, stepped tick by tick (0.05 s, as the move loop does)
 * without its worker thread. The tanks here have no AI: they are added after the state is given
 * to the engine, so nothing random acts.
 */
public class BlockEngineTest {
	private final BlockEngine engine = new BlockEngine();
	private final List<Boolean> ends = new ArrayList<>();

	public BlockEngineTest() {
		engine.setListener(new BlockEngineInterface.Listener() {
			public void onStart() {}
			public void onItemCollected(Tank received) {}
			public void onGameEnd(boolean won) { ends.add(won); }
		});
	}

	/** A round with the player's tank at the origin facing +x, and a still enemy far off. */
	private GameState round() {
		GameState state = new GameState();
		Tank me = new Tank(false);
		me.setHeading(0);
		state.setCurrentTank(me);
		state.setPlayer(new Player(0, 3.8f, 7, 2, 7, 2));
		engine.setGameState(state);
		Tank enemy = new Tank(true);
		enemy.setZ(50);
		state.addTank(enemy);
		return state;
	}

	private void run(int ticks) {
		for (int i = 0; i < ticks; i++) engine.step(0.05f);
	}

	@Test
	public void wallsAndRiversStopATank() {
		GameState walled = round();
		walled.addWall(new Box(10, 0, 0, 40, 5, 5, 90, 5));
		GameState river = round();
		river.addRiver(new SpinningBox(10, 0, 0, 40, 5, 0.01f, 90, 5));
		for (GameState state : Arrays.asList(walled, river)) {
			engine.setGameState(state);
			Tank me = state.getCurrentTank();
			me.driveForward();
			// Ten seconds at 2 units a second would take it 20 units on; the obstacle's near side
			// is at 7.5 and the hull reaches 3.3 ahead of the tank's centre.
			run(200);
			assertTrue(me.getX() > 3);
			assertTrue(me.getX() < 7.5f - 3.3f);
		}
	}

	@Test
	public void aFarTankWithItsBarrelRaisedAndTurnedDoesNotStopATank() {
		GameState state = round();
		Tank enemy = state.getTanks().get(0);
		// Raised to 30 degrees and turned 30 degrees, its barrel tip lies over its own hull.
		for (int i = 0; i < 150; i++) enemy.raiseBarrel();
		for (int i = 0; i < 60; i++) enemy.rotateTurretRight();
		Tank me = state.getCurrentTank();
		me.driveForward();
		run(20);
		assertTrue(me.getX() > 1);
	}

	@Test
	public void aPointStraightBelowADiamondsTopCornerLiesInsideIt() {
		Point2[] diamond = {new Point2(0, 2), new Point2(2, 0), new Point2(0, -2), new Point2(-2, 0)};
		assertTrue(GeometryUtils.containsPoint(new Point2(0, 0), diamond));
	}

	@Test
	public void aMoveToAPointStraightAlongXStopsThereWithoutPassingIt() {
		Tank me = new Tank(false);
		LinearMover mover = new LinearMover();
		mover.setTarget(me);
		mover.setTargetX(1);
		mover.setSpeed(0.2f);
		while (mover.advance(0.05f, me)) assertTrue(me.getX() <= 1);
		assertEquals(1, me.getX(), 0f);
	}

	@Test
	public void enemyTanksDriveByTheirAi() {
		// TargetingAi where the level has no HOME flag, EnemyAi where it has one.
		for (Shell home : Arrays.asList(null, new Shell(-40, 0, 0, 0))) {
			GameState state = new GameState();
			state.setCurrentTank(new Tank(false));
			state.setPlayer(new Player(0, 3.8f, 7, 2, 7, 2));
			state.setNextShell(home);
			Tank enemy = new Tank(true);
			enemy.setX(30);
			state.addTank(enemy);
			engine.setGameState(state);
			run(40);
			assertTrue(Math.hypot(enemy.getX() - 30, enemy.getZ()) > 1);
		}
	}

	@Test
	public void anEnemyDoesNotSeeThroughALowWideWoodBlock() {
		// EnemyAi, as the level has a HOME flag (here out of the enemy's sight range).
		GameState state = new GameState();
		state.setCurrentTank(new Tank(false));
		state.setPlayer(new Player(0, 3.8f, 7, 2, 7, 2));
		state.setNextShell(new Shell(-40, 0, 0, 0));
		// 20 by 20 on the ground and 2 high, across the line from the enemy to the player's tank.
		WoodBlock wood = new WoodBlock(18, 0, 3, 2, 20, 5);
		state.addWoodBlock(wood);
		Tank enemy = new Tank(true);
		enemy.setX(35);
		state.addTank(enemy);
		engine.setGameState(state);
		run(60);
		assertEquals(5, wood.getHp());
	}

	/** The player's tank fires along +x and the world runs two seconds. */
	private void shoot(GameState state) {
		engine.fireTank(state.getCurrentTank());
		run(40);
	}

	@Test
	public void aShellDestroysAWoodBlockATurretAnArmoryAndABomb() {
		GameState state = round();
		WoodBlock wood = new WoodBlock(15, 0, 0, 5, 5, 1);
		state.addWoodBlock(wood);
		shoot(state);
		assertTrue(wood.isDestroyed());

		state = round();
		Turret turret = new Turret(15, 0, 0, 1, 0);
		state.addTurret(turret);
		shoot(state);
		assertTrue(turret.isDestroyed());

		state = round();
		Armory armory = new Armory(15, 0, 0, 1, 0);
		state.addArmory(armory);
		shoot(state);
		assertTrue(armory.isDestroyed());

		state = round();
		Bomb bomb = new Bomb();
		bomb.setX(15);
		state.addBomb(bomb);
		shoot(state);
		assertTrue(bomb.isDestroyed());
		assertFalse(state.getBombs().contains(bomb));
	}

	@Test
	public void aTargetFlagWinsAndAHomeFlagLoses() {
		// The player's shell knocks the TARGET flag over; the round is won with the enemy alive.
		GameState attack = round();
		attack.setCurrentShell(new Shell(15, 0, 0, 0));
		engine.fireTank(attack.getCurrentTank());
		run(100);
		assertEquals(Arrays.asList(true), ends);

		// An enemy's shell knocks the HOME flag over: the round is lost with the player alive.
		GameState defend = round();
		defend.setNextShell(new Shell(15, 0, 0, 0));
		Tank enemy = defend.getTanks().get(0);
		enemy.setZ(0);
		enemy.setX(-10);
		enemy.setHeading(0);
		defend.getCurrentTank().setZ(20);
		engine.fireTank(enemy);
		run(100);
		assertEquals(Arrays.asList(true, false), ends);
	}

	@Test
	public void aRoundEndsOnceAndTheNextRoundEndsAgain() {
		GameState first = round();
		Tank enemy = first.getTanks().get(0);
		enemy.setZ(0);
		enemy.setX(15);
		enemy.setMaxAmmo(1);
		shoot(first);
		assertTrue(enemy.isDestroyed());
		// Ticks after the end, and a second shot, report nothing more.
		shoot(first);
		assertEquals(Arrays.asList(true), ends);

		// The next round is lost: a bomb under the player's tank, which has five hits left.
		GameState second = round();
		Bomb bomb = new Bomb();
		second.addBomb(bomb);
		second.getCurrentTank().setAmmo(5);
		run(40);
		assertTrue(second.getCurrentTank().isDestroyed());
		assertEquals(Arrays.asList(true, false), ends);
	}

	@Test
	public void aLaserTurretsBeamThatDestroysThePlayersTankScoresNothing() {
		GameState state = round();
		// The turret fires its first beam after five seconds, back along -x at the player's tank.
		state.addTurret(new Turret(15, 0, 0, 1, Math.PI));
		run(140);
		assertTrue(state.getCurrentTank().isDestroyed());
		assertEquals(0, state.getScore());
	}

	@Test
	public void aFollowUpLongerThanATickEndsOnceItsDurationHasPassed() {
		round();
		engine.action = BlockEngineInterface.ActionType.ACTION_FOLLOWUP;
		engine.workState.startTime = engine.workState.lastTime = System.currentTimeMillis();
		engine.workState.duration = 0.2f;
		// Each tick naps to 50 ms; the test runs the ticks that the worker would be sent.
		EngineWorker worker = new EngineWorker() {
			public void send(int what, WorkItem item, boolean flush) {}
			public void shutdown() {}
		};
		for (int i = 0; i < 20 && engine.action != BlockEngineInterface.ActionType.ACTION_NONE; i++)
			engine.tickFollowUp(engine.workState, worker);
		assertEquals(BlockEngineInterface.ActionType.ACTION_NONE, engine.action);
	}

	@Test
	public void theWorkerTicksARoundUntilPausedAndGoesOnAfterResume() throws InterruptedException {
		Tank me = round().getCurrentTank();
		me.driveForward();
		engine.start();
		try {
			Thread.sleep(300);
			engine.pause();
			// A tick already taken from the queue may still finish.
			Thread.sleep(100);
			float held = me.getX();
			assertTrue(held > 0);
			Thread.sleep(300);
			assertEquals(held, me.getX(), 0f);
			engine.resume();
			Thread.sleep(300);
			assertTrue(me.getX() > held);
		} finally {
			engine.destroy();
		}
	}
}
