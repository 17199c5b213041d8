/*
 * Builds a banded sphere with the texture tiled vertically and draws it at an item's ground
 * position, or at a fixed origin when no item is set. The geometry is built once in the
 * constructor. createTexture uploads the bitmap with repeat wrapping, so the v values above 1 tile
 * the texture. drawTextured binds only positions and texture coordinates, one triangle strip per
 * band. drawAtPosition supplies the translation.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class TrackingSphere extends TexturedMesh
{
	private float radius = 1f;
	private int slices = 12;
	/**
	 * One buffer per band from the north pole; the three vectors share indices.
	 */
	private Vector<FloatBuffer> vertexBuffers = new Vector<FloatBuffer>();
	private Vector<FloatBuffer> normalBuffers = new Vector<FloatBuffer>();
	private Vector<FloatBuffer> uvBuffers = new Vector<FloatBuffer>();
	private float fadeStart = 10.0f;
	private float fadeEnd = 80f;
	private float fadeRate = 0.5f;
	float[] colorTint = {0.8f, 0.9f, 1f};
	/**
	 * Used as the sphere's center only when no item is set.
	 */
	private float originX, originY, originZ; 
	
	public TrackingSphere(float radius, int slices, float originX, float originY, float originZ, Bitmap bitmap) {
		this.radius = radius;
		this.slices = slices;
		this.bitmap = bitmap;
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		buildSphere();
	}
	
	private FloatBuffer toBuffer(float[] fbArray) {
		
		// A direct buffer in native order lets GL read the floats in place.
		ByteBuffer bb = ByteBuffer.allocateDirect(fbArray.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer float_buffer = bb.asFloatBuffer();
		float_buffer.put(fbArray);
		// Rewound so GL starts at the first float.
		float_buffer.position(0);
		
		return float_buffer;
	}	
	
	@Override
	public void drawTextured(GL10 gl, int uTextureUnit, int vPosition, int vNormal, int vTexCoordinate) {
		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(uTextureUnit, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		
		// With no texture, no band is drawn.
		if (textureId == -1) {
			return;
		}
		for (int i = 0; i < slices; i++) {
			GLES20.glEnableVertexAttribArray(vPosition);
			GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 0,
					vertexBuffers.get(i));
			// Bind the texture coordinates.
			GLES20.glEnableVertexAttribArray(vTexCoordinate);
			GLES20.glVertexAttribPointer(vTexCoordinate, 2, GLES20.GL_FLOAT, false, 0,
					uvBuffers.get(i));
			// Two rings of slices+1 points each; with slices 12 that is 26 vertices.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 2*slices+2);
			
			GLES20.glDisableVertexAttribArray(vPosition);
			GLES20.glDisableVertexAttribArray(vTexCoordinate);
		}
	}

	@Override
	protected void createTexture()
	{
		int [] textures = new int[1];
		// Without a usable bitmap no texture is generated and textureId is not changed.
		if (bitmap != null && !bitmap.isRecycled()) {
		      // Create the texture handle.
		      GLES20.glGenTextures(1, textures, 0);
		      textureId = textures[0];
		      // Bind to the texture.
		      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		 
		      // Set filtering.
		      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		      // Repeat wrapping lets u and v run past 1; here v reaches 3.5.
		      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			  GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT); 
		
		      // Load the bitmap in to openGL
		      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
		}
	}
	
	@Override
	public void drawAtPosition(GL10 gl) {
		
		float[] vMatrix = new float[16]; // transform
		Matrix.setIdentityM(vMatrix, 0);
		float x, y, z;
		// The item's 2D y maps to world z, and height is fixed at radius so the sphere's lowest
		// point sits at y 0. For example, radius 0.5 and an item at (3, 4) put the center at (3,
		// 0.5, 4).
		if (item != null) {
			x = item.getX();
			y = radius;
			z = item.getY();
		} else {
			x = originX;
			y = originY;
			z = originZ;
		}
		
		Matrix.translateM(vMatrix, 0, x, y, z);
		draw(gl, vMatrix);
	}
	
	@Override
	public void drawWithRenderer(GL10 gl) {}

	@Override
	public void drawTransformed(GL10 gl, float[] vMatrix) {}

	/**
	 * Builds slices bands from the north pole to the south pole. Each band is one triangle strip
	 * alternating a point on the upper ring and one on the lower ring. Example: slices 12 gives 15
	 * degree bands of 26 vertices.
	 */
	protected void buildSphere() {
		for (int j = 0; j < slices; j++) {
			float angle = (float) (Math.PI/2 - j*Math.PI/slices);
			float angle2 =  (float) (Math.PI/2 - (j+1)*Math.PI/slices);
			float[] vertices = new float[6*(slices+1)]; //six elements per loop
			float[] uvs= new float[4*(slices+1)]; 
			for (int i = 0; i <= slices; i++) {
				double meridian = (float) (i*2*Math.PI/slices);
				float x0 = (float) (Math.cos(angle)*Math.cos(meridian));
				float y0 = (float) Math.sin(angle);
				float z0 = (float) (Math.cos(angle)*Math.sin(meridian));
				// Negating both x and z turns the sphere 180 degrees about y, so meridian 0 lands
				// on -x.
				vertices[i*6+0] = -x0*radius;
				vertices[i*6+1] = y0*radius;
				vertices[i*6+2] = -z0*radius;
				uvs[i*4+0] = (float)i*1.0f/(float)slices;
				// v is scaled by 3.5/slices, so from pole to pole it spans 0 to 3.5 and the
				// texture tiles 3.5 times. With slices 12, band 0 spans v 0 to about 0.29.
				uvs[i*4+1] = (j*3.5f)/(float)slices;
				x0 = (float) (Math.cos(angle2)*Math.cos(meridian));
				y0 = (float) Math.sin(angle2);
				z0 = (float) (Math.cos(angle2)*Math.sin(meridian));
				vertices[i*6+3] = -x0*radius;
				vertices[i*6+4] = y0*radius;
				vertices[i*6+5] = -z0*radius;
				uvs[i*4+2] = (float)i*1.0f/(float)slices;
				uvs[i*4+3] = ((j+1)*3.5f)/(float)slices;
			}
			vertexBuffers.add(toBuffer(vertices));
			// Normals repeat the positions but are not bound by drawTextured.
			normalBuffers.add(toBuffer(vertices));
			uvBuffers.add(toBuffer(uvs));
		}
	}

	
}
