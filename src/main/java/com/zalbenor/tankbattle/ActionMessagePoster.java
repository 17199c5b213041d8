package com.zalbenor.tankbattle;

import android.os.Message;

/**
 * 按键消息发送器
 *
 */
class ActionMessagePoster implements Runnable{
	/**
	 * 主程序实例
	 */
    final Main2DActivity activity;
    /**
     * 按键消息码
     */
    final int actionCode;
    
    /**
     * 构造方法
     * @param activity 主程序实例
     * @param actionCode 按键消息码
     */
    ActionMessagePoster(Main2DActivity activity, int actionCode) {
        this.activity = activity;
        this.actionCode = actionCode;
    }

    /**
     * msg.what carries an action ordinal that the receiving handler maps back to an action.
     * sendMessage delivers it on that handler's thread.
     */
    @Override
    public void run() {
    	// 构造消息
        Message msg = new Message();
    	// 填入动作编号
    	msg.what = actionCode;
    	// 发送动作消息给主程序
    	activity.handler.sendMessage(msg);    
    }
}
