/*
 * Builds a flat-shaded textured mesh of the four triangular faces of a tetrahedron from four
 * corner points and a bitmap. Each face gets its own three vertices, 12 in all, so every corner of
 * a face carries that face's normal instead of a shared one; the indices therefore just run 0 to
 * 11. All arrays are handed to the TexturedMesh setters in the constructor, and the class keeps no
 * fields of its own.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;

public class TetrahedronMesh extends TexturedMesh {

	/**
	 * Plain mutable holder of three floats, used for the corner inputs and the computed normals.
	 */
	public static class Vector3 {
		public float x, y, z;

		public Vector3(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	public TetrahedronMesh(Vector3 v0,Vector3 v1,Vector3 v2,Vector3 v3,Bitmap bitmap) {
		float vertices[] = {
			v0.x,v0.y,v0.z,v1.x,v1.y,v1.z,v2.x,v2.y,v2.z,
			v0.x,v0.y,v0.z,v1.x,v1.y,v1.z,v3.x,v3.y,v3.z,
			v2.x,v2.y,v2.z,v1.x,v1.y,v1.z,v3.x,v3.y,v3.z,
			v2.x,v2.y,v2.z,v0.x,v0.y,v0.z,v3.x,v3.y,v3.z
		};
		// Face normals as cross products of two edge vectors.
		Vector3 normal0 = new Vector3(
				(v0.y - v1.y) * (v0.z - v2.z) - (v0.z - v1.z) * (v0.y - v2.y),
				(v0.z - v1.z) * (v0.x - v2.x) - (v0.z - v2.z) * (v0.x - v1.x),
				(v0.x - v1.x) * (v0.y - v2.y) - (v0.y - v1.y) * (v0.x - v2.x));
		Vector3 normal1 = new Vector3(
				(v0.y - v1.y) * (v0.z - v3.z) - (v0.z - v1.z) * (v0.y - v3.y),
				(v0.z - v1.z) * (v0.x - v3.x) - (v0.z - v3.z) * (v0.x - v1.x),
				(v0.x - v1.x) * (v0.y - v3.y) - (v0.y - v1.y) * (v0.x - v3.x));
		Vector3 normal2 = new Vector3(
				(v1.y - v2.y) * (v1.z - v3.z) - (v1.z - v2.z) * (v1.y - v3.y),
				(v1.z - v2.z) * (v1.x - v3.x) - (v1.z - v3.z) * (v1.x - v2.x),
				(v1.x - v2.x) * (v1.y - v3.y) - (v1.y - v2.y) * (v1.x - v3.x));
		Vector3 normal3 = new Vector3(
				(v2.y - v0.y) * (v2.z - v3.z) - (v2.z - v0.z) * (v2.y - v3.y),
				(v2.z - v0.z) * (v2.x - v3.x) - (v2.z - v3.z) * (v2.x - v0.x),
				(v2.x - v0.x) * (v2.y - v3.y) - (v2.y - v0.y) * (v2.x - v3.x));
		// Each normal is repeated for its face's three vertices and is not normalized, so its
		// length is twice the triangle's area. For v0=(0,0,0), v1=(1,0,0) and v2=(0,1,0), normal0
		// is (-1,0,0) x (0,-1,0) = (0,0,1).
		float normals[] = {
			normal0.x,normal0.y,normal0.z,
			normal0.x,normal0.y,normal0.z,
			normal0.x,normal0.y,normal0.z,
			normal1.x,normal1.y,normal1.z,
			normal1.x,normal1.y,normal1.z,
			normal1.x,normal1.y,normal1.z,
			normal2.x,normal2.y,normal2.z,
			normal2.x,normal2.y,normal2.z,
			normal2.x,normal2.y,normal2.z,
			normal3.x,normal3.y,normal3.z,
			normal3.x,normal3.y,normal3.z,
			normal3.x,normal3.y,normal3.z
		};
		short indices[] = {
			0,1,2,
			3,4,5,
			6,7,8,
			9,10,11
		};
		// Every face maps its three vertices to texture corners (0,0), (0,1) and (1,0), so each
		// face shows the same triangular half of the bitmap.
		float texCoords[] = {
			0,0,0,1,1,0,
			0,0,0,1,1,0,
			0,0,0,1,1,0,
			0,0,0,1,1,0
		};
		setIndices(indices);
		setVertices(vertices);
		setNormals(normals);
		setTexCoords(texCoords);
		setBitmap(bitmap);
	}
}
