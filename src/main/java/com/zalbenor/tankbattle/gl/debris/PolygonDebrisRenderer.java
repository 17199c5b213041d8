/*
 * Draws one four-cornered debris piece whose TetrahedronMesh is built once from a size and a
 * bitmap. A model matrix taken from the attached entity places it. A PolygonDebris that is not
 * destroyed supplies a position and two angles. A destroyed one is skipped, and a missing or other
 * entity draws at the origin. No offset is added before placement, and the two draw paths differ
 * only in calling the mesh's draw or drawTransformed.
 */
package com.zalbenor.tankbattle.gl.debris;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.gl.Drawable2;
import com.zalbenor.tankbattle.gl.Renderable;
import com.zalbenor.tankbattle.gl.TetrahedronMesh;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.PolygonDebris;

import javax.microedition.khronos.opengles.GL10;

public class PolygonDebrisRenderer implements Drawable2 {

	private TetrahedronMesh mesh = null;
	private Entity debris;
	
	public PolygonDebrisRenderer(float size, Bitmap bitmap) {
		// Three corners lie on the plane y = -size/2 and the fourth at y = size. For size 2, l =
		// -1 and cos(pi/6) is about 0.866, which gives (2,-1,0), (-1,-1,1.732), (-1,-1,-1.732) and
		// (0,2,0).
		float l = -size / 2;
		TetrahedronMesh.Vector3 vertex1 = new TetrahedronMesh.Vector3(size, l, 0f);
		TetrahedronMesh.Vector3 vertex2 = new TetrahedronMesh.Vector3(l, l, (float) (size * Math.cos(Math.PI / 6.f)));
		TetrahedronMesh.Vector3 vertex3 = new TetrahedronMesh.Vector3(l, l, -(float) (size * Math.cos(Math.PI / 6.f)));
		TetrahedronMesh.Vector3 vertex4 = new TetrahedronMesh.Vector3(0f, size, 0f);
		
		mesh = new TetrahedronMesh(vertex1, vertex2, vertex3, vertex4, bitmap);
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
		mesh.draw(gl, projectMatrix);
	}
	
	@Override
	public void drawAtPosition(GL10 gl) {
		float[] projectMatrix = new float[16];
		Matrix.setIdentityM(projectMatrix, 0);
		if (debris != null && debris instanceof PolygonDebris) {
			PolygonDebris tdebris = (PolygonDebris) debris;
			if(tdebris.isDestroyed()) return;
			// Right-multiplied, so the mesh is rotated about -X by getAngleY, then about -Y by
			// getAngle plus 90 degrees, then translated to the entity's position.
			Matrix.translateM(projectMatrix, 0, tdebris.getX(), tdebris.getY(), tdebris.getZ());
			Matrix.rotateM(projectMatrix, 0, (float) (tdebris.getAngle() * 180.0 / Math.PI + 90),
					0f, -1f, 0f);
			Matrix.rotateM(projectMatrix, 0, (float) (tdebris.getAngleY() * 180.0 / Math.PI),
					-1f, 0f, 0f);
		}
		drawWithMatrix(gl, projectMatrix);
	}
	
	public void drawWithMatrixShaded(GL10 gl, float[] projectMatrix) {
		mesh.drawTransformed(gl, projectMatrix);
	}
	
	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] projectMatrix = new float[16];
		Matrix.setIdentityM(projectMatrix, 0);
		if (debris != null && debris instanceof PolygonDebris) {
			PolygonDebris tdebris = (PolygonDebris) debris;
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
