/*
 * Turns touches on the turret pad button into aiming and firing for the 2D activity. On press, the
 * button is split into a 3x3 grid. The left and right middle cells start a turret turn loop, the
 * center column raises the barrel, fires or lowers the barrel once, and the four corners do
 * nothing. Any release stops the turn loop.
 */
package com.zalbenor.tankbattle;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 转向触摸板触摸事件监听器
 * for 2D
 */
class TurnPadTouchListener2 implements View.OnTouchListener {
	/**
	 * 定义主程序
	 */
	final Main2DActivity activity;
    
	/**
	 * 按钮
	 */
    final Button button;

    /**
     * 构造方法
     * @param activity
     * @param button
     */
    TurnPadTouchListener2(Main2DActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // 横向和纵向各分为3等分
            int cellWidth = button.getWidth() / 3;
            int cellHeight = button.getHeight() / 3;

            // x和y代表按钮的块索引值
            int x = (int) (event.getX() / cellWidth);
            // Cell size is a third of the button, truncated. For example, a 240x240 button gives
            // 80-pixel cells, and a touch at (200, 100) is x=2, y=1, which turns right.
            int y = (int) (event.getY() / cellHeight);

            switch (x) {
                case 0:	
                	// 左按键
                    switch (y) {
                       
                    	case 0:
                            break;
                        case 1:
                        	// 处理向左转的消息
                        	activity.startTurnLoop(Main2DActivity.ACTION_ENUM.TURN_LEFT);
                            break;
                        case 2:
                            break;
                    }
                    break;
                case 1:
                    // 开火按键
                    switch (y) {

	                    // Raising, firing and lowering each run once per press with no loop, so
	                    // more elevation change takes more taps.
	                    case 0:
	                	    // 处理向上瞄准的消息
	                    	activity.engine.raiseBarrel();
	                        break;
	                    case 1:
	                        //处理射击的消息
	                        activity.engine.fire();
	                        break;
	                    case 2:
	                    	// 处理向下瞄准的消息
	                        activity.engine.lowerBarrel();
	                        break;
	                }
                    
                    break;
                case 2:
                	// 右按键
                    switch (y) {

                    	case 0:
                        
                    		break;
                        case 1:
                        	// 处理向右转的消息
                        	activity.startTurnLoop(Main2DActivity.ACTION_ENUM.TURN_RIGHT);
                            break;
                        case 2:
                        	
                        	break;
                    }
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	// Unlike the move pad, release only stops the turn loop and sends no message to the
        	// handler.
        	activity.stopTurnLoop();
        }
        // Consuming every event keeps this gesture's later events, including ACTION_UP, coming to
        // this listener.
        return true;
    }

}
