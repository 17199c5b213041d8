package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.builder.LevelFactory;
import com.zalbenor.tankbattle.engine.SoundManager;

import java.io.IOException;

/**
 * 加载关卡的回调代码
 *
 */
class MainLevelCallback implements DialogPanel.DialogListener {
	
	/**
	 * 主程序实例
	 */
	final MainActivity activity;	
	/**
	 * 定义关卡生成器
	 */
	final LevelFactory builder;
	
	/**
	 * 构造方法
	 * @param activity
	 * @param builder
	 */
	MainLevelCallback(MainActivity activity,LevelFactory builder){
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
		
		// 按概率显示广告
		double rand = this.activity.random.nextDouble();
		// rand above 0.2 shows an interstitial about 80% of the time.
		if(rand > 0.2){
			// 显示广告
			this.activity.showInterstitialAd();		
		}
		
		// nextLevel() returns null at the unlock limit. In that case nothing is saved, and the
		// current level is rebuilt (the built-in "Tank" level when there is no bundle).
		AlbumLevelCreater.LevelBundle next = ProgressManager.getInstance().nextLevel();
		// Saving happens before the world is built, so a failed build still keeps the advanced
		// level. This save also persists a score recorded on an ordinary win.
		if(next!=null){
			this.activity.levelBundle = next;
			// 保存游戏进度
			ProgressManager.getInstance().save(activity);
		}
		// 构造游戏世界
		try {
			this.activity.world = activity.levelBundle!=null ? this.builder.createLevel(this.activity,activity.levelBundle) : this.builder.createLevelByName("Tank");
			// 设置游戏世界
		    this.activity.engine.setGameState(this.activity.world);
		} catch (IOException e) {
		    // 加载失败时忽略
		}
		// 启动游戏引擎
		this.activity.startEngine();
	}

	/**
	 * 单击取消
	 */
	@Override
	public void onCancel() {
		// 停止所有音乐
		SoundManager.getInstance().stopAll();

		// 按概率显示广告
		double rand = this.activity.random.nextDouble();
		// The same roughly 80% ad chance applies when retrying.
		if(rand > 0.2){
			// 显示广告
			this.activity.showInterstitialAd();		
		}
				
		// 构造游戏世界
    	try {
    		// Retry rebuilds the current levelBundle, or the built-in "Tank" level when there is none.
    		this.activity.world = activity.levelBundle!=null ? this.builder.createLevel(this.activity,activity.levelBundle) : this.builder.createLevelByName("Tank");
    		// 设置游戏世界
    		this.activity.engine.setGameState(this.activity.world);
		} catch (IOException e) {
		    // 加载失败时忽略
		}
		// 启动游戏引擎
		this.activity.startEngine();
	}
}
