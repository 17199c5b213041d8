package com.zalbenor.tankbattle.engine;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One thread and a queue: each message is dispatched to the engine's tick method for its
 * WorkType, and a tick loop goes on by posting its next message from inside the tick.
 */
public class WorkerThread extends Thread implements EngineWorker
{
	private static class Message
	{
		final int what;

		final WorkItem item;

		Message(int what, WorkItem item)
		{
			this.what = what;
			this.item = item;
		}
	}

	private final BlockEngine engine;

	private final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();

	private volatile boolean running = true;

	/**
	 * The thread starts at once.
	 */
	public WorkerThread(BlockEngine aEngine)
	{
		super("BlockEngine");
		engine = aEngine;
		setDaemon(true);
		start();
	}

	@Override
	public void send(int what, WorkItem item, boolean flush)
	{
		if (flush) queue.clear();
		queue.add(new Message(what, item));
	}

	@Override
	public void shutdown()
	{
		running = false;
		queue.clear();
		interrupt();
	}

	@Override
	public void run()
	{
		while (running)
		{
			Message msg;
			try { msg = queue.take(); }
			catch (InterruptedException ex) { continue; }
			if (!running) break;
			BlockEngine.WorkState state = (BlockEngine.WorkState)msg.item;
			switch (BlockEngine.WorkType.values()[msg.what])
			{
			case kMsgRender: engine.tickIdle(state, this); break;
			case kMsgEnter: engine.tickEnter(state, this); break;
			case kMsgShowMessage: engine.tickShowMessage(state, this); break;
			case kMsgFollowUp: engine.tickFollowUp(state, this); break;
			case kMsgTurnTo: engine.tickTurnTo(state, this); break;
			case kMsgMoveTo: engine.tickMoveTo(state, this); break;
			case kMsgAimTo: engine.tickAimTo(state, this); break;
			case kMsgMove: engine.tickMove(state, this); break;
			// Drops the messages that ticks running when the stop was sent have posted since.
			case kMsgStop: queue.clear(); break;
			}
		}
	}
}
