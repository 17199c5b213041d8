package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.builder.LevelFactory;
import com.zalbenor.tankbattle.engine.SoundManager;

import java.io.IOException;

/**
 * 加载关卡的回调代码
 *
 */
class LevelLoadCallback implements GameDialog.DialogListener {
	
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
		// nextLevel() returns null at the unlock limit. In that case no world is rebuilt and the
		// engine restarts with whatever world it already has.
		activity.levelBundle = ProgressManager.getInstance().nextLevel();
		// Progress is saved only when the level advanced, and before the world is built, so a
		// failed build still keeps the advanced level.
		if(activity.levelBundle!=null){
			// 保存游戏进度
			ProgressManager.getInstance().save(activity);
			// 构造游戏世界
			try {
				// If createLevel throws, setWorld is skipped and the engine keeps its previous
				// world.
				activity.world = builder.createLevel(activity,activity.levelBundle);
				// 设置游戏世界
			    activity.engine.setWorld(activity.world);
			} catch (IOException e) {
			    // 加载失败时忽略
			}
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
    		// Cancel rebuilds the same levelBundle. A null bundle restarts the engine without a
    		// rebuild.
    		if(activity.levelBundle!=null){
    			activity.world = this.builder.createLevel(activity,activity.levelBundle);
    			// 设置游戏世界
    			this.activity.engine.setWorld(activity.world);
    		}
		} catch (IOException e) {
		    // 加载失败时忽略
		}
		// 启动游戏引擎
		activity.startEngine();
	}
}
