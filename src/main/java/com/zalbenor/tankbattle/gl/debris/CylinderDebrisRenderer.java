/*
 * Draws one cylindrical debris piece from a single CylinderMesh built from two bitmaps, placed by
 * a model matrix taken from the attached entity. A TankDebris that is not destroyed supplies a
 * position and two angles. A destroyed one draws nothing, and a missing or other entity draws at
 * the origin. Both draw paths move the mesh 1.5 units down its own Y axis first and differ only in
 * calling the mesh's draw or drawTransformed.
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

public class CylinderDebrisRenderer implements Drawable2 {

	private CylinderMesh mesh;
	private Entity debris;
	
	public CylinderDebrisRenderer(Bitmap side, Bitmap rect) {
		mesh = new CylinderMesh(0.1f, 3f, 16, side, rect, rect);
	}
	
	@Override
	public Renderable getRenderer() {
		return mesh.getRenderer();
	}

	@Override
	public void setRenderer(Renderable r) {
		mesh.setRenderer(r);
	}

	@Override
	public void setItem(Entity e) {
		this.debris = e;
	}

	@Override
	public void loadTexture(GL10 gl) {
		mesh.loadTexture(gl);
	}

	public void drawWithMatrix(GL10 gl, float[] projectMatrix) {
		// shift the cylinder down by half its length before applying the given matrix
		float[] tmp = new float[16], result = new float[16];
		Matrix.setIdentityM(tmp, 0);
		Matrix.translateM(tmp, 0, 0f, -1.5f, 0f);
		// projectMatrix times tmp applies the shift in the mesh's local frame, before any rotation
		// or translation.
		Matrix.multiplyMM(result, 0, projectMatrix, 0, tmp, 0);
		mesh.draw(gl, result);
	}
	
	@Override
	public void drawAtPosition(GL10 gl) {
		float[] projectMatrix = new float[16];
		Matrix.setIdentityM(projectMatrix, 0);
		if (debris != null && debris instanceof TankDebris) {
			TankDebris tdebris = (TankDebris) debris;
			if(tdebris.isDestroyed()) return;
			// translateM and rotateM multiply on the right, so vertices are tilted about -X first,
			// then turned about -Y, then moved to the entity's position. The angles are in
			// radians; for example, getAngle = pi/2 gives 90 + 90 = 180 degrees about -Y.
			Matrix.translateM(projectMatrix, 0, tdebris.getX(), tdebris.getY(), tdebris.getZ());
			Matrix.rotateM(projectMatrix, 0, (float) (tdebris.getAngle() * 180.0 / Math.PI + 90),
					0f, -1f, 0f);
			Matrix.rotateM(projectMatrix, 0, (float) (tdebris.getAngleY() * 180.0 / Math.PI),
					-1f, 0f, 0f);
		}
		drawWithMatrix(gl, projectMatrix);
	}
	
	public void drawWithMatrixShaded(GL10 gl, float[] projectMatrix) {
		float[] tmp = new float[16], result = new float[16];
		Matrix.setIdentityM(tmp, 0);
		Matrix.translateM(tmp, 0, 0f, -1.5f, 0f);
		Matrix.multiplyMM(result, 0, projectMatrix, 0, tmp, 0);
		mesh.drawTransformed(gl, result);
	}
	
	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] projectMatrix = new float[16];
		Matrix.setIdentityM(projectMatrix, 0);
		if (debris != null && debris instanceof TankDebris) {
			TankDebris tdebris = (TankDebris) debris;
			if(tdebris.isDestroyed()) return;
			Matrix.translateM(projectMatrix, 0, tdebris.getX(), tdebris.getY(), tdebris.getZ());
			Matrix.rotateM(projectMatrix, 0, (float) (tdebris.getAngle() * 180.0 / Math.PI + 90),
					0f, -1f, 0f);
			Matrix.rotateM(projectMatrix, 0, (float) (tdebris.getAngleY() * 180.0 / Math.PI),
					-1f, 0f, 0f);
		}
		// Builds the same matrix as drawAtPosition and differs only in this final call.
		drawWithMatrixShaded(gl, projectMatrix);
	}

}
