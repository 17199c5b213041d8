package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.item.Fuse;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Explosion of a Fuse, drawn through a ParticleShaderProgram: count square sprites of the given
 * size fly out from the fuse along directions picked once per fuse and kept in its points. The
 * spread is 0.4 per unit of progress, so at the end (progress 10) the sprites are 4 out, where
 * the shader has faded them away.
 */
public class ExplodeModel extends TexturedMesh {

	private float size;
	private int count;
	private Random random = new Random(System.currentTimeMillis());

	public ExplodeModel(float size, int count, Bitmap bitmap) {
		this.size = size;
		this.count = count;
		setBitmap(bitmap);
	}

	@Override
	public void drawAtPosition(GL10 gl) {
		if (!(item instanceof Fuse) || item.isDestroyed()) return;
		Fuse fuse = (Fuse) item;
		float[] directions = fuse.getPoints();
		if (directions == null) {
			directions = new float[count * 3];
			for (int i = 0; i < count; i++) {
				// Uniform on the sphere: height uniform in [-1, 1], heading uniform.
				double y = random.nextDouble() * 2 - 1, a = random.nextDouble() * 2 * Math.PI, r = Math.sqrt(1 - y * y);
				directions[i * 3] = (float) (r * Math.cos(a));
				directions[i * 3 + 1] = (float) y;
				directions[i * 3 + 2] = (float) (r * Math.sin(a));
			}
			fuse.setPoints(directions);
		}
		ParticleShaderProgram program = (ParticleShaderProgram) renderer;
		float[] view = program.getViewMatrix();
		// Sprites face the eye: the first two rows of the view matrix are the eye's right and up
		// axes in world space.
		float half = size / 2, spread = fuse.getProgress() * 0.4f;
		float[] v = new float[count * 12];
		float[] uv = new float[count * 8];
		short[] ind = new short[count * 6];
		for (int i = 0; i < count; i++) {
			for (int k = 0; k < 4; k++) {
				float right = (k == 1 || k == 2) ? half : -half, up = k >= 2 ? half : -half;
				for (int c = 0; c < 3; c++) {
					v[i * 12 + k * 3 + c] = directions[i * 3 + c] * spread + right * view[c * 4] + up * view[c * 4 + 1];
				}
				uv[i * 8 + k * 2] = right > 0 ? 1 : 0;
				uv[i * 8 + k * 2 + 1] = up > 0 ? 1 : 0;
			}
			short[] quad = {0, 1, 2, 0, 2, 3};
			for (int k = 0; k < 6; k++) {
				ind[i * 6 + k] = (short) (i * 4 + quad[k]);
			}
		}
		setVertices(v);
		setTexCoords(uv);
		setIndices(ind);
		// The program takes the whole model-view-projection matrix.
		float[] model = new float[16], modelView = new float[16], mvp = new float[16];
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, fuse.getX(), fuse.getY(), fuse.getZ());
		Matrix.multiplyMM(modelView, 0, view, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, program.getProjectionMatrix(), 0, modelView, 0);
		draw(gl, mvp);
	}

	/**
	 * The particle program has no normal input, so only positions and texture coordinates are
	 * bound.
	 */
	@Override
	public void drawTextured(GL10 gl, int textureLocation, int positionLocation, int normalLocation, int textureCoordLocation) {
		if (this.textureId == -1) return;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(textureLocation, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
		GLES20.glEnableVertexAttribArray(textureCoordLocation);
		GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoords);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_SHORT, this.indices);
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(textureCoordLocation);
	}
}
