/*
 * Collects triangle-strip geometry in growable lists, converts it into the arrays and sequential
 * indices passed to the superclass setters, and draws it as one GL_TRIANGLE_STRIP through OpenGL
 * ES 2.0 attribute pointers. Callers add geometry with addVertex, addNormal and addUv, and each
 * call supplies data for two strip vertices. build must run after all additions and before
 * drawing. build empties the lists, so later additions start again from empty. createTexture
 * uploads the constructor's bitmap as a repeating texture, which drawTextured binds to unit 0.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TexturedMesh2 extends TexturedMesh {
	
	/**
	 * Holds positions as three floats each, two positions per addVertex call; build divides its
	 * size by 3 to count strip vertices.
	 */
	private ArrayList<Float> vertices2 = new ArrayList<Float>();
	private ArrayList<Float> normals2 = new ArrayList<Float>();
	private ArrayList<Float> uvs = new ArrayList<Float>();
	public TexturedMesh2(Bitmap b) {
		super();
		setBitmap(b);
	}
	
	/**
	 * One normal for both positions added by one addVertex call.
	 */
	public void addNormal(float x, float y, float z) {
		// Writing the normal twice keeps normals2 at three floats per position, so normal k lines
		// up with position k.
		for (int i = 0; i < 2; i++) {
			normals2.add(x);
			normals2.add(y);
			normals2.add(z);
		}
	}
	
	/**
	 * Adds one coordinate pair per position from the matching addVertex call: u1,v1 go with x,y,z
	 * and u2,v2 go with the second position.
	 */
	public void addUv(float u1, float v1, float u2, float v2) {
		uvs.add(u1);
		uvs.add(v1);
		uvs.add(u2);
		uvs.add(v2);
	}
	
	/**
	 * Appends two strip positions, x,y,z and then u,v,w, all used as coordinates; each call adds
	 * one rung of the strip, so two calls give four positions and two triangles.
	 */
	public void addVertex(float x, float y, float z, float u, float v, float w) {
		vertices2.add(x);
		vertices2.add(y);
		vertices2.add(z);
		
		vertices2.add(u);
		vertices2.add(v);
		vertices2.add(w);
	}
	
    @Override
    public void drawSimple(GL10 gl, int attribute_position) {
        // Enable the vertex position attribute
    	GLES20.glEnableVertexAttribArray(attribute_position);

        // Point to our buffers
        GLES20.glVertexAttribPointer(attribute_position, 3, GLES20.GL_FLOAT, false, 0, vertices);

        // build makes the indices 0..n-1, so the strip walks the positions in the order they were
        // added.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);

        // Disable the vertex attribute array before leaving
        GLES20.glDisableVertexAttribArray(attribute_position);
    }
	
	@Override
	public void drawTextured(GL10 gl, int uniform_texunit, int attribute_position, int attribute_normal, int attribute_uv) {
        // Enable the vertex, texture and normal state
    	GLES20.glEnableVertexAttribArray(attribute_position);

        // Point to our buffers
        GLES20.glVertexAttribPointer(attribute_position, 3, GLES20.GL_FLOAT, false, 0, vertices);
        
        // A negative location means there is no normal attribute; the normal array is then neither
        // enabled nor disabled.
        if(attribute_normal >= 0) {
        	GLES20.glEnableVertexAttribArray(attribute_normal);
            GLES20.glVertexAttribPointer(attribute_normal, 3, GLES20.GL_FLOAT, false, 0, normals);
        }
        
        GLES20.glEnableVertexAttribArray(attribute_uv);
        GLES20.glVertexAttribPointer(attribute_uv, 2, GLES20.GL_FLOAT, false, 0, texCoords);

        // Set the active texture unit to texture unit 0 and bind the texture to it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler uniform takes the unit number 0, not the texture id, to match
        // glActiveTexture above.
        GLES20.glUniform1i(uniform_texunit, 0);
        
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);


        // Disable the vertex attribute arrays before leaving
        GLES20.glDisableVertexAttribArray(attribute_position);
        if(attribute_normal >= 0) {
        	GLES20.glDisableVertexAttribArray(attribute_normal);
        }
        // Each array enabled above is disabled here, so draws of other meshes do not keep reading
        // these pointers.
        GLES20.glDisableVertexAttribArray(attribute_uv);
    }
	
	@Override
	protected void createTexture() {
        int[] textures = new int[1];

        // With a null or recycled bitmap no texture is generated and textureId keeps its previous
        // value.
        if (bitmap != null && !bitmap.isRecycled()) {
                // Generate and bind a new texture ID
                GLES20.glGenTextures(1, textures, 0);
                textureId = textures[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

                // Nearest filtering for minification, linear for magnification, repeat wrapping
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // Repeat wrapping makes coordinates outside 0..1 tile the image instead of
                // clamping.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }

	}
	
	/**
	 * Copies the lists into arrays, builds indices 0..n-1, clears the lists and passes the arrays
	 * to the superclass setters. Example: two addVertex calls give 12 floats, so indexCount is 4
	 * and the indices are {0,1,2,3}, which the strip draws as two triangles.
	 */
	public void build() {
		// The short cast and the short indices can only count up to 32767 positions.
		short indexCount = (short) (vertices2.size() / 3);
		
		float[] vertices = new float[vertices2.size()];
		for(int i = 0; i < vertices2.size(); i ++) {
			vertices[i] = vertices2.get(i);
		}
		
		float[] normals = new float[normals2.size()];
		for(int i = 0; i < normals2.size(); i ++) {
			normals[i] = normals2.get(i);
		}
		
		// The local arrays shadow the fields with the same names, so the list has to be reached as
		// this.uvs.
		float[] uvs = new float[this.uvs.size()];
		for(int i = 0; i < this.uvs.size(); i ++) {
			uvs[i] = this.uvs.get(i);
		}
		
		short[] indices = new short[indexCount];
		for(short i = 0; i < indexCount; i ++) {
			indices[i] = i;
		}
		
		vertices2.clear();
		normals2.clear();
		this.uvs.clear();
		
		setIndices(indices);
		setVertices(vertices);
		setNormals(normals);
		setTexCoords(uvs);
	}
}
