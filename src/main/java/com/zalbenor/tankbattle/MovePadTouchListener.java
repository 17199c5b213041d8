/*
 * Turns touches on the movement pad into tank commands, using a 3x3 grid over the button. A press
 * on the middle-left, middle-right, top-centre or bottom-centre cell starts the activity's move
 * loop in that direction. The centre cell fires once, and the corners do nothing. Releasing stops
 * the loop and queues STOP_MOVE, so the handler stops the tank.
 */
package com.zalbenor.tankbattle;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class MovePadTouchListener implements View.OnTouchListener {
	final MainActivity activity;
	final Button button;
	MovePadTouchListener(MainActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int width = button.getWidth();
			int height = button.getHeight();
			// Cells are integer thirds: a 300 px button gives 100 px cells, so a touch at x 150, y
			// 50 lands in column 1, row 0, which means forward.
			int cellWidth = width/3;
			int cellHeight = height/3;
			// cell of the 3x3 pad under the touch
			int x = (int)(event.getX()/cellWidth);
			int y = (int)(event.getY()/cellHeight);
			switch (x) {
			case 0:
				switch (y) {
				case 1:
					activity.startMoveLoop(MainActivity.ACTION_ENUM.TOWARD_LEFT);
					break;
				}
				break;
			case 1:
				switch (y) {
				case 0:
					activity.startMoveLoop(MainActivity.ACTION_ENUM.TOWARD_UP);
					break;
				case 1:
					activity.engine.fire();
					break;
				case 2:
					activity.startMoveLoop(MainActivity.ACTION_ENUM.TOWARD_DOWN);
					break;
				}
				break;
			case 2:
				switch (y) {
				case 1:
					activity.startMoveLoop(MainActivity.ACTION_ENUM.TOWARD_RIGHT);
					break;
				}
				break;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.stopMoveLoop();
			activity.handler.sendEmptyMessage(MainActivity.ACTION_ENUM.STOP_MOVE.ordinal());
		}
		// Returning true consumes every event, so the button's own touch handling never runs.
		return true;
	}
}
