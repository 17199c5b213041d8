/*
 * When run, invalidates only MainActivity's status view, queuing a repaint of that one view on the
 * next draw pass.
 */
package com.zalbenor.tankbattle;

/**
 * 主程序刷新线程
 *
 */
class MainInvalidateRunnable implements Runnable {
	/**
	 * 主程序的实例
	 */
    final MainActivity activity;

    /**
     * 构造方法
     * @param activity 主程序的实例
     */
    MainInvalidateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 执行状态视图的刷新
        activity.statusView.invalidate();
    }
}
