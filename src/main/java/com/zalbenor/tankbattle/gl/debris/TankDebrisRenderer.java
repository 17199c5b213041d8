/*
 * Builds one fixed shell mesh during construction and draws it placed by the attached TankDebris.
 * buildMesh traces a nine-point profile in the YZ plane, copied at x = -2 and x = +2. It joins
 * neighbouring pairs into a band around the profile and covers each end with a triangle fan, then
 * calls uploadBuffers once. Texture coordinates are shifted so that none is negative before they
 * reach the mesh. The draw calls build a matrix from the entity's position and two angles, skip
 * destroyed debris, draw a missing or other entity at the origin, and use either the mesh's draw
 * or its drawTransformed.
 */
package com.zalbenor.tankbattle.gl.debris;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.gl.Drawable2;
import com.zalbenor.tankbattle.gl.Renderable;
import com.zalbenor.tankbattle.gl.TriangleMesh;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.TankDebris;

import javax.microedition.khronos.opengles.GL10;

public class TankDebrisRenderer implements Drawable2 {

	private TriangleMesh mesh;
	private Entity debris;
	
	public TankDebrisRenderer(Bitmap bitmap) {
		mesh = new TriangleMesh(bitmap);
		// buildMesh runs in the constructor, so the mesh has every triangle and has had
		// uploadBuffers called before any draw or loadTexture.
		initialize();
	}
	
