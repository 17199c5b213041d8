/*
 * Runs tank and turret commands on the handler's thread. Each message's what is read as an
 * ACTION_ENUM ordinal and mapped to one engine call on the activity.
 */
package com.zalbenor.tankbattle;

import android.os.Handler;
import android.os.Message;

class ActionHandler extends Handler {
	final MainActivity activity;
	ActionHandler(MainActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {
		// A what outside the enum's ordinal range throws ArrayIndexOutOfBoundsException. A
		// constant with no case goes to default and makes no engine call.
		MainActivity.ACTION_ENUM act = MainActivity.ACTION_ENUM.values()[msg.what];
		switch(act) {
		case TURN_LEFT: {
			activity.engine.rotateTurretLeft();
		}
		break;
		case TURN_RIGHT: {
			activity.engine.rotateTurretRight();
		}
		break;
		case TOWARD_UP: {
			activity.engine.moveForward();
		}
		break;
		case TOWARD_DOWN: {
			activity.engine.moveBackward();
		}
		break;
		case STOP_MOVE: {
			activity.engine.stopTank();
		}
		break;
		case TOWARD_LEFT: {
			activity.engine.turnLeft();
		}
		break;
		case TOWARD_RIGHT: {
			activity.engine.turnRight();
		}
		break;
		default:
			return;
		}
	}
}
