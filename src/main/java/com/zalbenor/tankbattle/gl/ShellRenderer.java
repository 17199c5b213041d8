/*
 * Builds a shell model from a sphere mesh and a cylinder mesh and places it at the entity given to
 * setItem. Both meshes share one renderer and one bitmap. Each draw call builds a fresh matrix
 * from identity. drawAtPosition also applies pitch for Shell2 targets and draws through the
 * meshes' draw. drawWithRenderer uses heading only and draws through drawTransformed. A null
 * target draws the model at the origin, and a destroyed target draws nothing.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Shell2;

/*
 * Draws an entity as a textured sphere with a cylinder, turned to the
 * entity's angle and, for a shell, to its pitch.
 */
public class ShellRenderer implements Drawable2
{
private SphereMesh head;
	private CylinderMesh barrel;
	private Entity target;

	public ShellRenderer(Bitmap bitmap)
	{
		head = new SphereMesh(0.08f, 9, bitmap);
		// The same bitmap fills all three texture slots of the cylinder.
		barrel = new CylinderMesh(0.08f, 0.5f, 9, bitmap, bitmap, bitmap);
	}
	
	@Override
	public Renderable getRenderer() {
		// The head's renderer is returned because setRenderer gives both meshes the same one.
		return head.getRenderer();
	}
	@Override
	public void setRenderer(Renderable renderer) {
		head.setRenderer(renderer);
		barrel.setRenderer(renderer);
	}
	@Override
	public void setItem(Entity item) {
		target = item;
	}

	@Override
	public void loadTexture(GL10 gl) {
		barrel.loadTexture(gl);
		head.loadTexture(gl);
	}

	public void drawWithMatrix(GL10 gl, float[] vMatrix) {	
			// rotateM changes the caller's array in place, so vMatrix leaves this call turned 90
			// degrees about x.
			Matrix.rotateM(vMatrix, 0,  90, 1, 0, 0);
			head.draw(gl, vMatrix);
			barrel.draw(gl, vMatrix);
		}
	
	@Override
	public void drawAtPosition(GL10 gl) {
		/* Initialize the transformation matrix */
		float[] vMatrix = new float[16]; // transform
		Matrix.setIdentityM(vMatrix, 0);
		if (target != null) {
			if (target.isDestroyed()) return;
			Matrix.translateM(vMatrix, 0, target.getX(), target.getY(), target.getZ());
			// Radians become degrees plus 90, turned about -y; an angle of 0 gives 90 degrees, and
			// PI/2 gives 180.
			Matrix.rotateM(vMatrix, 0, (float)(90+180.0*(target.getAngle())/Math.PI), 0.0f, -1.0f, 0.0f);
			if (target instanceof Shell2) {
				// A pitch of 0 gives a 90 degree turn about x, and the extra 90 in drawWithMatrix
				// then adds to it.
				Matrix.rotateM(vMatrix, 0, (float)(90-180.0*((Shell2)target).getPitch()/Math.PI), 1.0f, 0.0f, 0.0f);
			}
			}
		drawWithMatrix(gl, vMatrix);
	
	}
	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] vMatrix = new float[16]; // transform
		Matrix.setIdentityM(vMatrix, 0);
		if (target != null) {
			if (target.isDestroyed()) return;
			Matrix.translateM(vMatrix, 0, target.getX(), target.getY(), target.getZ());
			// Same heading as drawAtPosition but with no pitch, even for a Shell2.
			Matrix.rotateM(vMatrix, 0, (float)(90+180.0*(target.getAngle())/Math.PI), 0.0f, -1.0f, 0.0f);
			}
		drawParts(gl, vMatrix);		
	}

	public void drawParts(GL10 gl, float[] vMatrix) {	
			Matrix.rotateM(vMatrix, 0,  90, 1, 0, 0);
			head.drawTransformed(gl, vMatrix);
			barrel.drawTransformed(gl, vMatrix);
		}
}
