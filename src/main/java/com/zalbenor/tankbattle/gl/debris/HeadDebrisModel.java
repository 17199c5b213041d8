/*
 * Builds a textured 24-triangle prism for the tank head fragment once, in the constructor, and
 * draws it posed by the entity that setItem supplies. buildMesh fills the TriangleMesh with two
 * seven-sided caps and the walls between them, then uploads its buffers. drawAtPosition and
 * drawWithRenderer rebuild the same model matrix from a TankDebris's position and two angles on
 * every call. The first passes that matrix to draw and the second to drawShadow. A destroyed
 * TankDebris draws nothing, and a missing or non-TankDebris entity draws at the origin unrotated.
 */
package com.zalbenor.tankbattle.gl.debris;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.gl.Drawable2;
import com.zalbenor.tankbattle.gl.Renderable;
import com.zalbenor.tankbattle.gl.TriangleMesh;
import com.zalbenor.tankbattle.gl.TriangleMesh.TexCoord;
import com.zalbenor.tankbattle.gl.TriangleMesh.Vector3;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.TankDebris;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drawable2 for the tank-head fragment. It is a prism between a seven-sided outline at y = -0.5
 * and a smaller seven-sided outline at y = 0.5, built once in the constructor.
 */
public class HeadDebrisModel implements Drawable2 {

	/**
	 * Owned by this model: it is created from the bitmap and filled once by buildMesh, then shared
	 * by every draw path and by the renderer accessors.
	 */
	private TriangleMesh mesh;
	/**
	 * Set by setItem and read on every draw; until it is set, or if it is not a TankDebris, the
	 * head draws at the origin.
	 */
	private Entity debris;
	
	public HeadDebrisModel(Bitmap bitmap)
	{
		mesh = new TriangleMesh(bitmap);
		buildMesh();
	}

	@Override
	public Renderable getRenderer() {
		return mesh.getRenderer();
	}

	@Override
	public void setRenderer(Renderable renderer) {
		mesh.setRenderer(renderer);
	}

	@Override
	public void setItem(Entity debris) {
		this.debris = debris;
	}

	@Override
	public void loadTexture(GL10 gl) {
		mesh.loadTexture(gl);
	}

	public void draw(GL10 gl, float[] matrix) {
		mesh.draw(gl, matrix);
	}

