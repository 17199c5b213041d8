/*
 * Decides whether a world point is visible from the camera and maps points to screen coordinates
 * for the status view. Visibility is a line-of-sight test on the x–z plane, and y is not used. The
 * segment from the renderer's view position to the point must cross no wall box and no wood block
 * that is still standing. With no world loaded, every point counts as on screen.
 */
package com.zalbenor.tankbattle;

import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.engine.collision.CollisionChecker;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils.Point2;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.WoodBlock;
import com.zalbenor.tankbattle.view.SceneStatusView;

class CollisionCheckListener implements SceneStatusView.OnScreenMapper {
	final MainActivity activity;
	CollisionCheckListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean isOnScreen(float x, float y, float z) {
		//check with box/wall
		if(activity.world != null) {
			Point2 A = activity.renderer.getViewPosition();
			Point2 B = new Point2(x, z);
			for (Box aBox : activity.world.getWalls()) {
				Point2[] ob = CollisionChecker.getBoxCorners(aBox, aBox.getX(), aBox.getZ());
				//check whether cross
				if (GeometryUtils.crossesPolygon(A, B, ob)) {
					return false;
				}
			}
			for (WoodBlock aWood : activity.world.getWoodBlocks()) {
				// Destroyed blocks no longer block the line of sight.
				if (aWood.isDestroyed()) continue;
				Point2[] ob = CollisionChecker.getSquareCorners(aWood, aWood.getX(), aWood.getZ());
				if (GeometryUtils.crossesPolygon(A, B, ob)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public BlockEngineInterface.HitResult toScreenPoint(float x, float y, float z) {
		return activity.renderer.toScreenPoint(x, y, z);
	}
}
