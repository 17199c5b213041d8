/*
 * Bridges the engine's per-tick callback to the 2D activity, so every engine tick calls
 * Main2DActivity.refreshScene and engine ticks drive screen updates.
 */
package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.BlockEngineInterface;

/**
 * 游戏逻辑引擎回调对象
 *
 */
class EngineCallback implements BlockEngineInterface.EngineListener {
	
	/**
	 * 主程序的实例(2D)
	 */
	final Main2DActivity activity;
	
	/**
	 * 构造方法
	 * @param activity 主程序的实例(2D)
	 */
	EngineCallback(Main2DActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onEngineTick() {
		// 让主程序刷新场景
		activity.refreshScene();
	}

}
