package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.builder.LevelFactory;
import com.zalbenor.tankbattle.engine.SoundManager;

import java.io.IOException;

/**
 * 加载关卡的回调代码
 *
 */
class LevelLoadCallback implements DialogPanel.DialogListener {
	
	/**
	 * 主程序实例
	 */
	final Main2DActivity activity;	
	/**
	 * 定义关卡生成器
	 */
	final LevelFactory builder;
	
	/**
	 * 构造方法
	 * @param activity
	 * @param builder
	 */
	LevelLoadCallback(Main2DActivity activity,LevelFactory builder){
		this.activity = activity;
		this.builder = builder;
	}	
		
	/**
	 * 单击确认
	 */
	@Override
	public void onConfirm() {
		// 停止所有音乐
		SoundManager.getInstance().stopAll();
		// 随机数发生器累加
		activity.random.nextDouble();
		// nextLevel() returns null at the unlock limit. In that case the current level is rebuilt
		// (the built-in "Tank" level when there is no bundle).
		AlbumLevelCreater.LevelBundle next = ProgressManager.getInstance().nextLevel();
		// Progress is saved only when the level advanced, and before the world is built, so a
		// failed build still keeps the advanced level.
		if(next!=null){
			activity.levelBundle = next;
			// 保存游戏进度
			ProgressManager.getInstance().save(activity);
		}
		// 构造游戏世界
		try {
			// If createLevel throws, setGameState is skipped and the engine keeps its previous
			// world.
			activity.world = activity.levelBundle!=null ? builder.createLevel(activity,activity.levelBundle) : builder.createLevelByName("Tank");
			// 设置游戏世界
		    activity.engine.setGameState(activity.world);
		} catch (IOException e) {
		    // 加载失败时忽略
		}

		// 启动游戏引擎
		activity.startEngine();
	}

	/**
	 * 单击取消
	 */
	@Override
	public void onCancel() {
		// 停止所有音乐
		SoundManager.getInstance().stopAll();
				
		// 随机数发生器累加
		activity.random.nextDouble();
	    
		// 构造游戏世界
    	try {
    		// Cancel rebuilds the same levelBundle, or the built-in "Tank" level when there is none.
    		activity.world = activity.levelBundle!=null ? this.builder.createLevel(activity,activity.levelBundle) : this.builder.createLevelByName("Tank");
    		// 设置游戏世界
    		this.activity.engine.setGameState(activity.world);
		} catch (IOException e) {
		    // 加载失败时忽略
		}
		// 启动游戏引擎
		activity.startEngine();
	}
}
