/*
 * Draws a flag made of a cylinder pole plus an upper and a lower sheet of triangles, both using
 * the flag bitmap. drawAtPosition and drawWithRenderer each call buildSurface first; it
 * regenerates a randomly jittered grid and uploads it, so the sheet shape changes on every draw.
 * Both paths then build the same model matrix from the entity. When the entity is a Shell, that
 * matrix turns by yaw, by spin and by a further angle in degrees. Both return early for a
 * destroyed entity. setRenderer and loadTexture reach all three meshes, while getRenderer reports
 * only the pole's renderer.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Shell;

public class WaveSurfaceRenderer implements Drawable2 {

	private CylinderMesh body;
	private Entity target;
	private TriangleMesh upperSurface, lowerSurface;
	/**
	 * One generator, seeded from the clock, is shared by every instance.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	
	public WaveSurfaceRenderer(Bitmap bodyBitmap, Bitmap flagBitmap)
	{
		body = new CylinderMesh(0.1f, 5.0f, 9, bodyBitmap, bodyBitmap, bodyBitmap);
		
		upperSurface = new TriangleMesh(flagBitmap);
		lowerSurface = new TriangleMesh(flagBitmap);
	}
	
	@Override
	public Renderable getRenderer() {
		return body.getRenderer();
	}

	//Compute a triangle normal.
    protected TriangleMesh.Vector3 computeNormal(TriangleMesh.Vector3 a, TriangleMesh.Vector3 b, TriangleMesh.Vector3 c)
    {
    	// Returns (c-a)×(b-a), unnormalised; for a=(0,0,0), b=(1,0,0) and c=(0,1,0) this is
    	// (0,0,-1).
    	TriangleMesh.Vector3 u = new TriangleMesh.Vector3(c.x - a.x, c.y - a.y, c.z - a.z);
    	TriangleMesh.Vector3 v = new TriangleMesh.Vector3(b.x - a.x, b.y - a.y, b.z - a.z);
    	TriangleMesh.Vector3 result = new TriangleMesh.Vector3((u.y * v.z) - (u.z * v.y), (u.z * v.x) - (u.x * v.z), (u.x * v.y) - (u.y * v.x));
    	
    	return result;
    }
    
	@Override
	public void setRenderer(Renderable renderer) {
		body.setRenderer(renderer);
		upperSurface.setRenderer(renderer);
		lowerSurface.setRenderer(renderer);
	}

	@Override
	public void setItem(Entity target)
	{
		this.target = target;
	}
	
	@Override
	public void loadTexture(GL10 gl) {
		body.loadTexture(gl);
		upperSurface.loadTexture(gl);
		lowerSurface.loadTexture(gl);
	}
	
	public void draw(GL10 gl, float[] model)
	{
		body.draw(gl, model);
		upperSurface.draw(gl, model);
		lowerSurface.draw(gl, model);
	}

    protected void buildSurface()
    {
    	int horizontalElements = 4;
    	int depthElements = 5;
    	// The grid has 5 vertices across, 0.5 apart, and 6 rows, 0.6 apart, so it spans about 3
    	// units in x and 2 in y, starting at y=2.95.
    	float horizontalSlice = 2.0f / horizontalElements;
    	float depthSlice = 3.0f / depthElements;
    	
    	upperSurface.clear();
    	lowerSurface.clear();
    	
    	TriangleMesh.Vector3[] previousLine = null;
    	TriangleMesh.Vector3[] previousNormals = null;
    	
    	for (int z=0; z<=depthElements; z++) {
    		TriangleMesh.Vector3[] line = new TriangleMesh.Vector3[horizontalElements + 1];
    		TriangleMesh.Vector3[] normals = new TriangleMesh.Vector3[horizontalElements + 1];
    			    		
    		for (int x=0; x<=horizontalElements; x++) {
    			// zShift grows with the row index: row 0 has no jitter, and row 5 gets offsets in
    			// [-0.125, 0.125) on each axis.
    			float zShift = 0.05f * z;
    			float halfZShift = zShift / 2.0f;
    			float yPos = 2.95f;
    			
    			//Jitter each vertex by an amount that grows with depth.
    			line[x] = new TriangleMesh.Vector3(z * depthSlice + random.nextFloat() * zShift - halfZShift, yPos + x * horizontalSlice + random.nextFloat() * zShift - halfZShift, random.nextFloat() * zShift + 0.0f - halfZShift);
    		}
    		
			// Each row after the first forms a strip of cells with the previous row, with two
			// triangles per cell on each sheet, giving 40 triangles per sheet.
			if (previousLine != null) {
				for (int x=1; x<=horizontalElements; x++)  {
				
					//Compute normals.
					if (x == 1) {
						// Column 0 has no cell to its left, so the first cell also supplies its
						// normal.
						normals[x-1] = computeNormal(previousLine[x-1], previousLine[x], line[x-1]);
					}
					// Each vertex takes the normal of the first triangle in the cell to its left,
					// computed from the previous row's edge.
					normals[x] = computeNormal(previousLine[x-1], previousLine[x], line[x-1]);
					
					//Upper plane.
					upperSurface.addTriangle(new TriangleMesh.Triangle(previousLine[x-1], previousLine[x], line[x-1],
							previousNormals[x-1], previousNormals[x], normals[x-1]));
					
					upperSurface.addTriangle(new TriangleMesh.Triangle(line[x-1], previousLine[x], line[x],
							normals[x-1], previousNormals[x], normals[x]));
					
					//Bottom plane.
					lowerSurface.addTriangle(new TriangleMesh.Triangle(previousLine[x], previousLine[x-1], line[x-1],
							previousNormals[x], previousNormals[x-1], normals[x-1]));
					
					// The lower sheet lists each upper triangle's vertices in reversed order with
					// the same normals; since these triangles carry no texture coordinates,
					// uploadBuffers assigns fixed ones.
					lowerSurface.addTriangle(new TriangleMesh.Triangle(previousLine[x], line[x-1], line[x],
							previousNormals[x], normals[x-1], normals[x]));
				}
			} else {
				//No previous row yet (z == 0): normals face +z.
				for (int x=0; x<=horizontalElements; x++) {
					normals[x] = new TriangleMesh.Vector3(0.0f, 0.0f, 1.0f);
				}
			}
			
			// The finished row becomes the previous row for the next pass; both arrays are
			// allocated fresh for each row, so no earlier row is overwritten.
			previousLine = line;
			previousNormals = normals;
    	} 
    	
    	// These uploads replace the previous call's geometry on both sheets.
    	upperSurface.uploadBuffers();
    	lowerSurface.uploadBuffers();
    }
    
	@Override
	public void drawAtPosition(GL10 gl) {
		// The sheets are regenerated on every call, before the destroyed check.
		buildSurface();
		
		float[] model = new float[16];
		Matrix.setIdentityM(model, 0);
		
		if (target != null) {
			
			if (target.isDestroyed()) {
				return;
			}
			
			Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
			
			if (target instanceof Shell) {
				Shell shell = (Shell) target;
				// Yaw is converted from radians and given an extra quarter turn about -y, spin is
				// applied about -x, and then getAngleDegrees is applied about +y as degrees with
				// no conversion.
				Matrix.rotateM(model, 0, (float) (shell.getAngle() * 180.0 / Math.PI + 90.0), 0.0f, -1.0f, 0.0f);
				Matrix.rotateM(model, 0, (float) (shell.getSpinAngle() * 180.0 / Math.PI), -1.0f, 0.0f, 0.0f);
				Matrix.rotateM(model, 0, (float) shell.getAngleDegrees(), 0.0f, 1.0f, 0.0f);
			}
		}
		
		draw(gl, model);
	}
	
	public void drawLayers(GL10 gl, float[] matrix)
	{
		body.drawTransformed(gl, matrix);
		upperSurface.drawTransformed(gl, matrix);
		lowerSurface.drawTransformed(gl, matrix);
	}
	
	@Override
	public void drawWithRenderer(GL10 gl) {
		buildSurface();

		//Create matrix.
		float[] model = new float[16];
		Matrix.setIdentityM(model, 0);
		if (target != null) {
			
			if (target.isDestroyed()) {
				return;
			}
			
			Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
			// Turned as drawAtPosition turns it, so the shadow matches the flag.
			if (target instanceof Shell) {
				Shell shell = (Shell) target;
				Matrix.rotateM(model, 0, (float) (shell.getAngle() * 180.0 / Math.PI + 90.0), 0.0f, -1.0f, 0.0f);
				Matrix.rotateM(model, 0, (float) (shell.getSpinAngle() * 180.0 / Math.PI), -1.0f, 0.0f, 0.0f);
				Matrix.rotateM(model, 0, (float) shell.getAngleDegrees(), 0.0f, 1.0f, 0.0f);
			}
		}
		
		drawLayers(gl, model);
	}

}
