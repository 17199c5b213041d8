/*
 * Draws a damageable square block as textured panels whose texture steps through a frame sequence
 * as the target loses hit points. The constructor builds three panel meshes once, starting from
 * the first frame. setRenderer and loadTexture forward to all three panels. Each draw entry point
 * builds a fresh matrix at the target's position and skips destroyed targets. It then draws the
 * top once and the front and side panels twice, the second time turned 180 degrees about y to
 * cover the opposite faces; no bottom panel is built.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.WoodBlock;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedBlockRenderer
		implements Drawable2 {

	/**
	 * Entity whose position and destroyed flag place the block; only a WoodBlock drives frame
	 * changes, and null draws at the origin.
	 */
	private Entity target;

	private float size;
	private float height;

	private TexturedMesh2 frontPanel;
	private TexturedMesh2 sidePanel;
	private TexturedMesh2 topPanel;

	/**
	 * Damage frames, shown in array order as hit points fall; frames[0] is used at construction,
	 * so the array must be non-empty.
	 */
	private Bitmap[] frames = null;
	/**
	 * Frame last given to the front and side panels, compared by reference so updateTexture is
	 * called only when the frame changes.
	 */
	private Bitmap currentFrame = null;

	public AnimatedBlockRenderer(float size,float height,Bitmap[] frames) {
		frontPanel = new TexturedMesh2(frames[0]);
		sidePanel = new TexturedMesh2(frames[0]);
		topPanel = new TexturedMesh2(frames[0]);
		currentFrame = frames[0];
		this.frames = frames;
		this.size = size;
		this.height = height;
		buildFrontPanel();
		buildSidePanel();
		buildTopPanel();
	}

	private void buildFrontPanel() {
		// size / size is 1 for any nonzero size, so the loop adds one edge at x = -size/2 and the
		// closing edge adds x = size/2: a single quad with u from 0 to 1 and v up to height/size.
		double u_range = size / size;
		float beg = -size / 2;
		float h = -size / 2;
		float hend = height;
		for (int k = 0; k < u_range; k++) {
			frontPanel.addVertex(beg + k * size,0,h,beg + k * size,hend,h);
			frontPanel.addUv(k,0,k,hend / size);
			frontPanel.addNormal(0,0,-1);
		}
		frontPanel.addVertex(size / 2,0,h,size / 2,hend,h);
		frontPanel.addUv(size / size,0,size / size,hend / size);
		frontPanel.addNormal(0,0,-1);
		frontPanel.build();
	}

	private void buildSidePanel() {
		double u_range = size / size;
		// Same single quad as the front panel, but in the plane x = size/2, running along z and
		// facing +x.
		float h = size / 2;
		float beg = -size / 2;
		float hend = height;
		for (int k = 0; k < u_range; k++) {
			sidePanel.addVertex(h,0,beg + k * size,h,hend,beg + k * size);
			sidePanel.addUv(k,0,k,hend / size);
			sidePanel.addNormal(1,0,0);
		}
		sidePanel.addVertex(h,0,size / 2,h,hend,size / 2);
		sidePanel.addUv(size / size,0,size / size,hend / size);
		sidePanel.addNormal(1,0,0);
		sidePanel.build();
	}

	private void buildTopPanel() {
		double u_range = size / size;
		float beg = -size / 2;
		float h = -size / 2;
		float hend = height;
		for (int k = 0; k < u_range; k++) {
			// Top quad at y = height, spanning z from -size/2 to +size/2 because -h is size/2.
			topPanel.addVertex(beg + k * size,hend,h,beg + k * size,hend,-h);
			topPanel.addUv(k,0,k,size / size);
			topPanel.addNormal(0,1,0);
		}
		topPanel.addVertex(size / 2,hend,h,size / 2,hend,-h);
		topPanel.addUv(size / size,0,size / size,size / size);
		topPanel.addNormal(0,1,0);
		topPanel.build();
	}

	@Override
	public Renderable getRenderer() {
		return frontPanel.getRenderer();
	}

	@Override
	public void setRenderer(Renderable mRenderer) {
		frontPanel.setRenderer(mRenderer);
		sidePanel.setRenderer(mRenderer);
		topPanel.setRenderer(mRenderer);
	}

	@Override
	public void setItem(Entity item) {
		target = item;
	}

	@Override
	public void loadTexture(GL10 gl) {
		frontPanel.loadTexture(gl);
		sidePanel.loadTexture(gl);
		topPanel.loadTexture(gl);
	}

	public void drawFrame(GL10 gl,float[] mMatrix) {
		if (target instanceof WoodBlock) {
			Entity item = target;
			WoodBlock block = (WoodBlock) item;
			// Pick the texture frame by how much damage the block has taken.
			int index = (block.getMaxHp() - block.getHp()) * frames.length / block.getMaxHp();
			// Integer arithmetic: with maxHp 4 and 3 frames, hp 4 gives 0, hp 1 gives 9/4 = 2, and
			// hp 0 gives 3, which this clamp pulls back to the last frame, 2.
			index = index >= frames.length?frames.length - 1:index;
			if (currentFrame != frames[index]) {
				currentFrame = frames[index];
				// Only the front and side panels get the new frame; the top panel keeps the
				// texture it was built with.
				frontPanel.updateTexture(currentFrame);
				sidePanel.updateTexture(currentFrame);
			}
		}
		topPanel.draw(gl,mMatrix);
		frontPanel.draw(gl,mMatrix);
		sidePanel.draw(gl,mMatrix);
		// rotateM changes the passed matrix in place, so a caller's own matrix is left turned; the
		// second pass puts the front at z = +size/2 and the side at x = -size/2.
		Matrix.rotateM(mMatrix, 0, 180, 0f, 1f, 0f);
		frontPanel.draw(gl,mMatrix);
		sidePanel.draw(gl,mMatrix);
	}

	@Override
	public void drawAtPosition(GL10 gl) {
		float[] mMatrix = new float[16];
		Matrix.setIdentityM(mMatrix, 0);
		if (target != null) {
			if (target.isDestroyed()) {
				return;
			}
			Matrix.translateM(mMatrix, 0, target.getX(),target.getY(),target.getZ());
		}
		drawFrame(gl,mMatrix);
	}

	/**
	 * Same panel order and 180-degree mirror as drawFrame, but through drawTransformed and with no
	 * damage-frame update.
	 */
	public void drawMirrored(GL10 gl,float[] mMatrix) {
		topPanel.drawTransformed(gl,mMatrix);
		frontPanel.drawTransformed(gl,mMatrix);
		sidePanel.drawTransformed(gl,mMatrix);
		Matrix.rotateM(mMatrix, 0, 180, 0f, 1f, 0f);
		frontPanel.drawTransformed(gl,mMatrix);
		sidePanel.drawTransformed(gl,mMatrix);
	}

	@Override
	public void drawWithRenderer(GL10 gl) {
		float[] mLocalMatrix = new float[16];
		Matrix.setIdentityM(mLocalMatrix, 0);
		if (target != null) {
			if (target.isDestroyed()) {
				return;
			}
			Matrix.translateM(mLocalMatrix, 0, target.getX(),target.getY(),target.getZ());
		}
		drawMirrored(gl,mLocalMatrix);
	}

}