	private void initialize() {
		this.buildMesh();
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
	
	protected void buildMesh() {
		final float UNIT = 1;
		
		// Even indices sit at x = -2 and odd ones at x = +2 with equal y and z, so entries i and
		// i+1 form a pair; the last pair repeats the first so the band closes. Along the profile,
		// y runs -0.375, 0, 0.275 at z = -3.3, then 0.375 at z = -2 and z = 2, and comes back down
		// the same way at z = 3.3.
		TriangleMesh.Vector3[] vector3s = new TriangleMesh.Vector3[] {
				new TriangleMesh.Vector3(-UNIT * 2, -UNIT * .75f / 2, -UNIT * 3.3f),
				new TriangleMesh.Vector3(UNIT * 2, -UNIT * .75f / 2, -UNIT * 3.3f),
				new TriangleMesh.Vector3(-UNIT * 2, 0, -UNIT * 3.3f),
				new TriangleMesh.Vector3(UNIT * 2, 0, -UNIT * 3.3f),
				new TriangleMesh.Vector3(-UNIT * 2, 0.27499998f, -UNIT * 3.3f),
				new TriangleMesh.Vector3(UNIT * 2, 0.27499998f, -UNIT * 3.3f),
				new TriangleMesh.Vector3(-UNIT * 2, UNIT * .75f / 2, -UNIT * 2f),
				new TriangleMesh.Vector3(UNIT * 2, UNIT * .75f / 2, -UNIT * 2f),
				new TriangleMesh.Vector3(-UNIT * 2, UNIT * .75f / 2, UNIT * 2f),
				new TriangleMesh.Vector3(UNIT * 2, UNIT * .75f / 2, UNIT * 2f),
				new TriangleMesh.Vector3(-UNIT * 2, 0.27499998f, UNIT * 3.3f),
				new TriangleMesh.Vector3(UNIT * 2, 0.27499998f, UNIT * 3.3f),
				new TriangleMesh.Vector3(-UNIT * 2, 0, UNIT * 3.3f),
				new TriangleMesh.Vector3(UNIT * 2, 0, UNIT * 3.3f),
				new TriangleMesh.Vector3(-UNIT * 2, -UNIT * .75f / 2, UNIT * 3.3f),
				new TriangleMesh.Vector3(UNIT * 2, -UNIT * .75f / 2, UNIT * 3.3f),
				new TriangleMesh.Vector3(-UNIT * 2, -UNIT * .75f / 2, -UNIT * 3.3f),
				new TriangleMesh.Vector3(UNIT * 2, -UNIT * .75f / 2, -UNIT * 3.3f)
		};
		
		// Holds one coordinate per vertex above, in the same order; u separates the two sides and
		// v follows the profile from -0.41 to 0.41.
		TriangleMesh.TexCoord[] uvs = new TriangleMesh.TexCoord[] {
				new TriangleMesh.TexCoord(-0.2f, -0.41f),
				new TriangleMesh.TexCoord(0.2f, -0.41f),
				new TriangleMesh.TexCoord(-0.2f, -0.37f),
				new TriangleMesh.TexCoord(0.2f, -0.37f),
				new TriangleMesh.TexCoord(-0.2f, -0.33f),
				new TriangleMesh.TexCoord(0.2f, -0.33f),
				new TriangleMesh.TexCoord(-0.2f, -0.2f),
				new TriangleMesh.TexCoord(0.2f, -0.2f),
				new TriangleMesh.TexCoord(-0.2f, 0.2f),
				new TriangleMesh.TexCoord(0.2f, 0.2f),
				new TriangleMesh.TexCoord(-0.2f, 0.33f),
				new TriangleMesh.TexCoord(0.2f, 0.33f),
				new TriangleMesh.TexCoord(-0.2f, 0.37f),
				new TriangleMesh.TexCoord(0.2f, 0.37f),
				new TriangleMesh.TexCoord(-0.2f, 0.41f),
				new TriangleMesh.TexCoord(0.2f, 0.41f),
				new TriangleMesh.TexCoord(-0.2f, -0.41f),
				new TriangleMesh.TexCoord(0.2f, -0.41f)
		};
		// adjust coords
		float minU = 0f, minV = 0f;
		// Subtracting the smallest u and v lifts every coordinate to zero or above. Here minU =
		// -0.2 and minV = -0.41, so (-0.2,-0.41) becomes (0,0) and (0.2,0.41) becomes (0.4,0.82).
		// The minima start at 0, so coordinates that are already non-negative stay unchanged. Each
		// entry is its own object, so each one is shifted once.
		for(TriangleMesh.TexCoord coord : uvs) {
			if(coord.u < minU) minU = coord.u;
			if(coord.v < minV) minV = coord.v;
		}
		for(TriangleMesh.TexCoord coord : uvs) {
			coord.u -= minU;
			coord.v -= minV;
		}
		
		// outer strip: two triangles per pair of consecutive vertex pairs
		for(int i = 3; i < vector3s.length; i += 2) {
			// i runs 3, 5, ..., 17, eight steps that each join pair (i-3, i-2) with pair (i-1, i)
			// into a quad. i = 3 gives triangles 3,1,0 and 0,2,3, and i = 17 joins the repeated
			// first pair, for 16 triangles in all.
			mesh.addTriangle(new TriangleMesh.Triangle(vector3s[i], vector3s[i - 2], vector3s[i - 3],
					uvs[i], uvs[i - 2], uvs[i - 3]));
			mesh.addTriangle(new TriangleMesh.Triangle(vector3s[i - 3], vector3s[i - 1], vector3s[i],
					uvs[i - 3], uvs[i - 1], uvs[i]));
		}
		
		// Both end caps share these coordinates; the right fan and the left fan each use every
		// entry.
		TriangleMesh.TexCoord[] wheelUvs = new TriangleMesh.TexCoord[] {
				new TriangleMesh.TexCoord(0.075f, -0.33f),
				new TriangleMesh.TexCoord(0.0375f, -0.33f),
				new TriangleMesh.TexCoord(0.14f, -0.33f),
				new TriangleMesh.TexCoord(0.15f, -0.2f),
				new TriangleMesh.TexCoord(0.15f, 0.2f),
				new TriangleMesh.TexCoord(0.14f, 0.33f),
				new TriangleMesh.TexCoord(0.0375f, 0.33f),
				new TriangleMesh.TexCoord(0.075f, 0.33f)
				};
		// Every u is already positive and the lowest v is -0.33, so only v moves: (0.075,-0.33)
		// becomes (0.075,0) and v then spans 0 to 0.66.
		float wMinU = 0f, wMinV = 0f;
		for(TriangleMesh.TexCoord coord : wheelUvs) {
			if(coord.u < wMinU) wMinU = coord.u;
			if(coord.v < wMinV) wMinV = coord.v;
		}
		for(TriangleMesh.TexCoord coord : wheelUvs) {
			coord.u -= wMinU;
			coord.v -= wMinV;
		}
		// The x = +2 end is a fan around vertex 1 over the odd vertices. Its twin at x = -2 fans
		// around vertex 0 with the even vertices listed in reverse, so the two caps wind in
		// opposite directions, as their faces point opposite ways.
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[1], vector3s[3], vector3s[5],
				wheelUvs[0], wheelUvs[1], wheelUvs[2]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[4], vector3s[2], vector3s[0],
				wheelUvs[2], wheelUvs[1], wheelUvs[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[1], vector3s[5], vector3s[7],
				wheelUvs[0], wheelUvs[2], wheelUvs[3]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[6], vector3s[4], vector3s[0],
				wheelUvs[3], wheelUvs[2], wheelUvs[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[1], vector3s[7], vector3s[9],
				wheelUvs[0], wheelUvs[3], wheelUvs[4]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[8], vector3s[6], vector3s[0],
				wheelUvs[4], wheelUvs[3], wheelUvs[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[1], vector3s[9], vector3s[11],
				wheelUvs[0], wheelUvs[4], wheelUvs[5]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[10], vector3s[8], vector3s[0],
				wheelUvs[5], wheelUvs[4], wheelUvs[0]));
		// The fan jumps from 11 to 15 here; the two triangles below fill 11, 13, 15 and 10, 12,
		// 14.
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[1], vector3s[11], vector3s[15],
				wheelUvs[0], wheelUvs[5], wheelUvs[7]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[14], vector3s[10], vector3s[0],
				wheelUvs[7], wheelUvs[5], wheelUvs[0]));
		
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[15], vector3s[11], vector3s[13],
				wheelUvs[7], wheelUvs[5], wheelUvs[6]));
		mesh.addTriangle(new TriangleMesh.Triangle(vector3s[14], vector3s[12], vector3s[10],
				wheelUvs[7], wheelUvs[6], wheelUvs[5]));
		
		// Called once, after all 28 triangles (16 in the band and 12 in the caps) have been added.
		mesh.uploadBuffers();
	}
	
	public void drawWithMatrixShaded(GL10 gl, float[] projectMatrix) {
		mesh.drawTransformed(gl, projectMatrix);
	}
	
	@Override
	public void drawAtPosition(GL10 gl) {
		float[] projectMatrix = new float[16];
		Matrix.setIdentityM(projectMatrix, 0);
		if (debris != null && debris instanceof TankDebris) {
			TankDebris tdebris = (TankDebris) debris;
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
