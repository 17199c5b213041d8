/*
 * Draws a projectile entity as a sphere with a thin cylinder above it, both textured from one
 * bitmap. drawAtPosition and drawWithRenderer skip destroyed items, translate to the item's
 * position, and hand the matrix to drawWithMatrix or drawWithMatrixAlt, which differ only in
 * calling draw or drawTransformed.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.Entity;

import javax.microedition.khronos.opengles.GL10;

public class ProjectileModel implements Drawable2{

	private Entity item;
	
	private SphereMesh body;
	private CylinderMesh track;

	public ProjectileModel(Bitmap bullet_texture) {
		body = new SphereMesh(Bomb.bombOffset, 9, bullet_texture);
		track = new CylinderMesh(0.05f, 0.05f, 9, bullet_texture, bullet_texture, bullet_texture);
	}
	
	@Override
	public Renderable getRenderer() {
		return body.getRenderer();
	}
	
	@Override
	public void setRenderer(Renderable renderer) {
		body.setRenderer(renderer);
		track.setRenderer(renderer);
	}
	
	@Override
	public void setItem(Entity item) {
		this.item = item;
	}

	@Override
	public void loadTexture(GL10 gl) {
		body.loadTexture(gl);
		track.loadTexture(gl);
	}

	public void drawWithMatrix(GL10 gl, float[] matrix) {
		// Translates matrix in place twice by Bomb.bombOffset: the sphere is drawn one offset up
		// and the cylinder two offsets up, and the caller's array stays changed.
		Matrix.translateM(matrix, 0, 0.0f, Bomb.bombOffset, 0.0f);
		body.draw(gl, matrix);
		Matrix.translateM(matrix, 0, 0.0f, Bomb.bombOffset, 0.0f);
		track.draw(gl, matrix);
	}

	@Override
	public void drawAtPosition(GL10 gl) {
		float[] transformation = new float[16];
		Matrix.setIdentityM(transformation, 0);

		if (item != null) {
			if (item.isDestroyed()) return;

			// Only position is applied; the item's angle is never read.
			Matrix.translateM(transformation, 0, item.getX(), item.getY(), item.getZ());
		}
		drawWithMatrix(gl, transformation);
	}

	public void drawWithMatrixAlt(GL10 gl, float[] matrix) {
		Matrix.translateM(matrix, 0, 0.0f, Bomb.bombOffset, 0.0f);
		body.drawTransformed(gl, matrix);
		Matrix.translateM(matrix, 0, 0.0f, Bomb.bombOffset, 0.0f);
		track.drawTransformed(gl, matrix);
	}
	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] transformation = new float[16];
		Matrix.setIdentityM(transformation, 0);

		if (item != null) {
			if (item.isDestroyed()) return;

			Matrix.translateM(transformation, 0, item.getX(), item.getY(), item.getZ());
		}
		drawWithMatrixAlt(gl, transformation);
	}
}
