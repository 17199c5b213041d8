package com.zalbenor.tankbattle.engine;

import com.zalbenor.tankbattle.item.Tank;

/**
 * The types that the engine shares with its callers: the action it runs, its listeners and a
 * point projected onto the screen.
 */
public interface BlockEngineInterface
{
	public static enum ActionType
	{
		ACTION_NONE,
		ACTION_ENTER,
		ACTION_MOVING,
		ACTION_MOVINGTO,
		ACTION_TURNING,
		ACTION_AIMING,
		ACTION_FOLLOWUP
	}

	/**
	 * Notices of a round: its start, a destroyed enemy tank, and its end, once a round.
	 */
	public static interface Listener
	{
		public void onStart();

		public void onItemCollected(Tank received);

		public void onGameEnd(boolean won);
	}

	/**
	 * The per-tick notice: the world has changed and is to be drawn again.
	 */
	public static interface EngineListener
	{
		public void onEngineTick();
	}

	/**
	 * A world point on the screen: x and y in pixels, depth 1 or more when behind the eye.
	 */
	public static class HitResult
	{
		public float screenX;

		public float screenY;

		public float depth;
	}
}
