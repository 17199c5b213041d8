/*
 * Runs a tank-battle world on an EngineWorker. Public commands set the action field and send the
 * one shared WorkState to the worker under a WorkType ordinal. Each tick method steps and renders,
 * waits out the rest of a roughly 50 ms frame, and re-sends its own message until step reports
 * that nothing moves or the action changes. Within step, move tasks run before updateWorld.
 * updateWorld gathers every hit from the unmoved positions, then moves tanks, shells, attachments,
 * turrets and effects, and only then applies damage, debris, fuses, sounds and score. After each
 * step the round may end as won or lost through the listener.
 */
package com.zalbenor.tankbattle.engine;

import com.zalbenor.tankbattle.ai.EnemyAi;
import com.zalbenor.tankbattle.ai.LinearMover;
import com.zalbenor.tankbattle.ai.MoveTask;
import com.zalbenor.tankbattle.ai.TargetingAi;
import com.zalbenor.tankbattle.engine.collision.CollisionChecker;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils.Point2;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Attachment;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Fuse;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.PolygonDebris;
import com.zalbenor.tankbattle.item.Shell;
import com.zalbenor.tankbattle.item.Shell2;
import com.zalbenor.tankbattle.item.ShellFragment;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.TankDebris;
import com.zalbenor.tankbattle.item.Turret;
import com.zalbenor.tankbattle.item.WoodBlock;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * The physics engine for the game. The worker steps the simulation in ticks of about
 * 50 ms while an action is running, and any hits that occur are handled by this module.
 */
public class BlockEngine implements BlockEngineInterface
{
	// Target point of a turn-to action
	private float turnTargetX;
	private float turnTargetZ;

	/**
	 * Message kinds sent to the worker by ordinal, so reordering these constants changes the
	 * number passed by every send call in this class.
	 */
	public static enum WorkType
	{
		kMsgRender,
		kMsgStop,
		kMsgEnter,
		kMsgShowMessage,
		kMsgFollowUp,
		kMsgTurnTo,
		kMsgMoveTo,
		kMsgAimTo,
		kMsgMove
	}

	/**
	 * Pairs a runnable job with the WorkType it belongs to; WorkState can hold one.
	 */
	public static interface Task
	{
		public WorkType getType();

		public void run();
	}

	/**
	 * State for a running tick loop. The single instance, workState, goes with every message, so
	 * each command that starts a loop resets its times first.
	 */
	public static class WorkState extends EngineWorker.WorkItem
	{
		/**
		 * Wall-clock ms at which the current action began; the show-message and follow-up loops
		 * measure total elapsed time against it.
		 */
		public long startTime = 0;

		/**
		 * Wall-clock ms of the previous tick. The enter, turn-to, aim-to and move-to loops derive
		 * deltaT from it, so it must be set to now just before their first message.
		 */
		public long lastTime = 0;

		/**
		 * Seconds the show-message and follow-up loops keep running, compared with the time since
		 * startTime.
		 */
		public float duration = 0.0f;

		public Task task = null;

		public Object payload = null;

		public WorkState()
		{
		}
	}

	/**
	 * Set by setGameState; almost every method dereferences it, so it must be set before start or
	 * any command.
	 */
	private GameState gameState = null;

	/**
	 * Null until startWorker and again after stopWorker; startMoving, moveTo and startLevel send
	 * through it, so they need it non-null.
	 */
	private EngineWorker worker = null;

	protected WorkState workState = new WorkState();

	/**
	 * Optional; receives round start, kills that score, and round end.
	 */
	private Listener listener = null;

	/**
	 * Optional; onEngineTick is the only call made on it.
	 */
	private EngineListener renderer = null;

	/**
	 * Clock start in ms, reset by resetClock and read through getStartTime; kept apart from
	 * workState.startTime.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Tasks run by step before each world update; a task whose update returns false is removed.
	 */
	private Vector<MoveTask> moveTasks = new Vector<MoveTask>();

	/**
	 * Current action. Commands check it before starting a loop, and each tick loop either re-sends
	 * while it matches its own action or sets it back to ACTION_NONE.
	 */
	ActionType action = BlockEngineInterface.ActionType.ACTION_NONE;

	private Random random = new Random(System.currentTimeMillis());

	/**
	 * One tick of the enter loop: steps by the real time since the last tick, then renders. While
	 * the action is still ACTION_ENTER and something moved, it sleeps out the rest of the 50 ms
	 * frame and re-sends kMsgEnter. Example: a step and render taking 12 ms leave a 38 ms nap,
	 * while 60 ms leaves none. If the action changed meanwhile, the loop stops without touching
	 * it.
	 */
	protected synchronized void tickEnter(WorkState aState, EngineWorker aWorker)
	{
		long myStart   = System.currentTimeMillis();
		// Seconds since the previous tick, e.g. 1050 ms minus 1000 ms gives 0.05.
		float deltaT   = (myStart - aState.lastTime) / 1000.0f;
		aState.lastTime = myStart;
		boolean changed = step(deltaT);
		render();
		if (action == ActionType.ACTION_ENTER)
		{
			if (changed)
			{
				long nap = 50 - (System.currentTimeMillis() - myStart);
				if (nap > 0)
				{
					try { Thread.sleep(nap); }
					catch (InterruptedException ex) {}
				}
				// The renderer is notified again after the nap, in addition to the render call
				// above.
				if (renderer != null) renderer.onEngineTick();
				aWorker.send(WorkType.kMsgEnter.ordinal(), aState, false);
			}
			else
			{
				// Once nothing moves, the enter action ends by itself and the renderer gets one
				// final tick notice.
				action = ActionType.ACTION_NONE;
				if (renderer != null) renderer.onEngineTick();
			}
		}
	}

	/**
	 * Renders in 50 ms frames without stepping the world until duration seconds have passed since
	 * startTime, then sets ACTION_NONE. Here deltaT is total elapsed time, not the time per tick,
	 * and the message is re-sent without checking the action.
	 */
	protected synchronized void tickShowMessage(WorkState aState, EngineWorker aWorker)
	{
		long myStart   = System.currentTimeMillis();
		float deltaT   = (myStart - aState.startTime) / 1000.0f;
		aState.lastTime = myStart;
		if (deltaT < aState.duration)
		{
			render();
			long nap = 50 - (System.currentTimeMillis() - myStart);
			if (nap > 0)
			{
				try { Thread.sleep(nap); }
				catch (InterruptedException ex) {}
			}
			aWorker.send(WorkType.kMsgShowMessage.ordinal(), aState, false);
		}
		else action = ActionType.ACTION_NONE;
	}

	/**
	 * Works like the show-message loop but only while the action is ACTION_FOLLOWUP. When duration
	 * runs out it clears the action, renders and calls finishTurn. If the action changed
	 * meanwhile, the loop ends with no message and no finishTurn.
	 */
	final synchronized void tickFollowUp(WorkState aState, EngineWorker aWorker)
	{
		long myStart   = System.currentTimeMillis();
		float deltaT   = (myStart - aState.startTime) / 1000.0f;
		aState.lastTime = myStart;
		
		if (action == ActionType.ACTION_FOLLOWUP) 
		{
			if (deltaT < aState.duration)
			{
				render();
				long nap = 50 - (System.currentTimeMillis() - myStart);
				if (nap > 0)
				{
					try { Thread.sleep(nap); }
					catch (InterruptedException ex) {}
				}
				aWorker.send(WorkType.kMsgFollowUp.ordinal(), aState, false);
			}
			else
			{
				action = ActionType.ACTION_NONE;
				refresh();
				finishTurn();
			}
		}
	}

	/**
	 * Renders only; the world is not stepped and nothing is re-sent.
	 */
	protected synchronized void tickIdle(WorkState aState, EngineWorker aWorker)
	{
		render();
	}

	/**
	 * Steps by measured time and keeps the player's view behind the tank until step reports
	 * nothing moving, then hands over to moveTo with turnTargetX and turnTargetZ. moveTo acts only
	 * in ACTION_TURNING, so the drive phase follows only a turn started in that state. Unlike the
	 * move loops, this one re-sends without checking the action.
	 */
	protected synchronized void tickTurnTo(WorkState aState, EngineWorker aWorker)
	{
		long myStart   = System.currentTimeMillis();
		float deltaT   = (myStart - aState.lastTime) / 1000.0f;
		aState.lastTime = myStart;
		boolean changed = step(deltaT);
		updatePlayer();
		render();
		if (changed)
		{
			long nap = 50 - (System.currentTimeMillis() - myStart);
			if (nap > 0)
			{
				try { Thread.sleep(nap); }
				catch (InterruptedException ex) {}
			}
			aWorker.send(WorkType.kMsgTurnTo.ordinal(), aState, false);
		}
		else moveTo(turnTargetX, turnTargetZ);

	}

