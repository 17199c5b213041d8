/*
 * Builds a four-vertex rectangle standing in the local xy plane, centred on x with its base at
 * y=0, and draws it as a textured triangle strip through GLES20 attribute arrays. buildQuad turns
 * the current width and height into the vertex, normal and texture coordinate arrays held by the
 * base mesh. drawTextured then binds the texture and these arrays for a single draw call.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

public class QuadMesh extends TexturedMesh {
	
	private float width = 1.0f, height;
	
	public QuadMesh(float width, float height, Bitmap texture)
	{
		this.width = width;
		this.height = height;
		buildQuad();
		
		super.setBitmap(texture);
	}
	
	/**
	 * Only stores the value; the geometry keeps the old height until buildQuad runs again.
	 */
	public void setHeight(float height)
	{
		this.height = height;
	}
	
	@Override
	public void drawSimple(GL10 gl, int modelLoc)
	{
		//No implementation.
	}
	
	@Override
	public void drawTextured(GL10 gl, int textureLoc, int modelLoc, int normalLoc, int texCoordLoc) {
		drawWithAttributes(gl, textureLoc, modelLoc, normalLoc, texCoordLoc);
	}
	
	protected void drawWithAttributes(GL10 gl, int textureLoc, int modelLoc, int normalLoc, int texCoordLoc)
	{
		if (textureId == -1)
			return;
		
		//Set current texture to the named texture ID.
		GLES20.glActiveTexture (GLES20.GL_TEXTURE0);
		GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, textureId);
		// Points the sampler uniform at texture unit 0, the unit made active just above.
		GLES20.glUniform1i (textureLoc, 0);

		// Enable generic vertex attribute array
		GLES20.glEnableVertexAttribArray(modelLoc);

		// Prepare the vertex positions.
		GLES20.glVertexAttribPointer(modelLoc, 3, GLES20.GL_FLOAT, false, 0, vertices);
		
		//Send normals if available.
		if (normalLoc >= 0)
		{
			// Enable generic vertex attribute array
			GLES20.glEnableVertexAttribArray(normalLoc);
		
			GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, normals);
		}

		GLES20.glEnableVertexAttribArray(texCoordLoc);
		GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		
		// Draw the shape.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				
		//Disable generic vertex attribute array.
		GLES20.glDisableVertexAttribArray(modelLoc);
		
		// Disabling the arrays afterwards keeps later draws from reading this quad's pointers; the
		// normal array is disabled only when it was enabled.
		if (normalLoc >= 0)
			GLES20.glDisableVertexAttribArray(normalLoc);
		
		GLES20.glDisableVertexAttribArray(texCoordLoc);
	}

	//Build the quad from the current width and height.
	public void buildQuad()
	{
		float vertices[] = new float[12];
		float normals[] = new float[12];
		float texCoords[] = new float[8];
		
		// The vertex order bottom-left, bottom-right, top-left, top-right makes the strip's two
		// triangles (0,1,2) and (2,1,3); with width 0.5 the x range is -0.25 to 0.25.
		vertices[0] = -width / 2.0f; vertices[1] = 0.0f; vertices[2] = 0.0f;
		vertices[3] = width / 2.0f; vertices[4] = 0.0f; vertices[5] = 0.0f;
		vertices[6] = -width / 2.0f; vertices[7] = height; vertices[8] = 0.0f;
		vertices[9] = width / 2.0f; vertices[10] = height; vertices[11] = 0.0f;

		//Normals point along -z.
		normals[0] = 0.0f; normals[1] = 0.0f; normals[2] = -1.0f;
		normals[3] = 0.0f; normals[4] = 0.0f; normals[5] = -1.0f;
		normals[6] = 0.0f; normals[7] = 0.0f; normals[8] = -1.0f;
		normals[9] = 0.0f; normals[10] = 0.0f; normals[11] = -1.0f;

		// v runs from 0 at the base to 1 at the top, and u from 0 on the left to 1 on the right.
		texCoords[0] = 0.0f; texCoords[1] = 0.0f;
		texCoords[2] = 1.0f; texCoords[3] = 0.0f;
		texCoords[4] = 0.0f; texCoords[5] = 1.0f;
		texCoords[6] = 1.0f; texCoords[7] = 1.0f;
		
		super.setVertices(vertices);
		super.setNormals(normals);
		super.setTexCoords(texCoords);
	}
}
