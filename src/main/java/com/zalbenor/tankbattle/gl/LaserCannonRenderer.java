/*
 * Builds and draws a laser cannon model from three meshes: a hand-built triangular prism hull, a
 * turret cylinder and a barrel cylinder. The hull is filled once in the constructor by buildHull,
 * which must upload its triangles before any draw. There are two draw paths: drawAtPosition leads
 * to draw on each mesh and drawWithRenderer leads to drawTransformed. Both derive the same model
 * matrix from the assigned entity, skip destroyed entities, and offset the barrel from that
 * matrix. setRenderer and loadTexture reach all three meshes, while getRenderer reports only the
 * hull's renderer.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Turret;

/**
 * Draws a laser cannon from a prism hull, a cylinder turret and a thinner cylinder barrel, all
 * sharing the same base transform.
 */
public class LaserCannonRenderer implements Drawable2 {

	private CylinderMesh turret, barrel;
	private TriangleMesh hull;
	private Entity target;
	
	public LaserCannonRenderer(Bitmap hullTexture, Bitmap barrelTexture)
	{	
		hull = new TriangleMesh(hullTexture);
		turret = new CylinderMesh(1.0f, 0.5f, 9, hullTexture, hullTexture, hullTexture);
		barrel = new CylinderMesh(0.1f, 1.5f, 16, hullTexture, barrelTexture, hullTexture);
		
		// Runs after all three meshes exist; the hull mesh has no triangles until this fills and
		// uploads them.
		buildHull();
	}
	
	@Override
	public Renderable getRenderer() {
		//Use hull renderer.
		return hull.getRenderer();
	}
	
	@Override
	public void setRenderer(Renderable renderer) {
		// All three meshes get the same renderer, so the single value getRenderer reports from the
		// hull holds for the whole cannon.
		hull.setRenderer(renderer);
		turret.setRenderer(renderer);
		barrel.setRenderer(renderer);
	}
	
	@Override
	public void setItem(Entity target) {
		this.target = target;
	}
	
	@Override
	public void loadTexture(GL10 gl)
	{
		hull.loadTexture(gl);
		turret.loadTexture(gl);
		barrel.loadTexture(gl);
	}

	//Renders the target entity at the specified matrix position of the world.
	
	public void drawWithMatrix(GL10 gl, float[] model)
	{
		hull.draw(gl, model);
		turret.draw(gl, model);
		
		//Draw the barrel.
		float[] barrelModel = new float[16];
		// The barrel works on a copy, so the caller's matrix, already used for hull and turret, is
		// left unchanged.
		System.arraycopy(model, 0, barrelModel, 0, 16);
		// Moves the barrel origin to height 1.5, the hull's ridge height, and 0.5 forward along
		// local z; the 90 degree turn about -x then maps local +y onto -z.
		Matrix.translateM(barrelModel, 0, 0.0f, 1.5f, 0.5f);
		Matrix.rotateM(barrelModel, 0, 90.0f, -1.0f, 0.0f, 0.0f);
		
		barrel.draw(gl, barrelModel);
	}
	
