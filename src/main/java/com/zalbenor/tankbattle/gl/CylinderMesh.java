package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;

import com.zalbenor.tankbattle.gl.TriangleMesh.TexCoord;
import com.zalbenor.tankbattle.gl.TriangleMesh.Triangle;
import com.zalbenor.tankbattle.gl.TriangleMesh.Vector3;

import javax.microedition.khronos.opengles.GL10;

/**
 * Closed cylinder standing on the origin: its axis runs along +y from y = 0 to y = height. The
 * top cap, the side and the bottom cap are three meshes, each with its own texture.
 */
public class CylinderMesh {

	private TriangleMesh top, side, bottom;

	public CylinderMesh(float radius, float height, int segments, Bitmap topBitmap, Bitmap sideBitmap, Bitmap bottomBitmap) {
		top = new TriangleMesh(topBitmap);
		side = new TriangleMesh(sideBitmap);
		bottom = new TriangleMesh(bottomBitmap);
		Vector3 topCentre = new Vector3(0, height, 0);
		Vector3 bottomCentre = new Vector3(0, 0, 0);
		TexCoord centre = new TexCoord(0.5f, 0.5f);
		for (int i = 0; i < segments; i++) {
			double a0 = i * 2 * Math.PI / segments, a1 = (i + 1) * 2 * Math.PI / segments;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			Vector3 b0 = new Vector3(radius * c0, 0, radius * s0), b1 = new Vector3(radius * c1, 0, radius * s1);
			Vector3 t0 = new Vector3(radius * c0, height, radius * s0), t1 = new Vector3(radius * c1, height, radius * s1);
			// The side wraps the texture once around; the caps map the disc onto the texture's
			// inscribed circle. Corner order makes every face normal point outward.
			TexCoord ub0 = new TexCoord((float) i / segments, 0), ub1 = new TexCoord((float) (i + 1) / segments, 0);
			TexCoord ut0 = new TexCoord((float) i / segments, 1), ut1 = new TexCoord((float) (i + 1) / segments, 1);
			side.addTriangle(new Triangle(b0, t1, b1, ub0, ut1, ub1));
			side.addTriangle(new Triangle(b0, t0, t1, ub0, ut0, ut1));
			TexCoord d0 = new TexCoord(0.5f + 0.5f * c0, 0.5f + 0.5f * s0), d1 = new TexCoord(0.5f + 0.5f * c1, 0.5f + 0.5f * s1);
			top.addTriangle(new Triangle(topCentre, t1, t0, centre, d1, d0));
			bottom.addTriangle(new Triangle(bottomCentre, b0, b1, centre, d0, d1));
		}
		top.uploadBuffers();
		side.uploadBuffers();
		bottom.uploadBuffers();
	}

	public Renderable getRenderer() {
		return side.getRenderer();
	}

	public void setRenderer(Renderable renderer) {
		top.setRenderer(renderer);
		side.setRenderer(renderer);
		bottom.setRenderer(renderer);
	}

	public void loadTexture(GL10 gl) {
		top.loadTexture(gl);
		side.loadTexture(gl);
		bottom.loadTexture(gl);
	}

	public void draw(GL10 gl, float[] matrix) {
		top.draw(gl, matrix);
		side.draw(gl, matrix);
		bottom.draw(gl, matrix);
	}

	public void drawTransformed(GL10 gl, float[] matrix) {
		top.drawTransformed(gl, matrix);
		side.drawTransformed(gl, matrix);
		bottom.drawTransformed(gl, matrix);
	}
}
