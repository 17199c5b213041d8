package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.SoundManager;

/**
 * 游戏结果的处理句柄
 *
 */
class MainResultRunnable implements Runnable {
	/**
	 * 游戏监听器的句柄
	 */
	final MainGameListener listener;
    
	/**
     * 是否获胜
     */
    final boolean won;

    /**
     * 构造方法
     * @param listener 游戏监听器的句柄
     * @param won 是否获胜
     */
    MainResultRunnable(MainGameListener listener, boolean won) {
        this.listener = listener;
        this.won = won;
    }

    /**
     * stars is both the recorded score and the dialog's star count. Only the final win saves
     * at once. An ordinary win only records in memory, and a defeat records nothing.
     * recordLevelScore keeps the higher score, so replays never lower it. The final-win branch
     * does not unlock a level.
     */
    @Override
    public void run() {
    	// 当获胜，又玩完了全部关卡
		if (won && ProgressManager.getInstance().getCurrentLevel() >= 
				ProgressManager.getInstance().getLastLevel()){
			
			// 获取通关分数
			int stars = listener.activity.calculateStars();
			// 记录当前关卡的分数
			ProgressManager.getInstance().
				recordLevelScore(ProgressManager.getInstance().getCurrentLevel(), stars);
			// 保存信息到prefs中
			ProgressManager.getInstance().save(listener.activity);
			// 设置分数
			listener.activity.dialog.setStarCount(stars);
			
			// 播放通关音乐
		    SoundManager.getInstance().playFinalVictory();
		    // 获取提示信息
			String msg = listener.activity.getResources().getString(R.string.msg_final_win);
			// 显示于对话框
			listener.activity.dialog.setMessage(msg);
			
			// 设置对话框图标
			listener.activity.dialog.setIcon(listener.activity.getResources().
					getDrawable(R.drawable.ic_cup));
			// 设置按钮状态控制器
        	listener.activity.dialog.setButtons(won, false, null);			
			
		}else if (won) {
	        // 如果通过了关卡，首先获取通关分数
	        int stars = listener.activity.calculateStars();
        	// 设置分数
	        listener.activity.dialog.setStarCount(stars);
			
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
        	
        	// 设置对话框图标
        	listener.activity.dialog.setIcon(listener.activity.getResources().
					getDrawable(R.drawable.ic_cup));
        	
        	// 记录关卡分数
        	ProgressManager.getInstance().recordLevelScore(
        			ProgressManager.getInstance().getCurrentLevel(), stars);
        	        	
        	// 解锁下一关
        	listener.activity.unlockNextLevel();
        }else{
        	
        	// 获取分数
	        int stars = listener.activity.calculateStars();
        	// 设置分数
	        listener.activity.dialog.setStarCount(stars);

        	// 获取相应的提示信息
			String msg = listener.activity.getResources().getString(R.string.msg_one_fail);
			// 加入分数信息
			msg = msg.replace("[score]", Long.toString(listener.activity.engine.getGameState().getScore()));
			// 显示于对话框
			listener.activity.dialog.setMessage(msg);
			// 设置按钮状态控制器
        	listener.activity.dialog.setButtons(won, true, null);
        	// 设置对话框图标
        	listener.activity.dialog.setIcon(listener.activity.getResources().
					getDrawable(R.drawable.ic_failed));
        	// 播放失败音乐
	        SoundManager.getInstance().playDefeat();
        }
    	
    	// 显示对话框
    	listener.activity.dialog.show();
    }
}
