package com.zalbenor.tankbattle.engine;

/**
 * The worker that runs the engine's tick loops: it takes messages, each a BlockEngine.WorkType
 * ordinal with its work item, and runs them one at a time on a thread of its own.
 */
public interface EngineWorker
{
	/**
	 * What a message carries to the tick method (BlockEngine.WorkState).
	 */
	public static class WorkItem
	{
	}

	/**
	 * Queue a message. When flush is set (as for kMsgStop), what is still queued is dropped
	 * first.
	 */
	public void send(int what, WorkItem item, boolean flush);

	/**
	 * End the worker's thread. Messages still queued are not run.
	 */
	public void shutdown();
}
