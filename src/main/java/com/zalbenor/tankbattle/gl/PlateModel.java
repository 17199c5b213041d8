package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;

import com.zalbenor.tankbattle.gl.TriangleMesh.TexCoord;
import com.zalbenor.tankbattle.gl.TriangleMesh.Triangle;
import com.zalbenor.tankbattle.gl.TriangleMesh.Vector3;

import javax.microedition.khronos.opengles.GL10;

/**
 * Thin box: width along x and length along z, both centred on the origin, and thickness along y
 * from y = base up. The two broad faces take the face texture, the four narrow sides the edge
 * texture.
 */
public class PlateModel {

	private TriangleMesh faces, edges;

	public PlateModel(float width, float length, float thickness, float base, Bitmap faceBitmap, Bitmap edgeBitmap) {
		faces = new TriangleMesh(faceBitmap);
		edges = new TriangleMesh(edgeBitmap);
		float x = width / 2, z = length / 2, y0 = base, y1 = base + thickness;
		addQuad(faces, new Vector3(-x, y1, -z), new Vector3(-x, y1, z), new Vector3(x, y1, z), new Vector3(x, y1, -z));
		addQuad(faces, new Vector3(-x, y0, -z), new Vector3(x, y0, -z), new Vector3(x, y0, z), new Vector3(-x, y0, z));
		addQuad(edges, new Vector3(x, y0, z), new Vector3(x, y0, -z), new Vector3(x, y1, -z), new Vector3(x, y1, z));
		addQuad(edges, new Vector3(-x, y0, -z), new Vector3(-x, y0, z), new Vector3(-x, y1, z), new Vector3(-x, y1, -z));
		addQuad(edges, new Vector3(-x, y0, z), new Vector3(x, y0, z), new Vector3(x, y1, z), new Vector3(-x, y1, z));
		addQuad(edges, new Vector3(x, y0, -z), new Vector3(-x, y0, -z), new Vector3(-x, y1, -z), new Vector3(x, y1, -z));
		faces.uploadBuffers();
		edges.uploadBuffers();
	}

	/**
	 * Corners go counter-clockwise seen from outside, so both triangles face outward.
	 */
	private void addQuad(TriangleMesh mesh, Vector3 p0, Vector3 p1, Vector3 p2, Vector3 p3) {
		mesh.addTriangle(new Triangle(p0, p1, p2, new TexCoord(0, 0), new TexCoord(1, 0), new TexCoord(1, 1)));
		mesh.addTriangle(new Triangle(p0, p2, p3, new TexCoord(0, 0), new TexCoord(1, 1), new TexCoord(0, 1)));
	}

	public void setRenderer(Renderable renderer) {
		faces.setRenderer(renderer);
		edges.setRenderer(renderer);
	}

	public void loadTexture(GL10 gl) {
		faces.loadTexture(gl);
		edges.loadTexture(gl);
	}

	public void draw(GL10 gl, float[] matrix) {
		faces.draw(gl, matrix);
		edges.draw(gl, matrix);
	}

	public void drawTransformed(GL10 gl, float[] matrix) {
		faces.drawTransformed(gl, matrix);
		edges.drawTransformed(gl, matrix);
	}
}
