package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.SoundManager;

/**
 * 游戏结果的处理句柄
 *
 */
class GameResultRunnable implements Runnable {
	
	/**
	 * 游戏监听器的句柄
	 */
	final GameEventListener listener;
    /**
     * 是否获胜
     */
    final boolean won;

    /**
     * 构造方法
     * @param listener 游戏监听器的句柄
     * @param won 是否获胜
     */
    GameResultRunnable(GameEventListener listener, boolean won) {
        this.listener = listener;
        this.won = won;
    }

    /**
     * Final win means won with currentLevel at or above getLastLevel(), e.g. currentLevel 10 with
     * 10 levels. That branch unlocks nothing and passes false as the second button flag. An
     * ordinary win unlocks the next level after the dialog is set up.
     */
    @Override
    public void run() {
    	// 当获胜，又玩完了全部关卡
		if (won && ProgressManager.getInstance().getCurrentLevel() >= 
				ProgressManager.getInstance().getLastLevel()){
			// 播放通关音乐
		    SoundManager.getInstance().playFinalVictory();
		    // 获取提示信息
			String msg = listener.activity.getResources().getString(R.string.msg_final_win);
			// 显示于对话框
			listener.activity.dialog.setMessage(msg);
			// 设置按钮状态控制器
        	listener.activity.dialog.setButtons(won, false, null);
		}else if (won) {
        	// 播放胜利音乐
		    SoundManager.getInstance().playVictory();
		    // 获取相应的提示信息
			String msg = listener.activity.getResources().getString(R.string.msg_one_win);
			// 加入分数信息
			msg = msg.replace("[score]", Long.toString(listener.activity.engine.getGameState().getScore()));
			// 显示于对话框
			listener.activity.dialog.setMessage(msg);
			// 设置按钮状态控制器
        	listener.activity.dialog.setButtons(won, true, null);
        	// 解锁下一关
        	listener.activity.unlockNextLevel();
        }else{
        	
        	// 获取相应的提示信息
			String msg = listener.activity.getResources().getString(R.string.msg_one_fail);
			// 加入分数信息
			msg = msg.replace("[score]", Long.toString(listener.activity.engine.getGameState().getScore()));
			// 显示于对话框
			listener.activity.dialog.setMessage(msg);
			// 设置按钮状态控制器
        	listener.activity.dialog.setButtons(won, true, null);
        	// 播放失败音乐
	        SoundManager.getInstance().playDefeat();
        }
    	
    	// 显示对话框
    	listener.activity.dialog.show();
    }
}
