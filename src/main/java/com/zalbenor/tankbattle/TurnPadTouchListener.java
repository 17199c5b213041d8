package com.zalbenor.tankbattle;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class TurnPadTouchListener implements View.OnTouchListener {
	final MainActivity activity;
	final Button button;
	TurnPadTouchListener(MainActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int width = button.getWidth();
			int height = button.getHeight();
			// Each cell is a third of the button, truncated. A 301 px wide pad gives cellWidth = 100,
			// so a touch at x = 300.5 maps to column 3 and matches no case.
			int cellWidth = width/3;
			int cellHeight = height/3;
			// cell of the 3x3 pad under the touch
			int x = (int)(event.getX()/cellWidth);
			int y = (int)(event.getY()/cellHeight);
			switch (x) {
			case 0:
				switch (y) {
				// Left and right repeat while held. The up, centre and down cells fire once per
				// press.
				case 1:
					activity.startTurnLoop(MainActivity.ACTION_ENUM.TURN_LEFT);
					break;
				}
				break;
			case 1:
				switch (y) {
				case 0:
					activity.engine.raiseBarrel();
					break;
				case 1:
					activity.engine.fire();
					break;
				case 2:
					activity.engine.lowerBarrel();
					break;
				}
				break;
			case 2:
				switch (y) {
				case 1:
					activity.startTurnLoop(MainActivity.ACTION_ENUM.TURN_RIGHT);
					break;
				}
				break;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.stopTurnLoop();
		}
		// Every event is consumed, so the later ACTION_UP still arrives here.
		return true;
	}
}
