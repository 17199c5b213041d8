/*
 * When run, invalidates both of the 2D activity's views, the scene view first and then the status
 * view, so the framework repaints them on its next draw pass.
 */
package com.zalbenor.tankbattle;

/**
 * 主程序刷新线程
 *
 */
class ActivityInvalidateRunnable implements Runnable {
	/**
	 * 主程序的实例
	 */
    final Main2DActivity activity;

    /**
     * 构造方法
     * @param activity 主程序的实例
     */
    ActivityInvalidateRunnable(Main2DActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    	// 执行场景视图的刷新
        activity.sceneView.invalidate();
        
        // 执行状态视图的刷新
        activity.statusView.invalidate();
    }
}