	protected void buildMesh() {

		// Outline indices run around the shape, and index 5 is the single point on the +z side.
		// Each top vertex is the bottom one scaled by 0.8 in x and 0.75 in z, so (-1.5, -1.2)
		// becomes (-1.2, -0.9) and the walls lean inward.
		Vector3 bottomVertices[] = new Vector3[] {
			new Vector3(-1.5f, -0.5f, -1.2f),
			new Vector3(-0.75f, -0.5f, -1.8000001f),
			new Vector3(0.75f, -0.5f, -1.8000001f),
			new Vector3(1.5f, -0.5f, -1.2f),
			new Vector3(1.5f, -0.5f, 1.2f),
			new Vector3(0, -0.5f, 1.8000001f),
			new Vector3(-1.5f, -0.5f, 1.2f)
		};
		Vector3 topVertices[] = new Vector3[] {
			new Vector3(-1.2f, 0.5f, -0.9f),
			new Vector3(-0.6f, 0.5f, -1.3499999f),
			new Vector3(0.6f, 0.5f, -1.3499999f),
			new Vector3(1.2f, 0.5f, -0.9f),
			new Vector3(1.2f, 0.5f, 0.9f),
			new Vector3(0, 0.5f, 1.3499999f),
			new Vector3(-1.2f, 0.5f, 0.9f)
		};
		// Texture coordinates share indices with the outline vertices and are centred on zero, so
		// some stay negative until the shift below.
		TexCoord bottomTexCoords[] = new TexCoord[]
		{
			new TexCoord(-0.46f, -0.4f),
			new TexCoord(-0.31f, -0.52000004f),
			new TexCoord(0.31f, -0.52000004f),
			new TexCoord(0.46f, -0.4f),
			new TexCoord(0.46f, 0.4f),
			new TexCoord(0, 0.52000004f),
			new TexCoord(-0.46f, 0.4f),
		};
		TexCoord topTexCoords[] = new TexCoord[]
		{
			new TexCoord(-0.24000001f, -0.17999999f),
			new TexCoord(-0.120000005f, -0.26999998f),
			new TexCoord(0.120000005f, -0.26999998f),
			new TexCoord(0.24000001f, -0.17999999f),
			new TexCoord(0.24000001f, 0.17999999f),
			new TexCoord(0, 0.26999998f),
			new TexCoord(-0.24000001f, 0.17999999f),
		};
		
		// Shift all texture coordinates so that the smallest u and v become zero
		float minU = 0, minV = 0;
		// Both arrays are scanned before either is shifted, so they share one offset; the side
		// walls mix top and bottom coordinates, and separate offsets would misalign them. Starting
		// at 0 leaves arrays with no negative values unchanged. Here minU = -0.46 and minV =
		// -0.52000004, so bottom[0] (-0.46, -0.4) becomes (0, 0.12) and top[1] (-0.12, -0.27)
		// becomes about (0.34, 0.25).
		for(TexCoord texCoord : bottomTexCoords)
		{
			if(texCoord.u < minU)
				minU = texCoord.u;
			if(texCoord.v < minV)
				minV = texCoord.v;
		}
		for(TexCoord texCoord : topTexCoords)
		{
			if(texCoord.u < minU)
				minU = texCoord.u;
			if(texCoord.v < minV)
				minV = texCoord.v;
		}
		for(TexCoord texCoord : bottomTexCoords)
		{
			texCoord.u -= minU;
			texCoord.v -= minV;
		}
		for(TexCoord texCoord : topTexCoords)
		{
			texCoord.u -= minU;
			texCoord.v -= minV;
		}

		// Top cap: five triangles fanned from vertex 0 over vertices 1–4 and 6, with (5, 4, 6)
		// filling the point at index 5. Each triangle lists its corners in the reverse order of
		// the matching bottom triangle, so the two caps wind in opposite directions.
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[2], topVertices[1], topVertices[0], 
				topTexCoords[2], topTexCoords[1], topTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[3], topVertices[2], topVertices[0], 
				topTexCoords[3], topTexCoords[2], topTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[4], topVertices[3], topVertices[0], 
				topTexCoords[4], topTexCoords[3], topTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[6], topVertices[4], topVertices[0], 
				topTexCoords[6], topTexCoords[4], topTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[5], topVertices[4], topVertices[6], 
				topTexCoords[5], topTexCoords[4], topTexCoords[6]));
		
		mesh.addTriangle(new TriangleMesh.Triangle(bottomVertices[1], bottomVertices[2], bottomVertices[0], 
				bottomTexCoords[1], bottomTexCoords[2], bottomTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(bottomVertices[2], bottomVertices[3], bottomVertices[0], 
				bottomTexCoords[2], bottomTexCoords[3], bottomTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(bottomVertices[3], bottomVertices[4], bottomVertices[0], 
				bottomTexCoords[3], bottomTexCoords[4], bottomTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(bottomVertices[4], bottomVertices[6], bottomVertices[0], 
				bottomTexCoords[4], bottomTexCoords[6], bottomTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(bottomVertices[4], bottomVertices[5], bottomVertices[6], 
				bottomTexCoords[4], bottomTexCoords[5], bottomTexCoords[6]));

		// Side walls: for each outline edge from i to i+1, the triangles (top[i+1], bottom[i+1],
		// bottom[i]) and (top[i], top[i+1], bottom[i]) cover the quad; the last pair wraps from
		// index 6 back to 0.
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[1], bottomVertices[1], bottomVertices[0], 
				topTexCoords[1], bottomTexCoords[1], bottomTexCoords[0]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[0], topVertices[1], bottomVertices[0], 
				topTexCoords[0], topTexCoords[1], bottomTexCoords[0]));

		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[2], bottomVertices[2], bottomVertices[1], 
				topTexCoords[2], bottomTexCoords[2], bottomTexCoords[1]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[1], topVertices[2], bottomVertices[1], 
				topTexCoords[1], topTexCoords[2], bottomTexCoords[1]));

		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[3], bottomVertices[3], bottomVertices[2], 
				topTexCoords[3], bottomTexCoords[3], bottomTexCoords[2]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[2], topVertices[3], bottomVertices[2], 
				topTexCoords[2], topTexCoords[3], bottomTexCoords[2]));

		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[4], bottomVertices[4], bottomVertices[3], 
				topTexCoords[4], bottomTexCoords[4], bottomTexCoords[3]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[3], topVertices[4], bottomVertices[3], 
				topTexCoords[3], topTexCoords[4], bottomTexCoords[3]));

		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[5], bottomVertices[5], bottomVertices[4], 
				topTexCoords[5], bottomTexCoords[5], bottomTexCoords[4]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[4], topVertices[5], bottomVertices[4], 
				topTexCoords[4], topTexCoords[5], bottomTexCoords[4]));

		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[6], bottomVertices[6], bottomVertices[5], 
				topTexCoords[6], bottomTexCoords[6], bottomTexCoords[5]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[5], topVertices[6], bottomVertices[5], 
				topTexCoords[5], topTexCoords[6], bottomTexCoords[5]));

		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[0], bottomVertices[0], bottomVertices[6], 
				topTexCoords[0], bottomTexCoords[0], bottomTexCoords[6]));
		mesh.addTriangle(new TriangleMesh.Triangle(topVertices[6], topVertices[0], bottomVertices[6], 
				topTexCoords[6], topTexCoords[0], bottomTexCoords[6]));
		mesh.uploadBuffers();
	}

	@Override
	public void drawAtPosition(GL10 gl) {
		// A new identity matrix on each call, so nothing carries over between frames or between
		// entities.
		float[] matrix = new float[16];
		Matrix.setIdentityM(matrix, 0);
		if(debris != null && debris instanceof TankDebris)
		{
			TankDebris tankDebris = (TankDebris)debris;
			if(tankDebris.isDestroyed())
				return;
			Matrix.translateM(matrix, 0, tankDebris.getX(), tankDebris.getY(), tankDebris.getZ());
			// The angle is in radians and is converted to degrees with a 90-degree offset about
			// -y, so an angle of 0 gives a 90-degree turn. translateM and rotateM multiply on the
			// right, so the vertices get the pitch below first, then this yaw, then the
			// translation.
			Matrix.rotateM(matrix, 0, (float)(tankDebris.getAngle()*180/Math.PI+90), 0, -1, 0);
			Matrix.rotateM(matrix, 0, (float)(tankDebris.getAngleY()*180/Math.PI), -1, 0, 0);
		}
		draw(gl, matrix);
	}

	public void drawShadow(GL10 gl, float[] matrix) {
		mesh.drawTransformed(gl, matrix);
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
