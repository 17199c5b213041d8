/*
 * Engine listener for the 2D activity that reacts only to the end of a game. The start and
 * item-collected events do nothing.
 */
package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.item.Tank;

/**
 * 定义游戏引擎的监听器
 *
 */
class GameEventListener implements BlockEngineInterface.Listener {
	/**
	 * 定义主程序
	 */
	final Main2DActivity activity;

	/**
	 * 构造方法
	 * @param activity
	 */
	GameEventListener(Main2DActivity activity) {
		this.activity = activity;
	}

	/**
	 * 游戏启动时
	 */
	@Override
	public void onStart() {

	}

	/**
	 * 收集物品
	 */
	@Override
	public void onItemCollected(Tank received) {
		
	}

	/**
	 * 游戏结束时
	 */
	@Override
	public void onGameEnd(boolean won) {
		// Posting to sceneView runs GameResultRunnable on the view's UI thread, where the result
		// dialog can be built and shown.
		activity.sceneView.post(new GameResultRunnable(this,won));
	}
}