	protected void buildHull()
	{
		// Six prism corners in pairs at x=-0.2 and x=0.2: indices 0-1 on the base at z=-0.5, 2-3
		// on the ridge at y=1.5, z=0, and 4-5 on the base at z=0.5.
		TriangleMesh.Vector3 vertices [] = new TriangleMesh.Vector3[6];
		
		vertices[0] = new TriangleMesh.Vector3(-0.2f, 0.0f, -0.5f);
		vertices[1] = new TriangleMesh.Vector3(0.2f, 0.0f, -0.5f);
		vertices[2] = new TriangleMesh.Vector3(-0.2f, 1.5f, 0.0f);
		vertices[3] = new TriangleMesh.Vector3(0.2f, 1.5f, 0.0f);
		vertices[4] = new TriangleMesh.Vector3(-0.2f, 0.0f, 0.5f);
		vertices[5] = new TriangleMesh.Vector3(0.2f, 0.0f, 0.5f);

		//Assign texture coordinates to vertices.
		TriangleMesh.TexCoord texCoords [] = new TriangleMesh.TexCoord[6];
		
		texCoords[0] = new TriangleMesh.TexCoord(0.0f, 0.0f);
		texCoords[1] = new TriangleMesh.TexCoord(0.0f, 1.0f);
		texCoords[2] = new TriangleMesh.TexCoord(1.0f, 0.0f);
		texCoords[3] = new TriangleMesh.TexCoord(1.0f, 1.0f);
		// u reaches 2.0 across the two slopes; the hull texture is created with repeat wrapping,
		// so it tiles twice.
		texCoords[4] = new TriangleMesh.TexCoord(2.0f, 0.0f);
		texCoords[5] = new TriangleMesh.TexCoord(2.0f, 1.0f);
		
		TriangleMesh.TexCoord capCoords [] = new TriangleMesh.TexCoord[3];
		
		capCoords[0] = new TriangleMesh.TexCoord(0.0f, 0.0f);
		capCoords[1] = new TriangleMesh.TexCoord(0.0f, 1.0f);
		capCoords[2] = new TriangleMesh.TexCoord(0.7f, 0.7f);
		
		//Create the triangles for the main hull.
		for (int i=0; i<(vertices.length / 2 - 1); i++)
		{
			// vertices.length / 2 - 1 gives 2 passes: i=0 joins the back base pair to the ridge
			// and i=1 joins the ridge to the front base pair, two triangles each.
			hull.addTriangle(new TriangleMesh.Triangle(vertices[i * 2 + 2], vertices[i * 2 + 1],
					vertices[i * 2], texCoords[i * 2 + 2], texCoords[i * 2 + 1], texCoords[i * 2]));
			
			hull.addTriangle(new TriangleMesh.Triangle(vertices[i * 2 + 2], vertices[i * 2 + 3],
					vertices[i * 2 + 1], texCoords[i * 2 + 2], texCoords[i * 2 + 3], texCoords[i * 2 + 1]));
		}
		
		//The two end caps.
		hull.addTriangle(new TriangleMesh.Triangle(vertices[0], vertices[4], vertices[2],
				capCoords[0], capCoords[1], capCoords[2]));
		
		// Each cap joins the two base corners and the ridge vertex at one x; the orders differ so
		// the computed normals come out as -x for the left cap and +x for the right.
		hull.addTriangle(new TriangleMesh.Triangle(vertices[3], vertices[5], vertices[1],
				capCoords[0], capCoords[1], capCoords[2]));

		// Flattens the six triangles into the mesh buffers; any triangle added later is not drawn
		// until another upload.
		hull.uploadBuffers();
	}
	
	@Override
	public void drawAtPosition(GL10 gl)
	{
		//Create matrix.
		float[] model = new float[16];
		Matrix.setIdentityM(model, 0);
		
		// With no entity the cannon is drawn at the world origin, unrotated; a destroyed entity
		// draws nothing.
		if (target != null) {
			
			if (target.isDestroyed()) {
				return;
			}
			
			Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
			
			if (target instanceof Turret) {
				Turret turrent = (Turret) target;
				// Converts the turret angle from radians to degrees and adds a quarter turn about
				// -y, so an angle of 0 gives 90 degrees and pi/2 gives 180.
				Matrix.rotateM(model, 0, (float) (turrent.getAngle() * 180.0 / Math.PI + 90.0), 0.0f, -1.0f, 0.0f);
			}
		}
		
		drawWithMatrix(gl, model);
	}
	
	/**
	 * Mirrors drawWithMatrix but goes through drawTransformed; the barrel offset and turn must
	 * stay identical in both.
	 */
	public void drawParts(GL10 gl, float[] matrix)
	{
		hull.drawTransformed(gl, matrix);
		
		turret.drawTransformed(gl, matrix);
		
		//Draw the barrel.
		float[] barrelMatrix = new float[16];
		System.arraycopy(matrix, 0, barrelMatrix, 0, 16);
		Matrix.translateM(barrelMatrix, 0, 0.0f, 1.5f, 0.5f);
		Matrix.rotateM(barrelMatrix, 0, 90.0f, -1.0f, 0.0f, 0.0f);
		
		barrel.drawTransformed(gl, barrelMatrix);
	}

	@Override
	public void drawWithRenderer(GL10 gl) {
		//Create matrix.
		float[] model = new float[16];
		Matrix.setIdentityM(model, 0);
		
		if (target != null) {
			
			if (target.isDestroyed()) {
				return;
			}
			
			Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
			
			if (target instanceof Turret) {
				Turret turret = (Turret) target;
				Matrix.rotateM(model, 0, (float) (turret.getAngle() * 180.0 / Math.PI + 90.0), 0.0f, -1.0f, 0.0f);
			}
		}
		
		drawParts(gl, model);
	}

}
