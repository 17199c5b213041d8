/*
 * When run, wraps the stored action in a fresh Message and sends it to the activity's handler.
 * ActionHandler treats what as an ACTION_ENUM ordinal.
 */
package com.zalbenor.tankbattle;

import android.os.Message;

class ActionPostTask implements Runnable {
	final MainActivity activity;
	final int action;
	ActionPostTask(MainActivity activity, int action) {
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
