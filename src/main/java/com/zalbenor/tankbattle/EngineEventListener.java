/*
 * Forwards each engine tick to the activity's refreshRender, so rendering is refreshed once per
 * tick.
 */
package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.BlockEngineInterface;

class EngineEventListener implements BlockEngineInterface.EngineListener {
	final MainActivity activity;
	EngineEventListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onEngineTick() {
		activity.refreshRender();
	}
}
