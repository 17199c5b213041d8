/*
 * Wraps a 30-segment CylinderMesh as the roller fragment and draws it posed by the entity given to
 * setItem. drawAtPosition and drawWithRenderer build a model matrix from a TankDebris's position
 * and angles. drawRotated and drawShadow then each add the same fixed turn and shift before
 * calling the cylinder's draw or drawTransformed.
 */
package com.zalbenor.tankbattle.gl.debris;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.gl.CylinderMesh;
import com.zalbenor.tankbattle.gl.Drawable2;
import com.zalbenor.tankbattle.gl.Renderable;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.TankDebris;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drawable2 for the roller fragment. It is a 30-segment CylinderMesh textured with the front
 * bitmap and the side bitmap passed twice.
 */
public class RollerDebrisModel implements Drawable2
{

	/**
	 * Created once in the constructor; the side bitmap fills two of the three texture slots.
	 */
	private CylinderMesh cylinder = null;
	private Entity debris;
	
	public RollerDebrisModel(Bitmap frontBitmap, Bitmap sideBitmap)
	{
		cylinder = new CylinderMesh(0.55f, 0.475f, 30, frontBitmap, sideBitmap, sideBitmap);
	}

	@Override
	public Renderable getRenderer() {
		return cylinder.getRenderer();
	}

	@Override
	public void setRenderer(Renderable renderer) {
		cylinder.setRenderer(renderer);
	}

	@Override
	public void setItem(Entity debris) {
		this.debris = debris;
	}

	@Override
	public void loadTexture(GL10 gl) {
		cylinder.loadTexture(gl);
	}

	public void drawRotated(GL10 gl, float[] matrix) {
		// Lay the cylinder on its side and shift it by its length
		float[] tsMatrix = new float[16];
		float[] outMatrix = new float[16];
		Matrix.setIdentityM(tsMatrix, 0);
		// The turn is 90 degrees about z, and the translation then runs along the rotated x axis.
		// multiplyMM(out, matrix, ts) puts ts on the right, so this local turn applies before the
		// entity's pose.
		Matrix.rotateM(tsMatrix, 0, 90, 0, 0, 1);
		Matrix.translateM(tsMatrix, 0, 0.55f, 0, 0);
		Matrix.multiplyMM(outMatrix, 0, matrix, 0, tsMatrix, 0);
		cylinder.draw(gl, outMatrix);
	}

	@Override
	public void drawAtPosition(GL10 gl) {
		float[] matrix = new float[16];
		Matrix.setIdentityM(matrix, 0);
		// Only a TankDebris supplies position and angles. Otherwise the roller draws at the
		// origin, and destroyed debris draws nothing.
		if(debris != null && debris instanceof TankDebris)
		{
			TankDebris tankDebris = (TankDebris)debris;
			if(tankDebris.isDestroyed())
				return;
			Matrix.translateM(matrix, 0, tankDebris.getX(), tankDebris.getY(), tankDebris.getZ());
			Matrix.rotateM(matrix, 0, (float)(tankDebris.getAngle()*180/Math.PI+90), 0, -1, 0);
			Matrix.rotateM(matrix, 0, (float)(tankDebris.getAngleY()*180/Math.PI), -1, 0, 0);
		}
		drawRotated(gl, matrix);
	}

	/**
	 * Applies the same local transform as drawRotated; keep the two in step, or the two passes
	 * will not line up.
	 */
	public void drawShadow(GL10 gl, float[] matrix) {
		float[] tsMatrix = new float[16];
		float[] outMatrix = new float[16];
		Matrix.setIdentityM(tsMatrix, 0);
		Matrix.rotateM(tsMatrix, 0, 90, 0, 0, 1);
		Matrix.translateM(tsMatrix, 0, 0.55f, 0, 0);
		Matrix.multiplyMM(outMatrix, 0, matrix, 0, tsMatrix, 0);
		cylinder.drawTransformed(gl, outMatrix);
	}
	
	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] matrix = new float[16];
		Matrix.setIdentityM(matrix, 0);
		if(debris != null && debris instanceof TankDebris)
		{
			TankDebris tankDebris = (TankDebris)debris;
			if(tankDebris.isDestroyed())
				return;
			Matrix.translateM(matrix, 0, tankDebris.getX(), tankDebris.getY(), tankDebris.getZ());
			Matrix.rotateM(matrix, 0, (float)(tankDebris.getAngle()*180/Math.PI+90), 0, -1, 0);
			Matrix.rotateM(matrix, 0, (float)(tankDebris.getAngleY()*180/Math.PI), -1, 0, 0);
		}
		drawShadow(gl, matrix);
	}
}
