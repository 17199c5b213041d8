package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/*
 * Builds a horizontal quad at height y, centered on the origin, with the
 * texture repeated across its width and length.
 */
public class TexturedQuad extends TexturedMesh
{
	private float width, height;
	
	public TexturedQuad(float width, float length, float y, Bitmap bitmap) {
		this.width = width;
		// height stores the quad's length along Z.
		this.height = length;
		float w = width/2;
		float h = length/2;
		// Coordinates span 0..width and 0..length, so with REPEAT the texture tiles once per world
		// unit; for example, width 4 repeats four times.
		float[] texCoords = {0, length,
				width, length,
				0, 0,				
				width, 0,};
		float[] vertices = new float[12];
		vertices[0] = -w;
		vertices[1] = y;
		vertices[2] = -h;
		vertices[3] = -w;
		vertices[4] = y;
		vertices[5] = h;
		vertices[6] = w;
		vertices[7] = y;
		vertices[8] = -h;
		vertices[9] = w;
		vertices[10] = y;
		vertices[11] = h;
		// Two triangles over the corners (-w,-h), (-w,h), (w,-h) and (w,h).
		short[] indices = {0, 1, 2, 1, 3, 2};
		setIndices(indices);
		setVertices(vertices);
		float nx = 0;
		// Every vertex faces straight up, matching the horizontal plane.
		float ny = 1;
		float nz = 0;
		float [] normalValues = {
				nx, ny, nz,
				nx, ny, nz,
				nx, ny, nz,
				nx, ny, nz
		};
		setNormals(normalValues);
		setTexCoords(texCoords);
		setBitmap(bitmap);
	}
	
	@Override
	protected void createTexture() {
		
		   int [] textures = new int[1];

		      // Check if the Bitmap is valid.
		      if (bitmap != null && !bitmap.isRecycled()) {
		 
		         // Create the texture handle.
		         GLES20.glGenTextures(1, textures, 0);
		         textureId = textures[0];
		         // Bind to the texture.
		         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		 
		         // Set filtering.
		         GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		         GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		         // REPEAT is needed because the texture coordinates go past 1.
		         GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			     GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT); 
			
		      
		         // Load the bitmap in to openGL
		         GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
		      }
	}
	 
}
