/*
 * Draws a tank's running gear: two rows of cylinder rollers and four flat plates, all offset from
 * a matrix that starts at identity. drawAtPosition goes through drawBody, which spins each roller
 * by the target's tread phase when the target is a Tank. drawWithRenderer goes through drawLayers,
 * which draws fewer rollers and no spin. Neither entry point translates to the target's position,
 * so the target is read only for the phase. Both draw methods copy the incoming matrix first,
 * leaving the caller's array unchanged.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Tank;

import javax.microedition.khronos.opengles.GL10;

public class TrackRenderer
		implements Drawable2 {

	private Entity target;

	private CylinderMesh tracks = null;
	private PlateModel barrel = null;

	public TrackRenderer(Bitmap capBitmap,Bitmap bitmap) {
		tracks = new CylinderMesh(0.55f,0.475f,30,capBitmap,bitmap,bitmap);
		barrel = new PlateModel(0.475f,4.9f,0.05f,0.0f,capBitmap,capBitmap);
	}

	@Override
	public Renderable getRenderer() {
		return tracks.getRenderer();
	}

	@Override
	public void setRenderer(Renderable mRenderer) {
		tracks.setRenderer(mRenderer);
		barrel.setRenderer(mRenderer);
	}

	@Override
	public void setItem(Entity item) {
		target = item;
	}

	@Override
	public void loadTexture(GL10 gl) {
		tracks.loadTexture(gl);
		barrel.loadTexture(gl);
	}

	public void drawBody(GL10 gl,float[] mMatrix) {
		float[] mLocalMatrix = new float[16];
		float[] mPhaseMatrix = new float[16];
		float[] mResultMatrix = new float[16];
		Matrix.setIdentityM(mPhaseMatrix, 0);
		System.arraycopy(mMatrix,0,mLocalMatrix,0,16);
		// The phase rotation lives in its own matrix and is multiplied on the right at each draw.
		// It therefore turns a roller about its own y axis after placement, without disturbing the
		// running placement in mLocalMatrix.
		if (target != null && target instanceof Tank) {
			Matrix.rotateM(mPhaseMatrix, 0, ((Tank)target).getTreadPhase(), 0, 1, 0);
		}
		Matrix.rotateM(mLocalMatrix, 0, 90, 0, 0, 1);
		Matrix.translateM(mLocalMatrix, 0, 0.55f, 0f, 0f);
		Matrix.translateM(mLocalMatrix, 0, 0f, 1.425f, 2.45f);
		// Five rollers per row, spaced 4.9/4 = 1.225 apart: the row starts at z = 2.45 and steps
		// through 1.225, 0 and -1.225 to -2.45 in the rotated frame.
		float roller_displace = 4.9f / 4;
		Matrix.multiplyMM(mResultMatrix, 0, mLocalMatrix, 0, mPhaseMatrix, 0);
		tracks.draw(gl,mResultMatrix);
		for (int k = 1; k < 5; k++) {
			Matrix.translateM(mLocalMatrix, 0, 0f, 0f, -roller_displace);
			Matrix.multiplyMM(mResultMatrix, 0, mLocalMatrix, 0, mPhaseMatrix, 0);
			tracks.draw(gl,mResultMatrix);
		}
		// Moves 3.325 along the rotated y axis to the second row, which is then walked back from
		// -2.45 up to 2.45.
		Matrix.translateM(mLocalMatrix, 0, 0f, -3.325f, 0f);
		Matrix.multiplyMM(mResultMatrix, 0, mLocalMatrix, 0, mPhaseMatrix, 0);
		tracks.draw(gl,mResultMatrix);
		for (int k = 1; k < 5; k++) {
			Matrix.translateM(mLocalMatrix, 0, 0f, 0f, roller_displace);
			Matrix.multiplyMM(mResultMatrix, 0, mLocalMatrix, 0, mPhaseMatrix, 0);
			tracks.draw(gl,mResultMatrix);
		}
		// Barrels.
		System.arraycopy(mMatrix,0,mLocalMatrix,0,16);
		// Plates are placed from a fresh copy of the incoming matrix, not from the rotated roller
		// frame. Two sit at x = 1.6625, the second 1.1 higher in y, and the same pair sits at x =
		// -1.6625.
		Matrix.translateM(mLocalMatrix, 0, 1.6625f, 0f, 0f);
		barrel.draw(gl,mLocalMatrix);
		Matrix.translateM(mLocalMatrix, 0, 0f, 1.1f, 0f);
		barrel.draw(gl,mLocalMatrix);
		System.arraycopy(mMatrix,0,mLocalMatrix,0,16);
		Matrix.translateM(mLocalMatrix, 0, -1.6625f, 0f, 0f);
		barrel.draw(gl,mLocalMatrix);
		Matrix.translateM(mLocalMatrix, 0, 0f, 1.1f, 0f);
		barrel.draw(gl,mLocalMatrix);
	}

	@Override
	public void drawAtPosition(GL10 gl) {
		float[] mMatrix = new float[16];
		Matrix.setIdentityM(mMatrix, 0);
		drawBody(gl,mMatrix);
	}

	public void drawLayers(GL10 gl,float[] mMatrix) {
		float[] mLocalMatrix = new float[16];
		System.arraycopy(mMatrix,0,mLocalMatrix,0,16);
		Matrix.rotateM(mLocalMatrix, 0, 90f, 0f, 0f, 1f);
		Matrix.translateM(mLocalMatrix, 0, 0f, 0.55f, 0f);
		Matrix.translateM(mLocalMatrix, 0, 1.6625f, 0f, 2.45f);
		tracks.drawTransformed(gl,mLocalMatrix);
		// Only the two end rollers per row, 4.9 apart in z, with the rows 2.85 apart; no
		// tread-phase rotation is applied on this path.
		Matrix.translateM(mLocalMatrix, 0, 0f, 0f, -4.9f);
		tracks.drawTransformed(gl,mLocalMatrix);
		Matrix.translateM(mLocalMatrix, 0, -2.85f, 0f, 0f);
		tracks.drawTransformed(gl,mLocalMatrix);
		Matrix.translateM(mLocalMatrix, 0, 0f, 0f, 4.9f);
		tracks.drawTransformed(gl,mLocalMatrix);
		System.arraycopy(mMatrix,0,mLocalMatrix,0,16);
		Matrix.translateM(mLocalMatrix, 0, 1.6625f, 0f, 0f);
		barrel.drawTransformed(gl,mLocalMatrix);
		Matrix.translateM(mLocalMatrix, 0, 0f, 1.1f, 0f);
		barrel.drawTransformed(gl,mLocalMatrix);
		System.arraycopy(mMatrix,0,mLocalMatrix,0,16);
		Matrix.translateM(mLocalMatrix, 0, -1.6625f, 0f, 0f);
		barrel.drawTransformed(gl,mLocalMatrix);
		Matrix.translateM(mLocalMatrix, 0, 0f, 1.1f, 0f);
		barrel.drawTransformed(gl,mLocalMatrix);
	}

	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] mMatrix = new float[16];
		Matrix.setIdentityM(mMatrix, 0);
		drawLayers(gl,mMatrix);
	}

}
