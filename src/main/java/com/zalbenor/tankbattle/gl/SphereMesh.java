/*
 * Generates a sphere as slices latitude bands and draws them band by band with GLES20 vertex
 * attributes. Each band is a separate triangle strip with its own positions, normals and texture
 * coordinates. The geometry is built once in the constructor. drawTextured needs the inherited
 * textureId to be something other than -1.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class SphereMesh extends TexturedMesh
{
	private float radius = 1f;
	private int slices = 12;
	/**
	 * One buffer per band, indexed by band number from the north pole; the three vectors are
	 * filled together, so an index means the same band in each.
	 */
	private Vector<FloatBuffer> vertexBuffers = new Vector<FloatBuffer>();
	private Vector<FloatBuffer> normalBuffers = new Vector<FloatBuffer>();
	private Vector<FloatBuffer> uvBuffers = new Vector<FloatBuffer>();
	
	public SphereMesh(float radius, int slices, Bitmap bitmap) {
		this.radius = radius;
		this.slices = slices;
		this.bitmap = bitmap;
		buildSphere();
	}
	
	private FloatBuffer toBuffer(float[] fbArray) {
		
		ByteBuffer bb = ByteBuffer.allocateDirect(fbArray.length * 4 * 8);
		// Native byte order and a direct buffer let GL read the floats in place.
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer float_buffer = bb.asFloatBuffer();
		float_buffer.put(fbArray);
		// Rewound to 0 so GL reads from the first float.
		float_buffer.position(0);
		
		return float_buffer;
	}	
	
	@Override
	public void drawSimple(GL10 gl, int vPosition) {
		for (int i = 0; i < slices; i++) {
			GLES20.glEnableVertexAttribArray(vPosition);
			GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 0,
					vertexBuffers.get(i));
			// Each ring holds slices+1 points, because the seam point is repeated, and a strip has
			// two rings; with slices 9 that is 20 vertices.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 2*slices+2);
			GLES20.glDisableVertexAttribArray(vPosition);
		}
	}

	@Override
	public void drawTextured(GL10 gl, int uTextureUnit, int vPosition, int vNormal, int vTexCoordinate) {
		
		// With no texture created, nothing is drawn.
		if (textureId != -1) {
			// Set the active texture unit to texture unit 0.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glUniform1i(uTextureUnit, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			for (int i = 0; i < slices; i++) {
				GLES20.glEnableVertexAttribArray(vPosition);
				GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 0,
						vertexBuffers.get(i));
				GLES20.glEnableVertexAttribArray(vNormal); 
				GLES20.glVertexAttribPointer(vNormal, 3, GLES20.GL_FLOAT, false, 0, 
						normalBuffers.get(i));
				// Bind the texture coordinates.
				GLES20.glEnableVertexAttribArray(vTexCoordinate);
				GLES20.glVertexAttribPointer(vTexCoordinate, 2, GLES20.GL_FLOAT, false, 0,
						uvBuffers.get(i));
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 2*slices+2);
				
				GLES20.glDisableVertexAttribArray(vPosition);
				GLES20.glDisableVertexAttribArray(vNormal);
				GLES20.glDisableVertexAttribArray(vTexCoordinate);
			}
		}
	}

	protected void buildSphere() {
		for (int j = 0; j < slices; j++) {
			// angle is the latitude of the band's upper ring and angle2 of its lower ring; with
			// slices 9 and j 0 they are 90 and 70 degrees.
			float angle = (float) (Math.PI/2 - j*Math.PI/slices);
			float angle2 =  (float) (Math.PI/2 - (j+1)*Math.PI/slices);
			float[] vertices = new float[6*(slices+1)]; //six elements per loop
			float[] uvs= new float[4*(slices+1)]; 
			for (int i = 0; i <= slices; i++) {
				// i runs up to slices inclusive, so the last point repeats the first at 2 PI with
				// u equal to 1, closing the seam.
				double meridian = (float) (i*2*Math.PI/slices);
				float x0 = (float) (Math.cos(angle)*Math.cos(meridian));
				float y0 = (float) Math.sin(angle);
				float z0 = (float) (Math.cos(angle)*Math.sin(meridian));
				vertices[i*6+0] = x0*radius;
				vertices[i*6+1] = y0*radius;
				// z is negated, so meridian angles grow toward -z.
				vertices[i*6+2] = -z0*radius;
				uvs[i*4+0] = (float)i*1.0f/(float)slices;
				// v is j/slices on the upper ring and (j+1)/slices on the lower ring, running from
				// 0 at the north pole to 1 at the south pole.
				uvs[i*4+1] = (float)j*1.0f/(float)slices;
				x0 = (float) (Math.cos(angle2)*Math.cos(meridian));
				y0 = (float) Math.sin(angle2);
				z0 = (float) (Math.cos(angle2)*Math.sin(meridian));
				vertices[i*6+3] = x0*radius;
				vertices[i*6+4] = y0*radius;
				vertices[i*6+5] = -z0*radius;
				uvs[i*4+2] = (float)i*1.0f/(float)slices;
				uvs[i*4+3] = (float)(j+1)*1.0f/(float)slices;
			}
			vertexBuffers.add(toBuffer(vertices));
			// Normals reuse the positions, which point outward from the center.
			normalBuffers.add(toBuffer(vertices));
			uvBuffers.add(toBuffer(uvs));
		}
	}

	
}
