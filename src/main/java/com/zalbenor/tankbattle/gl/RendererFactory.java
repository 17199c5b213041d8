/*
 * Declares one creation method per drawable game element, plus reset. Each method returns a
 * Drawable2 built from the GL10 handle, an Android Context and the Renderable the caller wants it
 * to use. Implementations choose the concrete Drawable2 and its resources, while callers see only
 * this interface. Adding an element therefore means adding a method here and to every implementing
 * class.
 */
package com.zalbenor.tankbattle.gl;

import android.content.Context;

import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.TankDebris;

import javax.microedition.khronos.opengles.GL10;

public interface RendererFactory {
	public void reset();

	public Drawable2 createWoodBlockRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createBombRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createRedLaserRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createArmoryDebrisRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createOwnerFlagRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createShellRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createEnemyTankRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createGreenLaserRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createBombDebrisRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createWoodDebrisRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createArmoryRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createEnemyFlagRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createOwnerTankRenderer(GL10 gl,Context ctx,Renderable renderer);

	public Drawable2 createLaserCannonDebrisRenderer(GL10 gl,Context ctx,Renderable renderer);

	/**
	 * createOwnerDebrisRenderer and createEnemyDebrisRenderer both take a TankDebris.DebrisType in
	 * addition to the common arguments.
	 */
	public Drawable2 createOwnerDebrisRenderer(GL10 gl,Context ctx,TankDebris.DebrisType type,Renderable renderer);

	public Drawable2 createExplodeRenderer(GL10 gl,Context ctx,Renderable renderer);

	/**
	 * Unlike the other methods, the ground also takes the GameState and two extents, range_x and
	 * range_y, which it hands to whatever the implementation builds.
	 */
	public Drawable2 createGroundRenderer(GL10 gl,Context ctx,GameState state,float range_x,float range_y,Renderable renderer);

	public Drawable2 createEnemyDebrisRenderer(GL10 gl,Context ctx,TankDebris.DebrisType type,Renderable renderer);

	public Drawable2 createLaserCannonRenderer(GL10 gl,Context ctx,Renderable renderer);

	/**
	 * The sky takes a single range value rather than the two extents the ground uses.
	 */
	public Drawable2 createSkyRenderer(GL10 gl,Context ctx,float range,Renderable renderer);
}
