/*
 * Turns touches on the move pad button into tank movement for the 2D activity. On press, the
 * button is split into a 3x3 grid and the touched cell picks an action: each edge-middle cell
 * starts a move loop in its direction, the center cell fires once, and the corners do nothing. On
 * release, the move loop stops and a STOP_MOVE message is sent to the activity's handler.
 */
package com.zalbenor.tankbattle;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 移动触摸板触摸事件监听器
 * for 2D
 */
class MovePadTouchListener2 implements View.OnTouchListener {
	
	/**
	 * 主程序的实例
	 */
    final Main2DActivity activity;
    
    /**
     * 定义按钮
     */
    final Button button;
    
    /**
     * 构造函数
     * @param activity 主程序的实例
     * @param button 按钮
     */
    MovePadTouchListener2(Main2DActivity activity, Button button) {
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
            // Example: a 300x300 button gives 100-pixel cells, so a touch at (150, 40) is cell
            // x=1, y=0 and moves up. Leftover pixels when the size isn't a multiple of 3, e.g.
            // width 301 and x=300.5, give index 3, which matches no case and does nothing.
            int y = (int) (event.getY() / cellHeight);
            
            switch (x) {
                case 0:
                    // 左按键
                    switch (y) {
                        case 0:
                            // 左上角按键
                            break;
                        case 1:
                            // 处理向左移动的消息
                        	activity.startMoveLoop(Main2DActivity.ACTION_ENUM.TOWARD_LEFT);
                            break;
                        case 2:
                            // 左下角按键
                            break;
                    }
                    break;
                case 1:
                    // 中间按键
                    switch (y) {

                        case 0:
                            // 处理向上移动的消息
                        	activity.startMoveLoop(Main2DActivity.ACTION_ENUM.TOWARD_UP);
                            break;
                        // The center cell calls fire directly instead of starting a loop, so
                        // holding it fires only once per press.
                        case 1:
                            // 处理发射的消息
                            activity.engine.fire();
                            break;
                        case 2:
                            // 处理向下移动的消息
                        	activity.startMoveLoop(Main2DActivity.ACTION_ENUM.TOWARD_DOWN);
                            break;
                    }
                    break;
                case 2:
                    //right
                    switch (y) {

                    	case 0:
                            // 右上角按键
                            break;
                        case 1:
                            // 处理向右移动的消息
                        	activity.startMoveLoop(Main2DActivity.ACTION_ENUM.TOWARD_RIGHT);
                            break;
                        case 2:
                            // 右下角按键
                            break;
                    }
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release stops the loop whichever cell was pressed. The STOP_MOVE ordinal is then
            // sent as msg.what, so the handler ends the tank's motion.
            activity.stopMoveLoop();
            activity.handler.sendEmptyMessage(Main2DActivity.ACTION_ENUM.STOP_MOVE.ordinal());
        }
    	// Returning true consumes every event, which keeps the later ACTION_UP of the same gesture
    	// coming to this listener.
    	return true;
    }
}