	/**
	 * Same frame loop as turn-to. When nothing moves it resets the action only if it is still
	 * ACTION_AIMING, so a newer action is left alone.
	 */
	protected synchronized void tickAimTo(WorkState aState, EngineWorker aWorker)
	{
		long myStart   = System.currentTimeMillis();
		float deltaT   = (myStart - aState.lastTime) / 1000.0f;
		aState.lastTime = myStart;
		boolean changed = step(deltaT);
		updatePlayer();
		render();
		if (changed)
		{
			long nap = 50 - (System.currentTimeMillis() - myStart);
			if (nap > 0)
			{
				try { Thread.sleep(nap); }
				catch (InterruptedException ex) {}
			}
			aWorker.send(WorkType.kMsgAimTo.ordinal(), aState, false);
		}
		else if (action == ActionType.ACTION_AIMING) action = ActionType.ACTION_NONE;
	}

	/**
	 * Steps by a fixed 0.05 s instead of measured time, so a slow frame slows the game rather than
	 * taking a bigger step. It re-sends only while the action is ACTION_MOVING; if something moved
	 * under another action, the loop just stops.
	 */
	protected synchronized void tickMove(WorkState aState, EngineWorker aWorker)
	{
		long myStart   = System.currentTimeMillis();
		aState.lastTime = myStart;
		boolean changed = step(0.05f);
		updatePlayer();
		render();
		if (changed)
		{
			if (action == ActionType.ACTION_MOVING)
			{
				long nap = 50 - (System.currentTimeMillis() - myStart);
				if (nap > 0)
				{
					try { Thread.sleep(nap); }
					catch (InterruptedException ex) {}
				}
				aWorker.send(WorkType.kMsgMove.ordinal(), aState, false);
			}
		}
		else if (action == ActionType.ACTION_MOVING) action = ActionType.ACTION_NONE;
	}

	/**
	 * Measured-time loop for ACTION_MOVINGTO, which ends once step returns false. Any move task
	 * still listed, such as the LinearMover added by moveTo, keeps step returning true unless the
	 * round has ended.
	 */
	protected synchronized void tickMoveTo(WorkState aState, EngineWorker aWorker)
	{
		long myStart   = System.currentTimeMillis();
		float deltaT   = (myStart - aState.lastTime) / 1000.0f;
		aState.lastTime = myStart;
		boolean changed = step(deltaT);
		updatePlayer();
		render();
		if (changed)
		{
			if (action == ActionType.ACTION_MOVINGTO)
			{
				long nap = 50 - (System.currentTimeMillis() - myStart);
				if (nap > 0)
				{
					try { Thread.sleep(nap); }
					catch (InterruptedException ex) {}
				}
				aWorker.send(WorkType.kMsgMoveTo.ordinal(), aState, false);
			}
		}
		else if (action == ActionType.ACTION_MOVINGTO) action = ActionType.ACTION_NONE;
	}

	/**
	 * Empty constructor.
	 */
	public BlockEngine()
	{
	}

    /**
     * Associate the game state instance with the engine instance.
     * @param aGameState
     */
    public void setGameState(GameState aGameState)
    {
    	// Clears the previous tasks, then gives each tank in getTanks one AI task. Without a next
    	// shell, each is a TargetingAi built around the current tank. With one, each is an EnemyAi
    	// that targets both the current tank and that shell.
    	gameState = aGameState;
    	clearMoveTasks();
    	Tank myTank = aGameState.getCurrentTank();
    	if (aGameState.getNextShell() == null)
		{
			for (Tank t: aGameState.getTanks())
			{
					// 0.017453292f is one degree in radians
					TargetingAi ai = new TargetingAi(myTank, 15.0f, 50.0f, 5.0f, 5.0f, 
		    			0.017453292f, this);
					moveTasks.add(new MoveTask(ai, t));					
			}
		}
		else
		{
    		for (Tank t: aGameState.getTanks())
			{
				EnemyAi ai = new EnemyAi(15.0f, 50.0f, 5.0f, 5.0f, 
		    			0.017453292f, this);
				ai.addTarget(myTank);
				ai.addTarget(aGameState.getNextShell());
				moveTasks.add(new MoveTask(ai, t));
			}
		}
    }

    /**
     * Query the game state instance.
     */
    public GameState getGameState()
    {
    	return gameState;
    }


	/**
	 * Start moving the player's tank.
	 */
	public synchronized void startMoving()
	{
		// Starts the move loop only from ACTION_NONE or ACTION_ENTER; otherwise no loop is started
		// here. Starting from ACTION_ENTER replaces the enter loop: its pending tick still steps
		// once, sees the changed action and stops re-sending.
		if (action == ActionType.ACTION_NONE || action == ActionType.ACTION_ENTER)
		{
			workState.startTime = System.currentTimeMillis();
			workState.lastTime = workState.startTime;
			action = ActionType.ACTION_MOVING;
			worker.send(WorkType.kMsgMove.ordinal(), workState, false);
		}
	}

	/**
	 * Move the player's tank to a point once a turn has finished.
	 */
	public synchronized void moveTo(float aX, float aZ)
	{
		// Acts only during ACTION_TURNING, and tickTurnTo calls it once the turn stops. It
		// switches to ACTION_MOVINGTO and appends a LinearMover at speed 0.2 that drives the
		// current tank to (aX, aZ). The mover sits alongside any AI tasks, and step updates all of
		// them each tick.
		if (action == ActionType.ACTION_TURNING)
		{
			workState.startTime = System.currentTimeMillis();
			workState.lastTime = workState.startTime;
			action = ActionType.ACTION_MOVINGTO;
			LinearMover mover = new LinearMover();
			mover.setTarget(gameState.getCurrentTank());
			mover.setTargetX(aX);
			mover.setTargetZ(aZ);
			mover.setSpeed(0.2f);
			moveTasks.add(new MoveTask(mover, gameState.getCurrentTank()));
			worker.send(WorkType.kMsgMoveTo.ordinal(), workState, false);
		}
	}

	/**
	 * Stop moving the player's tank.
	 */
	public void stopTank()
	{
		gameState.getCurrentTank().stop();
	}

	/**
	 * Rotate the turret to the left.
	 */
	public void rotateTurretLeft()
	{
		Tank myTank = gameState.getCurrentTank();
		// The one-degree change is tested against walls before the turret turns. A blocked step
		// leaves the turret unchanged.
		double testAngle = myTank.getTurretAngle() - 0.017453292942564074;
		if (!isBlockedAt(myTank, myTank.getX(), myTank.getZ(), myTank.getAngle(), testAngle))
		{
			// With no action running, no loop will draw, so the change is rendered at once; during
			// an action the running loop draws it on its next tick.
			if (action == ActionType.ACTION_NONE)
			{
				gameState.getCurrentTank().rotateTurretLeft();
				render();
			}
			else 
			{
				gameState.getCurrentTank().rotateTurretLeft();				
			}
		}		
	}

	/**
	 * Rotate the turret to the right.
	 */
	public void rotateTurretRight()
	{
		Tank myTank = gameState.getCurrentTank();
		// Mirror of rotateTurretLeft: the turret angle plus one degree is tested against walls
		// first.
		double testAngle = myTank.getTurretAngle() + 0.017453292942564074;
		if (!isBlockedAt(myTank, myTank.getX(), myTank.getZ(), myTank.getAngle(), testAngle))
		{
			if (action == ActionType.ACTION_NONE)
			{
				gameState.getCurrentTank().rotateTurretRight();
				render();
			}
			else 
			{
				gameState.getCurrentTank().rotateTurretRight();				
			}
		}
	}

	/**
	 * Elevate the barrel angle of the player's tank.
	 */
	public void raiseBarrel()
	{
		// No wall test is made here, unlike the turret and hull turns; rendering follows the same
		// rule as rotateTurretLeft.
		if (action == ActionType.ACTION_NONE)
		{
			gameState.getCurrentTank().raiseBarrel();
			render();
		}
		else
		{
			gameState.getCurrentTank().raiseBarrel();
		}
		
	}

