/*
 * Passes the coordinates of each ACTION_DOWN on the scene to the status view's handleTouch.
 * Returning false lets the view's own touch handling still run.
 */
package com.zalbenor.tankbattle;

import android.view.MotionEvent;
import android.view.View;

class SceneTouchListener implements View.OnTouchListener {
	final MainActivity activity;
	SceneTouchListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.statusView.handleTouch(event.getX(), event.getY());
		}
		return false;
	}
}
