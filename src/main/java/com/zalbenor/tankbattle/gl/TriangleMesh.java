/*
 * Collects triangles in memory and turns them into the flat vertex, normal, texture coordinate and
 * index arrays of the base textured mesh. Callers add triangles, then call uploadBuffers; clear
 * empties the list for a rebuild. A triangle carries either explicit per-vertex normals and no
 * texture coordinates, or texture coordinates plus a face normal computed from its corners.
 * createTexture makes a repeat-wrapped GL texture from the bitmap.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Vector;

public class TriangleMesh extends TexturedMesh {

	public static class Vector3 {
		public float x, y, z;
		
		public Vector3(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
	
	public static class TexCoord {
		public float u, v;
		
		public TexCoord(float u, float v) {
			this.u = u;
			this.v = v;
		}
	}
	
	public static class Triangle {
		public Vector3[] positions = new Vector3[3];
		public Vector3[] normals = new Vector3[3];
		/**
		 * Stays null for triangles built with explicit normals; uploadBuffers then gives them
		 * fixed texture coordinates.
		 */
		public TexCoord[] texCoords = null;
		
		public Triangle(Vector3 pos1, Vector3 pos2, Vector3 pos3,
				Vector3 n1, Vector3 n2, Vector3 n3) {
			
			positions[0] = pos1;
			positions[1] = pos2;
			positions[2] = pos3;

			normals[0] = n1;
			normals[1] = n2;
			normals[2] = n3;

			texCoords = null;
		}

		public Triangle(Vector3 pos1, Vector3 pos2, Vector3 pos3,
				TexCoord t1, TexCoord t2, TexCoord t3) {
			
			positions[0] = pos1;
			positions[1] = pos2;
			positions[2] = pos3;

			//Calculate our normal n = (u × v) where u = P1 - P3, v = P2 - P3.
			Vector3 u = new Vector3(pos1.x - pos3.x, pos1.y - pos3.y, pos1.z - pos3.z);
			Vector3 v = new Vector3(pos2.x - pos3.x, pos2.y - pos3.y, pos2.z - pos3.z);
			Vector3 result = new Vector3((u.y * v.z) - (u.z * v.y), (u.z * v.x) - (u.x * v.z), (u.x * v.y) - (u.y * v.x));

			// All three vertices share one normal object, which gives the triangle flat shading.
			normals[0] = normals[1] = normals[2] = result;
			texCoords = new TexCoord[3];
			
			texCoords[0] = t1;
			texCoords[1] = t2;
			texCoords[2] = t3;
		}
	}
	

	private Vector<Triangle> triangles = new Vector<TriangleMesh.Triangle>();
	
	public TriangleMesh(Bitmap texture) {
		bitmap = texture;
		super.setBitmap(bitmap);
	}
	
	public void addTriangle(Triangle triangle)
	{
		triangles.add(triangle);
	}
	
	@Override
	protected void createTexture()
	{
		int[] textureHandle = new int[1];
		
		// With no bitmap, or a recycled one, no texture is generated and textureId keeps its
		// previous value.
		if (bitmap != null && !bitmap.isRecycled()) {
			//Generate one texture pointer...
			GLES20.glGenTextures(1, textureHandle, 0);
			
			textureId = textureHandle[0];

			// ...and bind it to our array.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
					
			// Create nearest filtered texture.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
					GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
					GLES20.GL_LINEAR);
			
			// Repeat wrapping lets coordinates above 1 tile the image, as the laser cannon hull's
			// u of 2.0 does.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

			// Use Android GLUtils to specify a two-dimensional texture
			// image from our bitmap
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
	}
	
	public void clear()
	{
		// Only the list is emptied; the mesh's arrays keep the last upload until uploadBuffers
		// runs again.
		triangles.clear();
	}
	
	//Uploads the triangle data to the GPU.
	public void uploadBuffers()
	{
		float [] texCoords = new float[triangles.size() * 3 * 2]; //Number of triangles multiplied by three vertices (2 floats per vertex).
		short [] indices = new short[triangles.size() * 3];
		float [] vertices = new float[triangles.size() * 3 * 3]; //Number of triangles multiplied by three vertices (3 floats per vertex).
		float [] normals = new float[triangles.size() * 3 * 3]; //Number of triangles multiplied by three vertices (3 floats per vertex).
		
		// Each triangle gets three vertices of its own, shared with no other triangle, so its
		// positions start at i*9 and its texture coordinates at i*6.
		for (int i=0; i<triangles.size(); i++)
		{
			Triangle t = triangles.elementAt(i);
			
			for (int j=0; j<t.positions.length; j++)
			{
				vertices[i * 9 + j * 3 + 0] = t.positions[j].x;
				vertices[i * 9 + j * 3 + 1] = t.positions[j].y;
				vertices[i * 9 + j * 3 + 2] = t.positions[j].z;
				
				normals[i * 9 + j * 3 + 0] = t.normals[j].x;
				normals[i * 9 + j * 3 + 1] = t.normals[j].y;
				normals[i * 9 + j * 3 + 2] = t.normals[j].z;
				
				if (t.texCoords == null)
				{
					// The defaults j%2 and (j+1)/2 give (0,0), (1,1) and (0,1) for corners 0, 1
					// and 2.
					texCoords[i * 6 + j * 2 + 0] = j % 2;
					texCoords[i * 6 + j * 2 + 1] = (j + 1) / 2;
				}else{
					texCoords[i * 6 + j * 2 + 0] = t.texCoords[j].u;
					texCoords[i * 6 + j * 2 + 1] = t.texCoords[j].v;
				}
			}

			// Indices simply count 0,1,2,3 and so on; they fit in a short only up to 10922
			// triangles, and beyond that the cast wraps to negative values.
			indices[i * 3 + 0] = (short) (i * 3 + 0);
			indices[i * 3 + 1] = (short) (i * 3 + 1);
			indices[i * 3 + 2] = (short) (i * 3 + 2);
		}
		
		super.setIndices(indices);
		super.setVertices(vertices);
		super.setNormals(normals);
		
		super.setTexCoords(texCoords);
	}
	
	
}