	/**
	 * Lower the barrel angle of the player's tank.
	 */
	public void lowerBarrel()
	{
		if (action == ActionType.ACTION_NONE)
		{
			gameState.getCurrentTank().lowerBarrel();
			render();
		}
		else
		{
			gameState.getCurrentTank().lowerBarrel();
		}
	}

	/**
	 * Turns the hull one degree left if the new hull angle, with the current turret angle, stays
	 * clear of walls. With no action running, updatePlayer moves the view behind the tank and
	 * render draws it at once. During an action only the tank turns: the turn, aim and move loops
	 * call updatePlayer on each tick, while the enter loop does not.
	 */
	public void turnLeft()
	{
		Tank myTank = gameState.getCurrentTank();
		double targetAngle = myTank.getAngle() - 0.017453292942564074;
		if (!isBlockedAt(myTank, myTank.getX(), myTank.getZ(), targetAngle, myTank.getTurretAngle()))
		{
			if (action == ActionType.ACTION_NONE)
			{
				myTank.turnLeft();
				updatePlayer();
				render();
			}
			else
			{
				myTank.turnLeft();
			}
		}	
	}

	/**
	 * Same as turnLeft, with the hull angle one degree larger.
	 */
	public void turnRight()
	{
		Tank myTank = gameState.getCurrentTank();
		double targetAngle = myTank.getAngle() + 0.017453292942564074;
		if (!isBlockedAt(myTank, myTank.getX(), myTank.getZ(), targetAngle, myTank.getTurretAngle()))
		{
			if (action == ActionType.ACTION_NONE)
			{
				myTank.turnRight();
				updatePlayer();
				render();
			}
			else
			{
				myTank.turnRight();
			}
		}
	}

	/**
	 * Sets the tank driving forward, then starts the move loop if the current action allows it.
	 */
	public void moveForward()
	{
		gameState.getCurrentTank().driveForward();
		startMoving();
	}

	public void moveBackward()
	{
		gameState.getCurrentTank().driveBackward();
		startMoving();
	}

	/**
	 * Drive all enemy tanks backward.
	 */
	public synchronized void moveTanksBackward()
	{
		// Drives every tank in getTanks backward, then starts the move loop under the same rule as
		// startMoving.
		for (Tank t: gameState.getTanks())
		{
			t.driveBackward();
		}
		startMoving();
	}

	/**
	 * Fire the player's tank.
	 */
	public void fire()
	{
		// The shell is queued before the move loop starts, so the loop's first step already moves
		// it.
		Tank myTank = gameState.getCurrentTank();
		fireTank(myTank);
		startMoving();
	}

	/**
	 * Fire a bullet from the specified tank.
	 * @param aTank The tank firing the bullet.
	 */
	public void fireTank(Tank aTank)
	{
		// Plays the fire and recoil sounds and queues the returned shell in the bullet list. It
		// starts no loop, so the shell moves only when some loop steps the world.
		Shell2 myShell = aTank.fire();
		SoundManager.getInstance().playFire();
		SoundManager.getInstance().playRecoil();
		gameState.addBullet(myShell);
	}

	public synchronized void refresh()
	{
		render();
	}

	/**
	 * Returns whether the player is defeated.
	 */
	public boolean isDefeated()
	{
		// Defeat means the current tank is destroyed or, when a next shell exists, that shell is
		// destroyed.
		if (gameState.getCurrentTank().isDestroyed()) return true;
		if (gameState.getNextShell() != null) return gameState.getNextShell().isDestroyed();
		return false;
	}

	/**
	 * Returns whether the level has been completed.
	 */
	public boolean isLevelComplete()
	{
		// When a current shell exists, its state alone decides, and the tanks are not checked.
		// Otherwise the level is complete once every tank in a copy of getTanks is destroyed,
		// which also holds for an empty list.
		if (gameState.getCurrentShell() != null) return gameState.getCurrentShell().isDestroyed();
		for (Tank t: new Vector<Tank>(gameState.getTanks()))
		{
			if (!t.isDestroyed()) return false;
		}
		return true;
	}

	/**
	 * Set the listener for this engine instance.
	 * @param aListener
	 */
	public void setListener(Listener aListener)
	{
		this.listener = aListener;
	}

	/**
	 * Set the rendering instance for this engine instance.
	 * @param aRenderer
	 */
	public void setRenderer(EngineListener aRenderer)
	{
		this.renderer = aRenderer;
	}

	/**
	 * The game has completed one tick. Call the renderer if one is present.
	 */
	protected void render()
	{
		if (renderer != null) renderer.onEngineTick();
	}

	/**
	 * Start the worker for this engine.
	 */
	public void startWorker()
	{
		// Builds a WorkerThread only when none exists, so repeated calls keep the same worker.
		if (worker == null) worker = new WorkerThread(this);
	}

	/**
	 * Request that the worker for this engine stop.
	 */
	public void requestStop()
	{
		// Sends kMsgStop with the last argument true but keeps the worker reference, unlike
		// stopWorker.
		if (worker != null) worker.send(WorkType.kMsgStop.ordinal(), workState, true);
	}

	/**
	 * Stop the worker for this engine and release it.
	 */
	public void stopWorker()
	{
		if (worker != null)
		{
			// The stop message goes out before shutdown. Clearing the reference lets startWorker
			// and resume build a new worker.
			worker.send(WorkType.kMsgStop.ordinal(), workState, true);
			worker.shutdown();
			worker = null;
		}
	}

	/**
	 * Polls the worker; this currently has no effect.
	 */
	public void pollWorker()
	{
 	}

	/**
	 * Start the worker and the first round on the game state already set.
	 */
	public void start()
	{
		// The worker must exist before startLevel sends kMsgEnter, and resetScene places the view
		// and resets the clock before the round begins.
		startWorker();
		resetScene();
		startLevel();
	}

	/**
	 * Start a round: the enter loop steps the world until the round ends.
	 */
	public synchronized void startLevel()
	{
		// The listener hears onStart before the enter loop begins. lastTime is set to now so that
		// the first step's deltaT is near zero.
		if (listener != null) listener.onStart();
		workState.startTime = System.currentTimeMillis();
		workState.lastTime = workState.startTime;
		action = ActionType.ACTION_ENTER;
		worker.send(WorkType.kMsgEnter.ordinal(), workState, false);
	}

	/**
	 * Put the player's view behind the current tank and restart the clock, before a round starts.
	 */
	public synchronized void resetScene()
	{
		updatePlayer();
		resetClock();
	}

	/**
	 * Stop the worker, and with it the running tick loop, until resume.
	 */
	public synchronized void pause()
	{
		// stopWorker leaves the action field unchanged, and resume relies on it to pick the loop
		// to restart.
		stopWorker();
	}

	/**
	 * After a pause, start a fresh worker and go on with the loop of the running action. The
	 * time spent paused is not stepped.
	 */
	public synchronized void resume()
	{
		// Does nothing while a worker exists, so it acts only after pause or stopWorker. A moving
		// action restarts the fixed-step move loop. Every other action, including turning, aiming
		// and moving-to, is turned into ACTION_ENTER and restarts the enter loop; setting lastTime
		// to now keeps the paused interval out of the first deltaT.
		if (worker != null) return;
		startWorker();
		if (action == ActionType.ACTION_NONE) return;
		workState.lastTime = System.currentTimeMillis();
		WorkType loop = (action == ActionType.ACTION_MOVING) ? WorkType.kMsgMove : WorkType.kMsgEnter;
		if (action != ActionType.ACTION_MOVING) action = ActionType.ACTION_ENTER;
		worker.send(loop.ordinal(), workState, false);
	}

	/**
	 * Release the worker for good.
	 */
	public void destroy()
	{
		stopWorker();
	}

	/**
	 * Signal that the player's move is completed.
	 */
	public synchronized void finishTurn()
	{
		// Notifies the renderer directly rather than through render. tickFollowUp calls this right
		// after refresh, so a follow-up ends with two renderer notices.
		gameState.getPlayer();
		if (renderer != null) renderer.onEngineTick();
	}

	/**
	 * Reset the clock and render the current state.
	 */
	public synchronized void resetClock()
	{
		startTime = System.currentTimeMillis();
		render();
	}

