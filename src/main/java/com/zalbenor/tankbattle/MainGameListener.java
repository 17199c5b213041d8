/*
 * Engine listener for MainActivity. It sometimes drops a card where an item was collected, and it
 * hands the game result to MainResultRunnable on the GL view's thread.
 */
package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.engine.SoundManager;
import com.zalbenor.tankbattle.item.Tank;

/**
 * 定义游戏引擎的监听器
 *
 */
class MainGameListener implements BlockEngineInterface.Listener {
	/**
	 * 定义主程序
	 */
	final MainActivity activity;

	/**
	 * 构造方法
	 * @param activity
	 */
	MainGameListener(MainActivity activity) {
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
		double rand = this.activity.random.nextDouble();
		// rand is uniform in [0,1), so the open interval (0.48, 0.5) is hit on about 2% of
		// collections. Only then is a card added at the item's x and z, with y raised by half its
		// barrel length, and the pickup sound played.
		if(rand > 0.48 && rand < 0.5){
			// 在原位置，留下一张奖券
			this.activity.statusView.addCard(received.getX()
					, received.getY() + received.getBarrelLength() / 2.0f, received.getZ(), 50);
			// 播放拾取音效
		    SoundManager.getInstance().playPickup();
		}
	}

	/**
	 * 游戏结束时
	 */
	@Override
	public void onGameEnd(boolean won) {
		// Posting to glView moves the result handling onto that view's UI thread.
		activity.glView.post(new MainResultRunnable(this, won));
	}
}
