/*
 * Builds the meshes and door plates once in the constructor, then draws them each frame from an
 * Entity's position and heading. setRenderer hands one Renderable to all five parts and
 * loadTexture forwards gl to each. drawAtPosition and drawWithRenderer skip destroyed entities,
 * build a translate-then-Y-rotate matrix, and pass it to drawWithMatrix or drawWithMatrixAlt.
 * Those draw the body with that matrix and then offset it to each front hinge for the doors. Only
 * drawWithMatrix swaps the hull texture to follow the Armory's ammo.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.gl.TriangleMesh.TexCoord;
import com.zalbenor.tankbattle.gl.TriangleMesh.Triangle;
import com.zalbenor.tankbattle.gl.TriangleMesh.Vector3;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Entity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Armory drawn as hull walls, a reversed-winding copy of those walls with a floor (innerMesh), a
 * roof frame (roofMesh) and two hinged doors at the front. When the entity is an Armory,
 * the hull texture follows ammo use.
 */
public class ArmoryModel implements Drawable2{
	/**
	 * Null until setItem; with no item the model draws at the origin, unrotated, with the doors
	 * shut.
	 */
	private Entity item;
	private PlateModel leftDoor = null;
	private PlateModel rightDoor = null;
	/**
	 * Hull textures ordered by ammo used; the constructor reads frames[0], so the array must hold
	 * at least one bitmap.
	 */
	private Bitmap[] frames = null;
	/**
	 * Last bitmap handed to hullMesh, compared by reference so the texture is only updated when
	 * the chosen frame changes.
	 */
	private Bitmap currentFrame = null;

	// Vertex data
	private TriangleMesh hullMesh;
	private TriangleMesh innerMesh;
	private TriangleMesh roofMesh;

	public ArmoryModel(Bitmap[] frames, Bitmap innerTexture, Bitmap roofTexture, Bitmap leftDoorTexture, Bitmap rightDoorTexture, Bitmap doorEdgeTexture) {
		hullMesh = new TriangleMesh(frames[0]);
		innerMesh = new TriangleMesh(innerTexture);
		roofMesh = new TriangleMesh(roofTexture);
		leftDoor = new PlateModel(2.5f, 6.0f, 0.05f, 0.0f, leftDoorTexture, doorEdgeTexture);
		rightDoor = new PlateModel(2.5f, 6.0f, 0.05f, 0.0f, rightDoorTexture, doorEdgeTexture);
		this.frames = frames;
		this.currentFrame = frames[0];

		// Each builder ends with uploadBuffers, so every triangle is added before the vertex data
		// is sent.
		buildHull();
		buildFrame();
	}