	/**
	 * The time at which the clock was last reset.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Iterates a copy so that destroyed attachments can be collected and removed after the loop;
	 * each live one is advanced by deltaT and then clamped. An attachment destroyed during its
	 * update stays listed until the next call, so it still counts toward the true result.
	 */
	protected synchronized boolean updateAttachments(float deltaT)
	{
		Vector<Attachment> dead = new Vector<Attachment>();
		Vector<Attachment> bullets = new Vector<Attachment>();
		bullets.addAll(gameState.getAttachments());

		for (Attachment b: bullets)
		{
			if (b.isDestroyed())
			{
				dead.add(b);
				continue;
			}
			b.update(deltaT);
			// Each live attachment is shortened so that it does not pass through wood blocks or
			// walls.
			clampAttachment(b);
		}
		gameState.removeAttachments(dead);
		return (gameState.getAttachments().size() > 0);
	}

	/**
	 * Each live turret may return a new attachment from fire. The new attachment joins the list
	 * now but first moves on the next step, because updateWorld has already run updateAttachments.
	 * The method always returns true, and updateWorld ignores the result.
	 */
	protected boolean updateTurrets(float deltaT)
	{
		for (Turret t: gameState.getTurrets())
		{
			if (t.isDestroyed()) continue;
			Attachment a = t.fire(gameState,  deltaT);
			if (a != null) gameState.addAttachment(a);
		}
		return true;
	}

	/**
	 * Moves everything in the world by one period and applies all hits.
	 * @return Whether there is still something moving in the world.
	 */
	protected boolean updateWorld(float deltaT)
	{

		// The current tank starts each step not turnable. The hit passes below mark any tank that
		// would run into something as turnable, and stepTank moves only tanks that are not
		// turnable, so a blocked tank stays put for this period. Only the current tank is reset
		// here; other tanks keep whatever flag earlier steps left.
		gameState.getCurrentTank().setTurnable(false);

		for (GeometryUtils.Node boxHit: collectTankSpinningBoxHits(deltaT))
		{
			Tank t = (Tank)boxHit.prev;
			t.setTurnable(true);
		}

		for (GeometryUtils.Node boxHit: collectTankBoxHits(deltaT))
		{
			Tank t = (Tank)boxHit.prev;
			t.setTurnable(true);
		}

		for (GeometryUtils.Node woodHit: collectTankWoodHits(deltaT))
		{
			Tank t = (Tank)woodHit.prev;
			t.setTurnable(true);
		}

		for (GeometryUtils.Node armoryHit: collectTankArmoryHits(deltaT))
		{
			Tank t = (Tank)armoryHit.prev;
			t.setTurnable(true);
		}

		for (GeometryUtils.Node turretHit: collectTankTurretHits(deltaT))
		{
			Tank t = (Tank)turretHit.prev;
			t.setTurnable(true);
		}

		for (GeometryUtils.Node shellHit: collectTankShellHits(deltaT))
		{
			Tank t = (Tank)shellHit.prev;
			t.setTurnable(true);
		}
		// Every hit list is built before anything moves, so each test compares starting positions
		// with the positions predicted for deltaT.
		Vector<GeometryUtils.Node> tankShell2Hits = collectTankShell2Hits(deltaT);
		Vector<GeometryUtils.Node> shellShellHits = collectShellShellHits(deltaT);
		Vector<GeometryUtils.Node> shellBombHits = collectShellBombHits(deltaT);
		Vector<GeometryUtils.Node> shellTurretHits = collectShellTurretHits(deltaT);
		Vector<GeometryUtils.Node> attachmentHits = collectAttachmentHits(deltaT);
		Vector<GeometryUtils.Node> tankTankHits = collectTankTankHits(deltaT);
		Vector<GeometryUtils.Node> shellBoxHits = collectShellBoxHits(deltaT);
		Vector<GeometryUtils.Node> shellWoodHits = collectShellWoodHits(deltaT);
		Vector<GeometryUtils.Node> shellArmoryHits = collectShellArmoryHits(deltaT);
		Vector<GeometryUtils.Node> bombHits = collectBombHits(deltaT);

		// Both tanks in a tank-to-tank hit are blocked for this period.
		for (GeometryUtils.Node tankTankHit: tankTankHits)
		{
			Tank t1 = (Tank)tankTankHit.prev;
			t1.setTurnable(true);
			Tank t2 = (Tank)tankTankHit.next;
			t2.setTurnable(true);
		}

		// Bombs block any tank but the current one. The current tank drives on and takes the
		// bomb's damage after the move.
		for (GeometryUtils.Node bombHit: bombHits)
		{
			if (bombHit.next == gameState.getCurrentTank()) continue;
			Tank t = (Tank)bombHit.next;
			t.setTurnable(true);
		}

		// Movement runs after the hit lists are built. Shells, attachments and effects that were
		// hit still move this period, while blocked tanks do not; damage from the lists is applied
		// afterwards.
		boolean tanksMoved = updateTanks(deltaT);
		boolean shellsMoved = updateShells(deltaT);
		boolean attachmentsMoved = updateAttachments(deltaT);
		updateTurrets(deltaT);
		boolean effectsExist = updateEffects(deltaT);

		// A bomb reaching the current tank is destroyed, removed and turned into debris, and the
		// tank is charged spendAmmo(5). Once hasAmmo reports nothing left, the tank is destroyed
		// and explodes, with no score. Bomb hits on other tanks only blocked them above.
		for (GeometryUtils.Node bombHit: bombHits)
		{
			if (bombHit.next == gameState.getCurrentTank())
			{
				bombHit.prev.destroy();
				onBombExploded((Bomb)bombHit.prev);
				Tank myTank = (Tank)bombHit.next;
				if (!myTank.isDestroyed())
				{
					myTank.spendAmmo(5);
					if (!myTank.hasAmmo())
					{
						myTank.destroy();
						explodeTank(myTank);
					}
				}
			}
		}
		// The shell is destroyed and marks an impact whether or not the tank survives, and each
		// hit costs the tank spendOneAmmo. A tank left without ammo is destroyed and explodes;
		// only a tank other than the current one adds 5 to the score and reaches the listener.
		for (GeometryUtils.Node shellHit: tankShell2Hits)
		{
			shellHit.prev.destroy();
			onShellHit((Shell2)shellHit.prev);
			Tank enemy = (Tank)shellHit.next;
			if (!enemy.isDestroyed())
			{
				enemy.spendOneAmmo();
				if (!enemy.hasAmmo())
				{
					enemy.destroy();
					explodeTank(enemy);
					if (enemy != gameState.getCurrentTank())
					{
						gameState.addScore(5);
						if (listener != null) listener.onItemCollected(enemy);
					}
				}
			}
		}
		// Attachment hits leave the attachment in place and cost the tank spendAmmo(100); kills
		// and scoring follow the same rule as shell hits.
		for (GeometryUtils.Node shellHit: attachmentHits)
		{
			// Player's tank or enemy takes a hit
			Tank enemy = (Tank)shellHit.next;
			if (!enemy.isDestroyed())
			{
				enemy.spendAmmo(100);
				if (!enemy.hasAmmo())
				{
					enemy.destroy();
					explodeTank(enemy);
					if (enemy != gameState.getCurrentTank())
					{
						gameState.addScore(5);
						if (listener != null) listener.onItemCollected(enemy);
					}
				}
			}
		}
		// A shell meeting a bomb destroys both, with a fuse at each; no tank is charged.
		for (GeometryUtils.Node shellBombHit: shellBombHits)
		{
			shellBombHit.prev.destroy();
			shellBombHit.next.destroy();
			onShellHit((Shell2)shellBombHit.prev);
			onBombExploded((Bomb)shellBombHit.next);
		}
		// The shell is destroyed on every turret hit. collectShellTurretHits keeps destroyed
		// turrets, so the check here stops a dead turret from taking further hits; a live one
		// explodes once hasHealth is false.
		for (GeometryUtils.Node shellHit: shellTurretHits)
		{
			shellHit.prev.destroy();
			onShellHit((Shell2)shellHit.prev);
			Turret t = (Turret)shellHit.next;
			if (!t.isDestroyed())
			{
				t.takeHit();
				if (!t.hasHealth())
				{
					t.destroy();
					onTurretDestroyed((Turret)shellHit.next);
				}
			}
		}
		// The flying Shell2 is destroyed and the target Shell adds a fragment, but the target
		// itself is not destroyed here.
		for (GeometryUtils.Node shellHit: shellShellHits)
		{
			shellHit.prev.destroy();
			onShellHit((Shell2)shellHit.prev);
			onShellExploded((Shell)shellHit.next);
		}
		// Walls take no damage. The check keeps a shell already destroyed by an earlier list, or
		// listed for a second wall, from making a second impact.
		for (GeometryUtils.Node shellHit: shellBoxHits)
		{
			if (!shellHit.prev.isDestroyed())
			{
				shellHit.prev.destroy();
				onShellHit((Shell2)shellHit.prev);
			}
		}
		// A shell damages at most one wood block, the first node in list order; a block with no hp
		// left is destroyed and turned into debris.
		for (GeometryUtils.Node shellHit: shellWoodHits)
		{
			if (!shellHit.prev.isDestroyed())
			{
				shellHit.prev.destroy();
				onShellHit((Shell2)shellHit.prev);
				WoodBlock c = (WoodBlock)shellHit.next;
				c.takeDamage();
				if (!c.hasHp())
				{
					c.destroy();
					onWoodBlockDestroyed(c);
				}
			}
		}
		// Same pattern for armories: the first armory a shell reaches calls useAmmo, and it is
		// destroyed and broken into debris once it has no ammo left.
		for (GeometryUtils.Node shellHit: shellArmoryHits)
		{
			if (!shellHit.prev.isDestroyed())
			{
				shellHit.prev.destroy();
				onShellHit((Shell2)shellHit.prev);
				Armory w = (Armory)shellHit.next;
				w.useAmmo();
				if (!w.hasAmmo())
				{
					w.destroy();
					onArmoryDestroyed(w);
				}
			}
		}
		// updateTurrets is not part of the result, so turrets alone never keep a loop running.
		return (shellsMoved || tanksMoved || effectsExist || attachmentsMoved);
	}

