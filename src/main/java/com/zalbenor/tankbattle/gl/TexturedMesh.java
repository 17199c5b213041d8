/*
 * Holds a triangle mesh in direct buffers together with an optional bitmap texture, and draws it
 * through an assigned Renderable. Geometry setters copy arrays into native-order buffers, and
 * loadTexture uploads the bitmap as a GL texture. The draw methods build a translation to the
 * entity's position and pass it to the renderer, which is given this mesh as its DrawListener and
 * calls drawTextured or drawSimple back with the attribute locations to fill. Without a renderer
 * nothing is drawn.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.item.Entity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturedMesh implements Drawable2, Renderable.DrawListener {
    protected Bitmap bitmap = null;
    protected ShortBuffer indices = null;
    protected int indexCount = -1;
    protected Entity item = null;
    protected FloatBuffer normals = null;
    protected Renderable renderer = null;
    protected FloatBuffer texCoords = null;
    /**
     * Stays -1 until createTexture uploads a bitmap; drawTextured draws nothing while it is -1.
     */
    protected int textureId = -1;
    protected FloatBuffer vertices = null;

    protected void setVertices(float[] v) {
        // GL reads client-side vertex arrays only from direct buffers, so the data is copied into
        // one in native byte order at 4 bytes per float; position is reset to 0 so GL reads from
        // the first element.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(v.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.vertices = byteBuffer.asFloatBuffer();
        this.vertices.put(v);
        ((Buffer) this.vertices).position(0);
    }

    protected void setNormals(float[] n) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(n.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.normals = byteBuffer.asFloatBuffer();
        this.normals.put(n);
        ((Buffer) this.normals).position(0);
    }

    protected void setIndices(short[] ind) {
        // Indices are 2-byte values that GL reads as unsigned shorts, so a mesh can address at
        // most 65536 vertices; indexCount records how many indices are drawn.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(ind.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.indices = byteBuffer.asShortBuffer();
        this.indices.put(ind);
        ((Buffer) this.indices).position(0);
        this.indexCount = ind.length;
    }

    protected void createTexture() {
        int[] texIds = new int[1];
        // Does nothing when there is no bitmap or it has been recycled, leaving textureId
        // unchanged; must run on the thread that owns the GL context.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            GLES20.glGenTextures(1, texIds, 0);
            this.textureId = texIds[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIds[0]);
            // Nearest filtering for minification and linear for magnification, with edges clamped;
            // no mipmaps are generated, and the nearest minifying filter does not need them.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Drawable2
    public Renderable getRenderer() {
        return this.renderer;
    }

    @Override // com.zalbenor.tankbattle.gl.Drawable2
    public void setRenderer(Renderable r) {
        this.renderer = r;
    }

    public void setTexCoords(float[] tc) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(tc.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.texCoords = byteBuffer.asFloatBuffer();
        this.texCoords.put(tc);
        ((Buffer) this.texCoords).position(0);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override // com.zalbenor.tankbattle.gl.Drawable2
    public void setItem(Entity item) {
        this.item = item;
    }

    @Override // com.zalbenor.tankbattle.gl.Drawable2
    public void loadTexture(GL10 gl) {
        createTexture();
    }

    /**
     * Replaces the whole image of the existing texture, so loadTexture must have run first for
     * textureId to name a real texture.
     */
    public void updateTexture(Bitmap newBitmap) {
        if (newBitmap != null && !newBitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, newBitmap, 0);
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Drawable2
    public void drawAtPosition(GL10 gl) {
        // Identity plus a translation to the entity's coordinates; with no entity the mesh is
        // drawn at the origin. An entity at (2, 0, -5) shifts every vertex by that offset.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (this.item != null) {
            Matrix.translateM(matrix, 0, this.item.getX(), this.item.getY(), this.item.getZ());
        }
        draw(gl, matrix);
    }

    public void draw(GL10 gl, float[] transform) {
        if (this.renderer != null) {
            // Registering this mesh as listener on every call lets one renderer be shared by many
            // meshes, because the callback then reaches the mesh being drawn.
            this.renderer.setListener(this);
            this.renderer.draw(gl, transform);
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Drawable2
    public void drawWithRenderer(GL10 gl) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (this.item != null) {
            Matrix.translateM(matrix, 0, this.item.getX(), this.item.getY(), this.item.getZ());
        }
        drawTransformed(gl, matrix);
    }

    public void drawTransformed(GL10 gl, float[] transform) {
        if (this.renderer != null) {
            this.renderer.setListener(this);
            // Goes through renderMatrix, not draw, so the result depends on the renderer; the two
            // shader programs in this package do nothing there.
            this.renderer.renderMatrix(gl, transform);
        }
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable.DrawListener
    public void drawSimple(GL10 gl, int positionLocation) {
        // Draws positions only, three floats per vertex, as triangles from indexCount indices.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_SHORT, this.indices);
        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    @Override // com.zalbenor.tankbattle.gl.Renderable.DrawListener
    public void drawTextured(GL10 gl, int textureLocation, int positionLocation, int normalLocation, int textureCoordLocation) {
        // Skips drawing entirely without a texture or texture coordinates, so an untextured mesh
        // stays invisible through this path.
        if (this.textureId != -1 && this.texCoords != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUniform1i(textureLocation, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
            GLES20.glEnableVertexAttribArray(normalLocation);
            GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, this.normals);
            GLES20.glEnableVertexAttribArray(textureCoordLocation);
            GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoords);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_SHORT, this.indices);
            // The attribute arrays are disabled again so a later draw with different locations
            // does not read this mesh's buffers.
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(normalLocation);
            GLES20.glDisableVertexAttribArray(textureCoordLocation);
        }
    }
}
