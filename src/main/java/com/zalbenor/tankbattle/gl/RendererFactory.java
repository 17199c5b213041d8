package com.zalbenor.tankbattle.gl;

import android.content.Context;

import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.TankDebris;

import javax.microedition.khronos.opengles.GL10;

/**
 * Creates the Drawable2 for each kind of scene object. Every method receives the GL10, an Android
 * Context and a Renderable.
 */
public interface RendererFactory {
	public void reset();

	public Drawable2 createOverlayRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createBaseRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createSparkRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createBulletRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createFlagRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createShellRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createFlameRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createSmokeRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createTrackRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createMineRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createAnimatedGroundRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createWallRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createTankRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createPickupRenderer(GL10 gl,Context ctx,Renderable renderer);

	/**
	 * createDebrisEffect and createDebrisRenderer both take a TankDebris.DebrisType in addition to
	 * the common arguments.
	 */
	public Drawable2 createDebrisEffect(GL10 gl,Context ctx,TankDebris.DebrisType type,Renderable mRenderer);

	public Drawable2 createExplodeRenderer(GL10 gl,Context ctx,Renderable renderer);

	/**
	 * The only method that receives the GameState, plus two range values.
	 */
	public Drawable2 createItemRenderer(GL10 gl,Context ctx,GameState state,float range_x,float range_y,Renderable renderer);

	public Drawable2 createDebrisRenderer(GL10 gl,Context ctx,TankDebris.DebrisType type,Renderable renderer);

	public Drawable2 createLaserCannonRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createSkyRenderer(GL10 gl,Context ctx,float range,Renderable renderer);
}