	/**
	 * Runs the move tasks and updates the world for one period, then checks whether
	 * the round has ended.
	 * @param deltaT The time that has elapsed in seconds.
	 * @return Whether there is still something moving in the world; false once the round has ended.
	 */
	protected synchronized boolean step(float deltaT)
	{
		boolean stuffHappened = false;
		// With no tasks, only the world decides the result. Otherwise every task updates first and
		// finished ones are removed; any task still listed keeps the result true even when nothing
		// in the world moved.
		if (moveTasks.size() == 0) stuffHappened = updateWorld(deltaT);
		else
		{
			Vector<MoveTask> done = new Vector<MoveTask>();
			for (MoveTask m: moveTasks)
			{
				boolean	carryOn = m.update(deltaT);
				if (!carryOn) done.add(m);
			}
			moveTasks.removeAll(done);
			stuffHappened = updateWorld(deltaT);
			if (moveTasks.size() > 0) stuffHappened = true;
		}
		// Armories update on every step whatever moved, and they never affect the result.
		updateArmories(deltaT);
		// Level completion is checked before defeat, so a tick in which both hold ends the round
		// as a win. Returning false ends whichever tick loop called step. The listener hears the
		// end once: setEnded marks the state as ended.
		if (isLevelComplete())
		{
			if (listener != null && !gameState.isEnded()) listener.onGameEnd(true);
			gameState.setEnded(true);
			return false;
		}
		if (isDefeated())
		{
			if (listener != null && !gameState.isEnded()) listener.onGameEnd(false);
			gameState.setEnded(true);
			return false;
		}
		return stuffHappened;
	}

	protected synchronized void clearMoveTasks()
	{
		moveTasks.clear();
	}

	/**
	 * Puts the player's view p.getHeight() units behind the tank along its heading, keeping the
	 * current render Y. Example: a tank at (10, 20) facing angle 0 with height 3 puts the view at
	 * (7, 20), and facing π/2 puts it at (10, 17).
	 */
	protected void updatePlayer()
	{
		Tank myTank = gameState.getCurrentTank();
		double angle = myTank.getAngle();
		Player p = gameState.getPlayer();
		p.attach(myTank);
		float px = myTank.getX() - (p.getHeight() * (float)Math.cos(angle));
		float py = p.getRenderY();
		float pz = myTank.getZ() - (p.getHeight() * (float)Math.sin(angle));
		p.setRenderPosition(px, py, pz);
	}

	/**
	 * Only a tank not marked turnable this period moves. If it has an aim, setHeading takes the
	 * aim's start and aimAt its end before tryMove reports whether it moved. The target is cleared
	 * on every tank each step, whether it moved or not.
	 */
	protected boolean stepTank(Tank aTank, float deltaT)
	{
		boolean stuffHappened = false;
		if (!aTank.isTurnable())
		{
			if (aTank.getAim() != null)
			{
				aTank.setHeading(aTank.getAim().getStart());
				aTank.aimAt(aTank.getAim().getEnd());
			}
			if (aTank.tryMove(deltaT)) stuffHappened = true;
		}
		aTank.setTarget(null);
		return stuffHappened;
	}

	/**
	 * All four kinds are updated before the results are combined, so none is skipped by
	 * short-circuiting; the result is true while any effect object is still listed.
	 */
	protected synchronized boolean updateEffects(float deltaT)
	{
		boolean fusesLeft = updateFuses(deltaT);
		boolean tankDebrisLeft = updateTankDebris(deltaT);
		boolean fragmentsLeft = updateShellFragments(deltaT);
		boolean polygonDebrisLeft = updatePolygonDebris(deltaT);
		return fusesLeft || tankDebrisLeft || fragmentsLeft || polygonDebrisLeft;
	}

	/**
	 * Removes shells only after the loop: those destroyed earlier, and those that would drop below
	 * y = 0 this period.
	 */
	protected synchronized boolean updateShells(float deltaT)
	{
		Vector<Shell2> dead = new Vector<Shell2>();
		Vector<Shell2> bullets = new Vector<Shell2>();
		bullets.addAll(gameState.getBullets());

		for (Shell2 b: bullets)
		{
			if (b.isDestroyed())
			{
				dead.add(b);
				continue;
			}
			// Example of the ground cut: y = 2 now and a predicted y of -6 give a ratio of (0 - 2)
			// / (-6 - 2) = 0.25. The shell moves a quarter of deltaT, ends on the ground, is
			// removed and leaves an impact fuse.
			float expectedY = b.predictY(deltaT);
			if (expectedY < 0)
			{
				// Move the shell only up to the ground
				float ratio = (0 - b.getY()) / (expectedY - b.getY());
				b.update(ratio * deltaT);
				dead.add(b);
				onShellHit(b);
			}
			else b.update(deltaT);
		}
		gameState.removeBullets(dead);
		return (gameState.getBullets().size() > 0);
	}

	/**
	 * The current tank is stepped first, then every tank in getTanks through a live iterator; the
	 * result is true if any tank moved.
	 */
	protected synchronized boolean updateTanks(float deltaT)
	{
		boolean stuffHappened = false;
		Tank myTank = gameState.getCurrentTank();
		if (stepTank(myTank, deltaT)) stuffHappened = true;
		Iterator<Tank> iter = gameState.getTanks().iterator();
		while (iter.hasNext())
		{
			Tank t = iter.next();
			if (stepTank(t, deltaT)) stuffHappened = true;
		}
		return stuffHappened;
	}

	protected void updateArmories(float deltaT)
	{
		for (Armory w: gameState.getArmories())
		{
			if (w.isDestroyed()) continue;
			w.update(deltaT, gameState);
		}
	}

	/**
	 * Same sweep as the other effect lists: copy, update the live items, remove those already
	 * destroyed, and report whether any remain.
	 */
	protected synchronized boolean updatePolygonDebris(float deltaT)
	{
		Vector<PolygonDebris> dead = new Vector<PolygonDebris>();
		Vector<PolygonDebris> frags = new Vector<PolygonDebris>();
		frags.addAll(gameState.getPolygonDebris());
		for (PolygonDebris f: frags)
		{
			if (f.isDestroyed())
			{
				dead.add(f);
				continue;
			}
			f.update(deltaT);
		}
		if (dead.size() > 0) gameState.removePolygonDebris(dead);
		return (gameState.getPolygonDebris().size() > 0);
	}

	protected synchronized boolean updateTankDebris(float deltaT)
	{
		Vector<TankDebris> dead = new Vector<TankDebris>();
		Vector<TankDebris> dents = new Vector<TankDebris>();
		dents.addAll(gameState.getTankDebris());
		for (TankDebris d: dents)
		{
			if (d.isDestroyed())
			{
				dead.add(d);
				continue;
			}
			d.update(deltaT);
		}
		gameState.removeTankDebris(dead);
		return (gameState.getTankDebris().size() > 0);
	}