	private void buildHull() {
		// Ridge point of the front gable
		Vector3 hp3 = new Vector3(0f, 9.5f, -4.5f);
		// Top/bottom pairs (even index at wall top, odd at y 0.01) walk around the walls: right
		// jamb from x 2.5 to 3.5, right wall, back gable peaking at 6, left wall, left jamb.
		Vector3[] points = {
				new Vector3(2.5f, 6f, -4.5f), // 0
				new Vector3(2.5f, 0.01f, -4.5f), // 1
				new Vector3(3.5f, 6f, -4.5f), // 2
				new Vector3(3.5f, 0.01f, -4.5f), // 3
				new Vector3(3.5f, 6f, 4.5f), // 4
				new Vector3(3.5f, 0.01f, 4.5f), // 5
				new Vector3(0f, 9.5f, 4.5f), // 6
				new Vector3(0f, 0.01f, 4.5f), // 7
				new Vector3(-3.5f, 6f, 4.5f), // 8
				new Vector3(-3.5f, 0.01f, 4.5f), // 9
				new Vector3(-3.5f, 6f, -4.5f), // 10
				new Vector3(-3.5f, 0.01f, -4.5f), // 11
				new Vector3(-2.5f, 6f, -4.5f), // 12
				new Vector3(-2.5f, 0.01f, -4.5f) // 13
		};
		
		// Parallel to points; u is distance along the wall path and v is height, both times 0.2,
		// so the texture keeps one scale. Example: points 2 to 4 are 9 units apart, so u goes 0.7
		// to 2.5; height 9.5 gives v 1.9.
		TexCoord[] texCoords = {
				new TexCoord(0.5f, 1.2f),
				new TexCoord(0.5f, 0.0f),
				new TexCoord(0.7f, 1.2f),
				new TexCoord(0.7f, 0.0f),
				new TexCoord(2.5f, 1.2f),
				new TexCoord(2.5f, 0.0f),
				new TexCoord(3.1999998f, 1.9000001f),
				new TexCoord(3.1999998f, 0.0f),
				new TexCoord(3.8999999f, 1.2f),
				new TexCoord(3.8999999f, 0.0f),
				new TexCoord(5.7f, 1.2f),
				new TexCoord(5.7f, 0.0f),
				new TexCoord(6.2f, 1.2f),
				new TexCoord(6.2f, 0.0f)
		};
		
		// Outer faces go to the hull mesh, the same faces with reversed winding to the inner mesh
		for (int i = 0; i < points.length / 2 - 1; ++i) {
			// Each pass joins pair i to pair i+1 as two triangles, six passes for seven pairs;
			// pair 6 is never joined back to pair 0, which leaves the door gap open. The inner
			// copies list the same corners in the opposite order.
			hullMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2 + 1], points[i * 2], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 1], texCoords[i * 2]));
			hullMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2 + 3], points[i * 2 + 1], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 3], texCoords[i * 2 + 1]));
			innerMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2], points[i * 2 + 1],
					texCoords[i * 2 + 2], texCoords[i * 2], texCoords[i * 2 + 1]));
			innerMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2 + 1], points[i * 2 + 3],
					texCoords[i * 2 + 2], texCoords[i * 2 + 1], texCoords[i * 2 + 3]));
		}
		
		// Front gable over the door gap, from the ridge to the wall tops at x 3.5 and -3.5; only
		// the outer hull gets it, with u running -0.7 to 0.7 at the same 0.2 scale.
		hullMesh.addTriangle(new Triangle(hp3, points[2], points[points.length - 4],
				new TexCoord(0, 1.9000001f), new TexCoord(0.7f, 1.2f), new TexCoord(-0.7f, 1.2f)));
		// Floor: two triangles over bottom corners 3, 11, 9 and 5 cover the 7 by 9 rectangle,
		// textured 1.4 by 1.8 at the 0.2 scale.
		innerMesh.addTriangle(new Triangle(points[3], points[9], points[5],
				new TexCoord(0, 0), new TexCoord(1.4f, 1.8f), new TexCoord(0, 1.8f)));
		innerMesh.addTriangle(new Triangle(points[3], points[11], points[9],
				new TexCoord(0, 0), new TexCoord(1.4f, 0), new TexCoord(1.4f, 1.8f)));

		hullMesh.uploadBuffers();
		innerMesh.uploadBuffers();
	}

	private void buildFrame() {
		// Roof cross-section as pairs at z 4.6 and -4.6, 0.1 past the walls: outer edge from x
		// -3.6 over the 9.6 ridge to 3.6, a 0.1 step in, the inner edge back over the 9.5 ridge,
		// then a step out to -3.6 that repeats pair 0 so the band closes.
		Vector3[] points = {
				new Vector3(-3.6f, 6f, 4.6f), // 0
				new Vector3(-3.6f, 6f, -4.6f), // 1
				new Vector3(0f, 9.6f, 4.6f), // 2
				new Vector3(0f, 9.6f, -4.6f), // 3
				new Vector3(3.6f, 6f, 4.6f), // 4
				new Vector3(3.6f, 6f, -4.6f), // 5
				new Vector3(3.5f, 6f, 4.6f), // 6
				new Vector3(3.5f, 6f, -4.6f), // 7
				new Vector3(0f, 9.5f, 4.6f), // 8
				new Vector3(0f, 9.5f, -4.6f), // 9
				new Vector3(-3.5f, 6f, 4.6f), // 10
				new Vector3(-3.5f, 6f, -4.6f), // 11
				new Vector3(-3.6f, 6f, 4.6f), // 12
				new Vector3(-3.6f, 6f, -4.6f) // 13
		};
		
		// u runs 0 to 2 along the roof's length; v is 2 at each ridge pair and 0 at the eaves.
		TexCoord[] texCoords = {
				new TexCoord(0f, 0f), // 0
				new TexCoord(2f, 0f), // 1
				new TexCoord(0f, 2f), // 2
				new TexCoord(2f, 2f), // 3
				new TexCoord(0f, 0f), // 4
				new TexCoord(2f, 0f), // 5
				new TexCoord(0f, 0f), // 6
				new TexCoord(2f, 0f), // 7
				new TexCoord(0f, 2f), // 8
				new TexCoord(2f, 2f), // 9
				new TexCoord(0f, 0f), // 10
				new TexCoord(2f, 0f), // 11
				new TexCoord(0f, 0f), // 12
				new TexCoord(2f, 0f) // 13
		};
		
		for (int i = 0; i < points.length / 2 - 1; ++i) {
			// Same pairing as the hull loop; the six quads go all the way round, making a shell
			// 0.1 thick.
			roofMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2 + 1], points[i * 2], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 1], texCoords[i * 2]));
			roofMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2 + 3], points[i * 2 + 1], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 3], texCoords[i * 2 + 1]));
		}
		
		// End cap at z 4.6: outer and inner edge points alternate so each of the two passes
		// bridges the 0.1 band between them. Index labels refer to the first array, and both caps
		// reuse its first six texCoords.
		points = new Vector3[]{
				new Vector3(3.6f, 6f, 4.6f), // 4
				new Vector3(3.5f, 6f, 4.6f), // 6
				new Vector3(0f, 9.6f, 4.6f), // 2
				new Vector3(0f, 9.5f, 4.6f), // 8
				new Vector3(-3.6f, 6f, 4.6f), // 0
				new Vector3(-3.5f, 6f, 4.6f) // 10
		};
		// The z -4.6 cap lists each pair inner-first, which flips the winding relative to the
		// other end.
		Vector3[] points2 = {
				new Vector3(3.5f, 6f, -4.6f), // 7
				new Vector3(3.6f, 6f, -4.6f), // 5
				new Vector3(0f, 9.5f, -4.6f), // 9
				new Vector3(0f, 9.6f, -4.6f), // 3
				new Vector3(-3.5f, 6f, -4.6f), // 11
				new Vector3(-3.6f, 6f, -4.6f) // 1
		};
		for (int i = 0; i < points.length / 2 - 1; ++i) {
			roofMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2 + 1], points[i * 2], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 1], texCoords[i * 2]));
			roofMesh.addTriangle(new Triangle(points[i * 2 + 2], points[i * 2 + 3], points[i * 2 + 1], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 3], texCoords[i * 2 + 1]));
		}
		for (int i = 0; i < points2.length / 2 - 1; ++i) {
			roofMesh.addTriangle(new Triangle(points2[i * 2 + 2], points2[i * 2 + 1], points2[i * 2], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 1], texCoords[i * 2]));
			roofMesh.addTriangle(new Triangle(points2[i * 2 + 2], points2[i * 2 + 3], points2[i * 2 + 1], 
					texCoords[i * 2 + 2], texCoords[i * 2 + 3], texCoords[i * 2 + 1]));
		}
		roofMesh.uploadBuffers();
	}
	
	/**
	 * Only the hull's renderer is returned. setRenderer(Renderable) is what hands one renderer to
	 * every part.
	 */
	@Override
	public Renderable getRenderer() {
		return hullMesh.getRenderer();
	}

	@Override
	public void setRenderer(Renderable renderer) {
		hullMesh.setRenderer(renderer);
		innerMesh.setRenderer(renderer);
		roofMesh.setRenderer(renderer);
		leftDoor.setRenderer(renderer);
		rightDoor.setRenderer(renderer);
	}

	@Override
	public void setItem(Entity item) {
		this.item = item;
	}
	
	@Override
	public void loadTexture(GL10 gl) {
		hullMesh.loadTexture(gl);
		innerMesh.loadTexture(gl);
		roofMesh.loadTexture(gl);
		leftDoor.loadTexture(gl);
		rightDoor.loadTexture(gl);
	}

	/**
	 * The body parts use matrix as given. matrix is then translated in place for the doors, so
	 * callers must not reuse it afterwards.
	 */
	public void drawWithMatrix(GL10 gl, float[] matrix) {
		// Example: maxAmmo 10, ammo 4 and five frames give (10-4)*5/10 = 3, with integer division
		// flooring. An empty armory gives 5, which the next check clamps to the last frame; a full
		// one gives 0.
		if (item instanceof Armory) {
			Armory armory = (Armory) item;
			// Pick the hull texture by how much ammo has been used
			int framei = (armory.getMaxAmmo() - armory.getAmmo()) *
					frames.length / armory.getMaxAmmo();
			if (framei >= frames.length)
				framei = frames.length - 1;
			if (currentFrame != frames[framei]) {
				currentFrame = frames[framei];
				hullMesh.updateTexture(currentFrame);
				hullMesh.updateTexture(currentFrame);
			}
		}

		roofMesh.draw(gl, matrix);
		hullMesh.draw(gl, matrix);
		innerMesh.draw(gl, matrix);
		
		// Moves the origin to the left hinge: x -2.5 is the left jamb's inner edge, y 3 is half
		// the 6-high opening, z -4.5 is the front wall.
		Matrix.translateM(matrix, 0, -2.5f, 3f, -4.5f);
		// Without an Armory the doors stay shut.
		float release = item instanceof Armory ? ((Armory) item).getReleaseProgress() : 0f;
		
		float[] transformation = new float[16];
		float[] resultantMatrix = new float[16];
		Matrix.setIdentityM(transformation, 0);
		// transformation acts on the door before matrix. It shifts the door 1.25 along x, swings
		// it about z by the release progress (in degrees, as rotateM takes), then turns it 90°
		// about x. Because the swing follows the shift, the door pivots on the hinge.
		Matrix.rotateM(transformation, 0, 90.0f, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(transformation, 0, -release, 0.0f, 0.0f, 1.0f);
		Matrix.translateM(transformation, 0, 1.25f, 0.0f, 0.0f);
		Matrix.multiplyMM(resultantMatrix, 0, matrix, 0, transformation, 0);
		leftDoor.draw(gl, resultantMatrix);
		// Stepping 5 along x lands on the right jamb at 2.5; transformation and resultantMatrix
		// are reused for the second door.
		Matrix.translateM(matrix, 0, 5.0f, 0.0f, 0.0f);
		Matrix.setIdentityM(transformation, 0);
		Matrix.rotateM(transformation, 0, 90.0f, 1.0f, 0.0f, 0.0f);
		// Mirror of the left door, with the opposite angle sign and offset -1.25.
		Matrix.rotateM(transformation, 0, release, 0.0f, 0.0f, 1.0f);
		Matrix.translateM(transformation, 0, -1.25f, 0.0f, 0.0f);
		Matrix.multiplyMM(resultantMatrix, 0, matrix, 0, transformation, 0);
		rightDoor.draw(gl, resultantMatrix);
	}

	/**
	 * Example: a getAngle of π/2 radians becomes 90 degrees about y. A destroyed item draws
	 * nothing.
	 */
	@Override
	public void drawAtPosition(GL10 gl) {
		float[] transformation = new float[16];
		Matrix.setIdentityM(transformation, 0);

		if (item != null) {
			if (item.isDestroyed()) return;

			Matrix.translateM(transformation, 0, item.getX(), item.getY(), item.getZ());
			Matrix.rotateM(transformation, 0, (float) (item.getAngle() * 180.0 / Math.PI), 0.0f, 1.0f, 0.0f);
		}
		drawWithMatrix(gl, transformation);
	}

	/**
	 * Same layout and hinge math as drawWithMatrix, also translating matrix in place, but each
	 * part uses drawTransformed and the hull texture is left as it is.
	 */
	public void drawWithMatrixAlt(GL10 gl, float[] matrix) {

		roofMesh.drawTransformed(gl, matrix);
		hullMesh.drawTransformed(gl, matrix);
		innerMesh.drawTransformed(gl, matrix);
		
		Matrix.translateM(matrix, 0, -2.5f, 3f, -4.5f);
		float release = item instanceof Armory ? ((Armory) item).getReleaseProgress() : 0f;

		float[] transformation = new float[16];
		float[] resultantMatrix = new float[16];
		Matrix.setIdentityM(transformation, 0);
		Matrix.rotateM(transformation, 0, 90.0f, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(transformation, 0, -release, 0.0f, 0.0f, 1.0f);
		Matrix.translateM(transformation, 0, 1.25f, 0.0f, 0.0f);
		Matrix.multiplyMM(resultantMatrix, 0, matrix, 0, transformation, 0);
		leftDoor.drawTransformed(gl, resultantMatrix);
		Matrix.translateM(matrix, 0, 5.0f, 0.0f, 0.0f);
		Matrix.setIdentityM(transformation, 0);
		Matrix.rotateM(transformation, 0, 90.0f, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(transformation, 0, release, 0.0f, 0.0f, 1.0f);
		Matrix.translateM(transformation, 0, -1.25f, 0.0f, 0.0f);
		Matrix.multiplyMM(resultantMatrix, 0, matrix, 0, transformation, 0);
		rightDoor.drawTransformed(gl, resultantMatrix);
	}
	/**
	 * Builds the same matrix as drawAtPosition, fed to drawWithMatrixAlt instead.
	 */
	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] transformation = new float[16];
		Matrix.setIdentityM(transformation, 0);

		if (item != null) {
			if (item.isDestroyed()) return;

			Matrix.translateM(transformation, 0, item.getX(), item.getY(), item.getZ());
			Matrix.rotateM(transformation, 0, (float) (item.getAngle() * 180.0 / Math.PI), 0.0f, 1.0f, 0.0f);
		}
		drawWithMatrixAlt(gl, transformation);
	}
}
