/*
 * Tells the 2D status view whether a world point can be seen and where it falls on screen.
 * Visibility is a line of sight in the x-z plane, from the player's render position to the point,
 * that is blocked by any wall box. Screen mapping is delegated to the scene view.
 */
package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.engine.collision.CollisionChecker;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils.Point2;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.view.SceneStatusView;

/**
 * 游戏状态显示对象的监听器(2D)
 *
 */
class SceneStatusListener implements SceneStatusView.OnScreenMapper {
    final Main2DActivity activity;
    
    /**
     * 构造方法
     * @param activity
     */
    SceneStatusListener(Main2DActivity activity) {
        this.activity = activity;
    }

    /**
     * 坐标是否在屏幕上
     * @param x 横坐标
     * @param y 纵坐标 
     * @param z 高度
     */
	@Override
	public boolean isOnScreen(float x, float y, float z) {
		
		// 目标点
		Point2 endPoint = null;
		// 起始点
		Point2 startPoint = null;
		
		// Before a world exists nothing can block the view, so every point counts as visible. y is
		// never read, so height does not affect the test.
		if(activity.world != null){

			// 起点为玩家坦克的坐标
			startPoint = new Point2(activity.world.getPlayer().getRenderX(),
					activity.world.getPlayer().getRenderZ());
			// 构造终点
			endPoint = new Point2(x,z);
			
			// 遍历场景中的所有Box
			for(Box box:activity.world.getWalls()){
				// 与box的4个角点构成的区域相交了，则不在屏幕上
				if(GeometryUtils.crossesPolygon(startPoint, endPoint,
						CollisionChecker.getBoxCorners(box, box.getX(), box.getZ()))){
					// The first wall whose four-corner outline the segment crosses ends the scan;
					// an item with a wall standing between it and the player is reported as off
					// screen.
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * 将3D的坐标转换为2D的屏幕坐标
	 * @param x
	 * @param y
	 * @param z
	 */
	@Override
	public BlockEngineInterface.HitResult toScreenPoint(float x, float y, float z) {
		return this.activity.sceneView.toScreen(x, y, z);
	}
}