	protected synchronized boolean updateShellFragments(float deltaT)
	{
		Vector<ShellFragment> dead = new Vector<ShellFragment>();
		Vector<ShellFragment> frags = new Vector<ShellFragment>();
		frags.addAll(gameState.getShellFragments());
		for (ShellFragment f: frags)
		{
			if (f.isDestroyed())
			{
				dead.add(f);
				continue;
			}
			f.update(deltaT);
		}
		gameState.removeShellFragments(dead);
		return (gameState.getShellFragments().size() > 0);
	}

	/**
	 * Same sweep, except that Fuse.update takes no deltaT.
	 */
	protected synchronized boolean updateFuses(float deltaT)
	{
		Vector<Fuse> dead = new Vector<Fuse>();
		Vector<Fuse> fuses = new Vector<Fuse>();
		fuses.addAll(gameState.getFuses());
		for (Fuse f: fuses)
		{
			if (f.isDestroyed())
			{
				dead.add(f);
				continue;
			}
			f.update();
		}
		gameState.removeFuses(dead);
		return (gameState.getFuses().size() > 0);
	}

	/**
	 * Marks the impact with a fuse at the shell's position and plays the impact sound. It neither
	 * destroys nor removes the shell; callers do that.
	 */
	protected void onShellHit(Shell2 aShell)
	{
		Fuse myFuse = new Fuse();
		myFuse.setX(aShell.getX());
		myFuse.setY(aShell.getY());
		myFuse.setZ(aShell.getZ());
		gameState.addFuse(myFuse);
		SoundManager.getInstance().playImpact();
	}

	protected void onShellExploded(Shell aShell)
	{
		gameState.addShellFragment(aShell.createFragment());
	}

	protected void onArmoryDestroyed(Armory aArmory)
	{
		gameState.addPolygonDebris(aArmory.createArmoryDebris());
		SoundManager.getInstance().playImpact();
	}

	protected void onWoodBlockDestroyed(WoodBlock aWoodBlock)
	{
		gameState.addPolygonDebris(aWoodBlock.explode());
		SoundManager.getInstance().playImpact();
	}

	/**
	 * A lost turret gets both an impact fuse at its position and polygon debris.
	 */
	protected void onTurretDestroyed(Turret aTurret)
	{
		Fuse myFuse = new Fuse();
		myFuse.setX(aTurret.getX());
		myFuse.setY(aTurret.getY());
		myFuse.setZ(aTurret.getZ());
		gameState.addFuse(myFuse);

		gameState.addPolygonDebris(aTurret.explode());
		SoundManager.getInstance().playImpact();
	}

	/**
	 * Removing the bomb from the game state keeps collectBombHits and collectShellBombHits from
	 * seeing it on later steps.
	 */
	protected void onBombExploded(Bomb aBomb)
	{
		Fuse myFuse = new Fuse();
		myFuse.setX(aBomb.getX());
		myFuse.setY(aBomb.getY());
		myFuse.setZ(aBomb.getZ());
		gameState.addFuse(myFuse);
		gameState.removeBomb(aBomb);

		gameState.addPolygonDebris(aBomb.createBombDebris());
		SoundManager.getInstance().playImpact();
	}

	protected void explodeTank(Tank aTank)
	{
		gameState.addTankDebris(aTank.explode());
		
		SoundManager.getInstance().playExplosion();
	}

