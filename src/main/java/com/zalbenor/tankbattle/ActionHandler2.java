/*
 * Receives action messages on the handler's thread and turns each one into a single call on the
 * activity's engine. msg.what is read as an ordinal of Main2DActivity.ACTION_ENUM and dispatched
 * through a switch.
 */
package com.zalbenor.tankbattle;

import android.os.Handler;
import android.os.Message;

/**
 * 主程序的动作消息句柄
 */
class ActionHandler2 extends Handler {
   final Main2DActivity activity;

   ActionHandler2(Main2DActivity activity) {
       this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
	   // msg.what must be a valid ordinal. A value outside the enum's range makes values()[...]
	   // throw ArrayIndexOutOfBoundsException, so it never reaches the default branch.
	   Main2DActivity.ACTION_ENUM action = Main2DActivity.ACTION_ENUM.values()[msg.what];
       
       switch (action) {
	       case TURN_LEFT:
	           activity.engine.rotateTurretLeft();
	           break;
	       case TURN_RIGHT:
	           activity.engine.rotateTurretRight();
	           break;
	       case TOWARD_UP:
	           activity.engine.moveForward();
	           break;
	       case TOWARD_DOWN:
	           activity.engine.moveBackward();
	           break;
	       case STOP_MOVE:
	           activity.engine.stopTank();
	           break;
	       case TOWARD_LEFT:
	           activity.engine.turnLeft();
	           break;
	       case TOWARD_RIGHT:
	           activity.engine.turnRight();
	           break;
	       default:
	           break;
       }
   }   
}
