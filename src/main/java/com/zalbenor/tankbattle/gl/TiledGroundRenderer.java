/*
 * Covers a width by depth area with copies of one textured tile. The grid is centred on the
 * assigned entity's position, or on the origin when none is set. drawAtPosition builds the base
 * matrix, and drawTiles steps a copy of it across the grid, drawing the tile once per cell.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.tankbattle.item.Entity;

public class TiledGroundRenderer implements Drawable2 {

	private TexturedQuad tiles;
	private float columns = 10.0f, rows = 10.0f;
	private float width, depth, cellWidth, cellDepth;
	private Entity target;
	
	public TiledGroundRenderer(float width, float depth, float z, Bitmap bitmap)
	{
		this.depth = depth;
		this.width = width;
		// With the default 10 by 10 grid, a width of 20 gives 2-unit cells, and the tile is built
		// at that cell size.
		cellWidth = width / columns;
		cellDepth = depth / rows;
		tiles = new TexturedQuad(width / columns, depth /rows, z, bitmap);
	}

	@Override
	public Renderable getRenderer() {
		return tiles.getRenderer();
	}

	@Override
	public void setRenderer(Renderable renderer) {
		tiles.setRenderer(renderer);
	}

	@Override
	public void setItem(Entity target)
	{
		this.target = target;
	}
	
	//Loads the texture with OpenGL.
	
	@Override
	public void loadTexture(GL10 gl) {
		tiles.loadTexture(gl);
	}

    //Draw the tiles.
	public void drawTiles(GL10 gl, float[] matrix)
	{
		float[] model = new float[16];
		
		// The bounds are inclusive, so 11 columns of 11 tiles are drawn; for width 20 the columns
		// start at x=-10, -8, and so on up to +10.
		for (float x=0; x<=columns; x++)
		{
			// Each column starts from a fresh copy of the base matrix, while the inner loop adds
			// one cell depth per tile, starting from z=-depth/2.
			System.arraycopy(matrix, 0, model, 0, 16);
			Matrix.translateM(model, 0, -width / 2.0f + x * cellWidth, 0.0f, -depth / 2.0f);
			
			for (int y=0; y<=rows; y++)
			{
				tiles.draw(gl, model);
				Matrix.translateM(model, 0, 0.0f, 0.0f, cellDepth);
			}
		}
	}

	@Override
	public void drawAtPosition(GL10 gl) {
		float[] model = new float[16];
		Matrix.setIdentityM(model, 0);
		
		if (target != null) {
			Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
		}
		
		drawTiles(gl, model);
	}

	@Override
	public void drawWithRenderer(GL10 gl) {
		//No implementation.
	}
	
}