	/**
	 * Each live shell is tested against every wall, destroyed walls included, and can yield one
	 * node per wall; updateWorld's isDestroyed check handles the duplicates.
	 */
	protected Vector<GeometryUtils.Node> collectShellBoxHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Box> boxes = new Vector<Box>();
		boxes.addAll(gameState.getWalls());
		Vector<Shell2> shells = new Vector<Shell2>();
		shells.addAll(gameState.getBullets());
		for (Shell2 s: shells)
		{
			if (s.isDestroyed()) continue;
			for (Box b: boxes)
			{
				GeometryUtils.Node h = CollisionChecker.movingHitsBox(s, b, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	/**
	 * Pairs only live shells with live blocks; movingHitsSquare decides contact over aDeltaT.
	 */
	protected Vector<GeometryUtils.Node> collectShellWoodHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Shell2> shells = new Vector<Shell2>();
		shells.addAll(gameState.getBullets());
		for (Shell2 s: shells)
		{
			if (s.isDestroyed()) continue;
			for (WoodBlock c: gameState.getWoodBlocks())
			{
				if (c.isDestroyed()) continue;
				GeometryUtils.Node h = CollisionChecker.movingHitsSquare(s, c, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	protected Vector<GeometryUtils.Node> collectShellArmoryHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Shell2> shells = new Vector<Shell2>();
		shells.addAll(gameState.getBullets());
		for (Shell2 s: shells)
		{
			if (s.isDestroyed()) continue;
			for (Armory b: gameState.getArmories())
			{
				if (b.isDestroyed()) continue;
				GeometryUtils.Node h = CollisionChecker.movingHitsRotatedRect(s, b, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	/**
	 * Unlike the wall and wood passes, this one skips neither destroyed shells nor destroyed
	 * turrets; updateWorld checks the turret.
	 */
	protected Vector<GeometryUtils.Node> collectShellTurretHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Turret> turrets = new Vector<Turret>();
		turrets.addAll(gameState.getTurrets());
		Vector<Shell2> shells = new Vector<Shell2>();
		shells.addAll(gameState.getBullets());
		for (Shell2 s: shells)
		{
			for (Turret t: turrets)
			{
				GeometryUtils.Node h = CollisionChecker.movingHitsCircle(s, t, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	/**
	 * An attachment whose anchor is active is tested only against the current tank; any other is
	 * tested against every live tank in getTanks. updateWorld reads each node's next as the Tank
	 * that was hit.
	 */
	protected Vector<GeometryUtils.Node> collectAttachmentHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> enemies = new Vector<Tank>();
		enemies.addAll(gameState.getTanks());
		Vector<Attachment> shells = new Vector<Attachment>();
		shells.addAll(gameState.getAttachments());
		for (Attachment s: shells)
		{
			if (s.isAnchorActive())
			{
				GeometryUtils.Node h = CollisionChecker.shellHitsTank(s, gameState.getCurrentTank(), aDeltaT);
				if (h != null) vec.add(h);
				continue;
			}
			for (Tank e: enemies)
			{
				if (e.isDestroyed()) continue;
				GeometryUtils.Node h = CollisionChecker.shellHitsTank(s, e, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	/**
	 * Tracer shells can hit only the next shell and other shells only the current shell; a shell
	 * whose target is null is skipped.
	 */
	protected Vector<GeometryUtils.Node> collectShellShellHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Shell enemy = gameState.getNextShell();
		Shell player = gameState.getCurrentShell();
		Vector<Shell2> bullets = new Vector<Shell2>();
		bullets.addAll(gameState.getBullets());
		for (Shell2 s: bullets)
		{
			if (s.isTracer())
			{
				if (enemy == null) continue;
				GeometryUtils.Node h = CollisionChecker.movingHitsShell(s, enemy, aDeltaT);
				if (h != null) vec.add(h);
			}
			else
			{
				if (player == null) continue;
				GeometryUtils.Node h = CollisionChecker.movingHitsShell(s, player, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	protected Vector<GeometryUtils.Node> collectShellBombHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Bomb> bombs = new Vector<Bomb>();
		bombs.addAll(gameState.getBombs());
		Vector<Shell2> bullets = new Vector<Shell2>();
		bullets.addAll(gameState.getBullets());
		for (Shell2 s: bullets)
		{
			for (Bomb b: bombs)
			{
				GeometryUtils.Node h = CollisionChecker.movingHitsBall(s, b, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	/**
	 * A moving, alive tank hits a shell when the shell's (x, z) lies inside the tank hull
	 * interpolated over aDeltaT. The node holds the tank's predicted position, cost aDeltaT, the
	 * tank in prev and the shell in next; updateWorld reads only prev, to block the tank.
	 */
	protected Vector<GeometryUtils.Node> collectTankShellHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Shell> shells = new Vector<Shell>();
		if (gameState.getCurrentShell() != null) shells.add(gameState.getCurrentShell());
		if (gameState.getNextShell() != null) shells.add(gameState.getNextShell());
		Vector<Tank> tanks = new Vector<Tank>();
		tanks.add(gameState.getCurrentTank());
		tanks.addAll(gameState.getTanks());
		for (Tank t: tanks)
		{
			if (!t.isAlive()) continue;
			if (!t.isMoving()) continue;
			Point2 tankPts[] = CollisionChecker.getInterpolatedTankHull(t, aDeltaT);
			for (Shell s: shells)
			{
				if (GeometryUtils.containsPoint(new Point2(s.getX(), s.getZ()), tankPts))
				{
					GeometryUtils.Node vn = new GeometryUtils.Node(t.predictX(aDeltaT), t.predictZ(aDeltaT));
					vn.cost = aDeltaT;
					vn.prev = t;
					vn.next = s;
					vec.add(vn);
				}
			}
		}
		return vec;
	}

	/**
	 * Tests every bullet against every tank that is not destroyed, the current tank included;
	 * movingHitsTank builds each node.
	 */
	protected Vector<GeometryUtils.Node> collectTankShell2Hits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> tanks = new Vector<Tank>();
		tanks.add(gameState.getCurrentTank());
		tanks.addAll(gameState.getTanks());
		Vector<Shell2> shells = new Vector<Shell2>();
		shells.addAll(gameState.getBullets());
		for (Tank t: tanks)
		{
			if (t.isDestroyed()) continue;
			for (Shell2 s: shells)
			{
				GeometryUtils.Node h = CollisionChecker.movingHitsTank(s, t, aDeltaT);
				if (h != null) vec.add(h);
			}
		}
		return vec;
	}

	/**
	 * Checks the path of the turret point and of each hull corner from now to aDeltaT later for
	 * crossing the armory, then the moved points for lying inside it. Last, the armory's corners
	 * are checked for lying inside the moved hull, which catches an obstacle smaller than the
	 * tank. The i-th corner of whole must match the i-th of bumped.
	 */
	protected boolean tankHitsArmory(Tank aTank, float aDeltaT)
	{
		Point2 bumped[] = CollisionChecker.getInterpolatedTankHull(aTank, aDeltaT);
		Point2 bumpedTurretPos = CollisionChecker.getInterpolatedTurretPoint(aTank, aDeltaT);
		Point2 turretPos = CollisionChecker.getTurretPoint(aTank);
		Point2 whole[] = CollisionChecker.getTankHull(aTank);
		for (Armory w: gameState.getArmories())
		{
			if (w.isDestroyed()) continue;
			Point2[] wall = CollisionChecker.getRotatedRectCorners(w, w.getX(), w.getZ());

			if (GeometryUtils.crossesPolygon(turretPos, bumpedTurretPos, wall)) return true;
			if (GeometryUtils.containsPoint(bumpedTurretPos, wall)) return true;
			for (int i = 0; i < bumped.length; i++)
			{
				if (GeometryUtils.crossesPolygon(whole[i], bumped[i], wall)) return true;
				if (GeometryUtils.containsPoint(bumped[i], wall)) return true;
			}
			for (int i = 0; i < wall.length; i++)
			{
				if (GeometryUtils.containsPoint(wall[i], bumped)) return true;
			}
		}
		return false;
	}

	/**
	 * Nodes here carry only the tank, in prev; next stays unset.
	 */
	protected Vector<GeometryUtils.Node> collectTankArmoryHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> enemies = new Vector<Tank>();
		enemies.add(gameState.getCurrentTank());
		enemies.addAll(gameState.getTanks());
		for (Tank e: enemies)
		{
			if (e.isDestroyed()) continue;
			if (!e.isMoving()) continue;
			boolean hitsArmory = tankHitsArmory(e, aDeltaT);
			if (hitsArmory)
			{
				GeometryUtils.Node vn = new GeometryUtils.Node(e.predictX(aDeltaT), e.predictZ(aDeltaT));
				vn.cost = aDeltaT;
				vn.prev = e;
				vec.add(vn);
			}
		}
		return vec;
	}

	/**
	 * Same contact test as tankHitsArmory, against the square corners of live wood blocks.
	 */
	protected boolean tankHitsWood(Tank aTank, float aDeltaT)
	{
		Point2 bumped[] = CollisionChecker.getInterpolatedTankHull(aTank, aDeltaT);
		Point2 bumpedTurretPos = CollisionChecker.getInterpolatedTurretPoint(aTank, aDeltaT);
		Point2 turretPos = CollisionChecker.getTurretPoint(aTank);
		Point2 whole[] = CollisionChecker.getTankHull(aTank);
		for (WoodBlock c: gameState.getWoodBlocks())
		{
			if (c.isDestroyed()) continue;
			Point2[] wall = CollisionChecker.getSquareCorners(c, c.getX(), c.getZ());

			if (GeometryUtils.crossesPolygon(turretPos, bumpedTurretPos, wall)) return true;
			if (GeometryUtils.containsPoint(bumpedTurretPos, wall)) return true;
			for (int i = 0; i < bumped.length; i++)
			{
				if (GeometryUtils.crossesPolygon(whole[i], bumped[i], wall)) return true;
				if (GeometryUtils.containsPoint(bumped[i], wall)) return true;
			}
			for (int i = 0; i < wall.length; i++)
			{
				if (GeometryUtils.containsPoint(wall[i], bumped)) return true;
			}
		}
		return false;
	}

	protected Vector<GeometryUtils.Node> collectTankWoodHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> enemies = new Vector<Tank>();
		enemies.add(gameState.getCurrentTank());
		enemies.addAll(gameState.getTanks());
		for (Tank e: enemies)
		{
			if (!e.isAlive()) continue;
			if (!e.isMoving()) continue;
			boolean hitsWood = tankHitsWood(e, aDeltaT);
			if (hitsWood)
			{
				GeometryUtils.Node vn = new GeometryUtils.Node(e.predictX(aDeltaT), e.predictZ(aDeltaT));
				vn.cost = aDeltaT;
				vn.prev = e;
				vec.add(vn);
			}
		}
		return vec;
	}

	/**
	 * Returns the first wall in list order that the tank would touch this period, or null; walls
	 * are not checked for being destroyed here.
	 */
	protected Box findHitBox(Tank aTank, float aDeltaT)
	{
		Point2 bumped[] = CollisionChecker.getInterpolatedTankHull(aTank, aDeltaT);
		Point2 bumpedTurretPos = CollisionChecker.getInterpolatedTurretPoint(aTank, aDeltaT);
		Point2 turretPos = CollisionChecker.getTurretPoint(aTank);
		Point2 whole[] = CollisionChecker.getTankHull(aTank);
		for (Box w: gameState.getWalls())
		{
			Point2[] wall = CollisionChecker.getBoxCorners(w, w.getX(), w.getZ());

			if (GeometryUtils.crossesPolygon(turretPos, bumpedTurretPos, wall)) return w;
			if (GeometryUtils.containsPoint(bumpedTurretPos, wall)) return w;
			for (int i = 0; i < bumped.length; i++)
			{
				if (GeometryUtils.crossesPolygon(whole[i], bumped[i], wall)) return w;
				if (GeometryUtils.containsPoint(bumped[i], wall)) return w;
			}
			for (int i = 0; i < wall.length; i++)
			{
				if (GeometryUtils.containsPoint(wall[i], bumped)) return w;
			}
		}
		return null;
	}

	/**
	 * The hit wall goes into next, though updateWorld reads only prev.
	 */
	protected Vector<GeometryUtils.Node> collectTankBoxHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> enemies = new Vector<Tank>();
		enemies.add(gameState.getCurrentTank());
		enemies.addAll(gameState.getTanks());
		for (Tank e: enemies)
		{
			if (!e.isAlive()) continue;
			if (!e.isMoving()) continue;
			Box hitBox = findHitBox(e, aDeltaT);
			if (hitBox != null)
			{
				GeometryUtils.Node vn = new GeometryUtils.Node(e.predictX(aDeltaT), e.predictZ(aDeltaT));
				vn.cost = aDeltaT;
				vn.prev = e;
				vn.next = hitBox;
				vec.add(vn);
			}
		}
		return vec;
	}

	/**
	 * Tests against getRivers using rect corners and, unlike the other obstacle tests, does not
	 * check the turret point.
	 */
	protected boolean tankHitsSpinningBox(Tank aTank, float aDeltaT)
	{
		Point2 bumped[] = CollisionChecker.getInterpolatedTankHull(aTank, aDeltaT);
		Point2 whole[] = CollisionChecker.getTankHull(aTank);
		for (SpinningBox w: gameState.getRivers())
		{
			Point2[] wall = CollisionChecker.getRectCorners(w, w.getX(), w.getZ());
			for (int i = 0; i < bumped.length; i++)
			{
				if (GeometryUtils.crossesPolygon(whole[i], bumped[i], wall)) return true;
				if (GeometryUtils.containsPoint(bumped[i], wall)) return true;
			}
			for (int i = 0; i < wall.length; i++)
			{
				if (GeometryUtils.containsPoint(wall[i], bumped)) return true;
			}
		}
		return false;
	}

	protected Vector<GeometryUtils.Node> collectTankSpinningBoxHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> enemies = new Vector<Tank>();
		enemies.add(gameState.getCurrentTank());
		enemies.addAll(gameState.getTanks());
		for (Tank e: enemies)
		{
			if (!e.isAlive()) continue;
			if (!e.isMoving()) continue;
			boolean hitsBox = tankHitsSpinningBox(e, aDeltaT);
			if (hitsBox)
			{
				GeometryUtils.Node vn = new GeometryUtils.Node(e.predictX(aDeltaT), e.predictZ(aDeltaT));
				vn.cost = aDeltaT;
				vn.prev = e;
				vec.add(vn);
			}
		}
		return vec;
	}

	/**
	 * A turret counts as hit when its centre lies inside the tank hull inflated by 1.0 over
	 * aDeltaT; destroyed turrets are skipped.
	 */
	protected Vector<GeometryUtils.Node> collectTankTurretHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Turret> turrets = new Vector<Turret>();
		turrets.addAll(gameState.getTurrets());
		Vector<Tank> enemies = new Vector<Tank>();
		enemies.add(gameState.getCurrentTank());
		enemies.addAll(gameState.getTanks());
		for (Tank t: enemies)
		{
			if (!t.isAlive()) continue;
			if (!t.isMoving()) continue;
			Point2 tankHull[] = CollisionChecker.getInflatedTankHull(t, aDeltaT, 1.0f);
			
			for (Turret turret: turrets)
			{
				if (turret.isDestroyed()) continue;
				if (GeometryUtils.containsPoint(new Point2(turret.getX(), turret.getZ()), tankHull))
				{
					GeometryUtils.Node vn = new GeometryUtils.Node(t.predictX(aDeltaT), t.predictZ(aDeltaT));
					vn.cost = aDeltaT;
					vn.prev = t;
					vn.next = turret;
					vec.add(vn);
				}
			}
		}
		return vec;
	}

	/**
	 * Checks each unordered pair once: i runs over all but the last tank and j over those after
	 * it, so the current tank plus 3 others give 6 pairs. updateWorld expects both tanks, in prev
	 * and next.
	 */
	protected Vector<GeometryUtils.Node> collectTankTankHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> tanks = new Vector<Tank>();
		tanks.add(gameState.getCurrentTank());
		tanks.addAll(gameState.getTanks());
		for (int i = 0; i < tanks.size() - 1; i++)
		{
			Tank t1 = tanks.get(i);
			if (!t1.isAlive())
			{
				continue;
			}
			for (int j = i+1; j < tanks.size(); j++)
			{
				Tank t2 = tanks.elementAt(j);
				if (!t2.isAlive()) continue;
				GeometryUtils.Node vn = CollisionChecker.tankHitsTank(t1, t2, aDeltaT);
				if (vn != null)
				{
					vec.add(vn);
				}
			}
		}
		return vec;
	}

	/**
	 * Tests every bomb against every tank that is not destroyed; updateWorld expects the bomb in
	 * prev and the tank in next.
	 */
	protected Vector<GeometryUtils.Node> collectBombHits(float aDeltaT)
	{
		Vector<GeometryUtils.Node> vec = new Vector<GeometryUtils.Node>();
		Vector<Tank> tanks = new Vector<Tank>();
		tanks.add(gameState.getCurrentTank());
		tanks.addAll(gameState.getTanks());
		Vector<Bomb> bombs = new Vector<Bomb>();
		bombs.addAll(gameState.getBombs());
		for (Bomb b: bombs)
		{
			for (Tank t: tanks)
			{
				if (t.isDestroyed()) continue;
				GeometryUtils.Node vn = CollisionChecker.ballHitsTank(b, t, aDeltaT);
				if (vn != null)
				{
					vec.add(vn);
				}
			}
		}
		return vec;
	}

	public boolean isBlockedAt(Tank aTank, float aX, float aZ, double aAngle, double aTurretAngle)
	{
		// Tests a hypothetical pose, not the tank's actual one, and only against walls. The
		// barrel is checked as the segment from (aX, aZ) to its end.
		Point2 bumped[] = CollisionChecker.getTankCorners(aTank, aAngle, aX, aZ);
		Point2 barrelEnd = CollisionChecker.getBarrelEnd(aTank, aAngle, aTurretAngle, aX, aZ);
			
		
		Point2 turretPos = new Point2(aX, aZ);

		// There is no path check: only the final pose's corners and barrel segment are tested, so
		// a one-degree turn is judged by where it ends.
		for (Box b: gameState.getWalls())
		{
			Point2[] wall = CollisionChecker.getBoxCorners(b, b.getX(), b.getZ());

			if (GeometryUtils.containsPoint(barrelEnd, wall)) return true;
			if (GeometryUtils.crossesPolygon(barrelEnd, turretPos, wall)) return true;
			for (int i = 0; i < bumped.length; i++)
			{
				if (GeometryUtils.containsPoint(bumped[i], wall)) return true;
			}
			for (int i = 0; i < wall.length; i++)
			{
				if (GeometryUtils.containsPoint(wall[i], bumped)) return true;
			}
		}
		return false;
	}

	/**
	 * Bisects the length: a length whose path crosses a live wall becomes the new max, and only
	 * the crossing walls are kept; a clear length becomes the new min. Example with 8, and a wall
	 * crossed above 5: 8 crosses, 4 is clear, 6 crosses, 5 is clear, and the gap of 1 ends the
	 * loop, returning 5.5.
	 */
	protected float findBoxClearance(Attachment aShell, float aLength)
	{
		float max = aLength;
		float min = 0.0f;
		Vector<Box> boxes = new Vector<Box>();
		boxes.addAll(getGameState().getWalls());
		// The search stops once max - min is at most 1 and returns the last midpoint. With an
		// empty wall list, the first pass sets min to aLength and returns aLength unchanged.
		while (true)
		{
			Vector<Box> other = new Vector<Box>();
			for (Box b: boxes)
			{
				if (b.isDestroyed()) continue;
				if (CollisionChecker.shellPathCrossesBox(aShell, aLength, b)) continue;
				other.add(b);
			}
			if (other.size() < boxes.size())
			{
				max = aLength;
				boxes.removeAll(other);
			}
			else min = aLength;
			aLength = (max + min) / 2;
			if ((max - min) <= 1.0f) break;
		}

		return aLength;
	}

	/**
	 * Clamps in two passes: first against wood blocks, starting from the attachment's age as the
	 * length, then that result against walls; the outcome becomes the base offset.
	 */
	protected void clampAttachment(Attachment aA)
	{
		float fitWood = findWoodClearance(aA, aA.getAge());
		float fitBoth = findBoxClearance(aA, fitWood);
		aA.setBaseOffset(fitBoth);
	}

	/**
	 * Same bisection as findBoxClearance, but destroyed blocks are dropped once before the loop
	 * rather than on every pass.
	 */
	protected float findWoodClearance(Attachment aShell, float aLength)
	{
		float max = aLength;
		float min = 0.0f;
		Vector<WoodBlock> woodBlocks = new Vector<WoodBlock>();
		for (WoodBlock c: gameState.getWoodBlocks()) 
		{
			if (c.isDestroyed()) continue;
			woodBlocks.add(c);
		}
		while (true)
		{
			Vector<WoodBlock> other = new Vector<WoodBlock>();
			for (WoodBlock c: woodBlocks)
			{
				if (CollisionChecker.shellPathCrossesSquare(aShell, aLength, c)) continue;
				other.add(c);
			}
			if (other.size() < woodBlocks.size())
			{
				max = aLength;
				woodBlocks.removeAll(other);
			}
			else min = aLength;
			aLength = (max + min) / 2;
			if ((max - min) <= 1.0f) break;
		}

		return aLength;
	}
}
