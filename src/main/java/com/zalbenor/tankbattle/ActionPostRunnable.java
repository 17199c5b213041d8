/*
 * A Runnable that, when run, sends its stored action as a new Message's what to the activity's
 * handler. ActionHandler reads that value as an ACTION_ENUM ordinal.
 */
package com.zalbenor.tankbattle;

import android.os.Message;

class ActionPostRunnable implements Runnable {
	final MainActivity activity;
	final int action;
	ActionPostRunnable(MainActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = action;
		activity.handler.sendMessage(msg);
	}
}
