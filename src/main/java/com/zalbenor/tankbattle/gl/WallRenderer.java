/*
 * Draws a box-shaped wall from three textured panel meshes sized from the Box given to the
 * constructor. Each panel is cut into strips of the length target.getSpeed() returns, and the
 * texture coordinate rises by one per strip so the bitmap tiles along the wall. The meshes are
 * built only once, so a later setItem changes where and whether the wall is drawn but not its
 * shape. Both draw paths translate to the target, turn by getAngleDeg and skip destroyed targets.
 * They then draw the top once and the front and side twice, mirrored by 180 degrees about y.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Entity;

import javax.microedition.khronos.opengles.GL10;

public class WallRenderer
		implements Drawable2 {

	private Box target;

	private TexturedMesh2 frontWall;
	private TexturedMesh2 sideWall;
	private TexturedMesh2 topCover;

	public WallRenderer(Box item,Bitmap bitmap) {
		target = item;
		frontWall = new TexturedMesh2(bitmap);
		sideWall = new TexturedMesh2(bitmap);
		topCover = new TexturedMesh2(bitmap);
		buildFrontWall();
		buildSideWall();
		buildTopCover();
	}

	private void buildFrontWall() {
		// getWidth spans x, getHeight spans z and getDepth is the vertical extent. The loop runs
		// ceil(width/len) times, then a closing edge lands on width/2. Width 5 and len 2 give
		// edges at x = -2.5, -0.5, 1.5 and 2.5 with u = 0, 1, 2 and 2.5, so the last strip shows
		// half a tile. Width 4 gives edges at -2, 0 and 2 with no duplicate.
		float len = target.getSpeed();
		double u_range = target.getWidth() / len;
		float beg = -target.getWidth() / 2;
		float hbeg = -target.getHeight() / 2;
		float hend = target.getDepth();
		for (int k = 0; k < u_range; k++) {
			frontWall.addVertex(beg + k * len,0,hbeg,beg + k * len,hend,hbeg);
			frontWall.addUv(k,0,k,hend / len);
			frontWall.addNormal(0,0,-1);
		}
		frontWall.addVertex(target.getWidth() / 2,0,hbeg,target.getWidth() / 2,hend,hbeg);
		frontWall.addUv(target.getWidth() / len,0,target.getWidth() / len,hend / len);
		frontWall.addNormal(0,0,-1);
		frontWall.build();
	}

	private void buildSideWall() {
		// The side wall sits in the plane x = width/2 facing +x and tiles along z over getHeight
		// in the same way.
		float offset = target.getWidth() / 2;
		float len = target.getSpeed();
		double u_range = target.getHeight() / len;
		float hbeg = -target.getHeight() / 2;
		float hend = target.getDepth();
		for (int k = 0; k < u_range; k++) {
			sideWall.addVertex(offset,0,hbeg + k * len,offset,hend,hbeg + k * len);
			sideWall.addUv(k,0,k,hend / len);
			sideWall.addNormal(1,0,0);
		}
		sideWall.addVertex(offset,0,target.getHeight() / 2,offset,hend,target.getHeight() / 2);
		sideWall.addUv(target.getHeight() / len,0,target.getHeight() / len,hend / len);
		sideWall.addNormal(1,0,0);
		sideWall.build();
	}

	private void buildTopCover() {
		float len = target.getSpeed();
		// The top lies at y = getDepth and spans z from -height/2 to +height/2; v reaches
		// height/len across it.
		double u_range = target.getWidth() / len;
		float beg = -target.getWidth() / 2;
		float hbeg = -target.getHeight() / 2;
		float hend = target.getDepth();
		for (int k = 0; k < u_range; k++) {
			topCover.addVertex(beg + k * len,hend,hbeg,beg + k * len,hend,-hbeg);
			topCover.addUv(k,0,k,target.getHeight() / len);
			topCover.addNormal(0,1,0);
		}
		topCover.addVertex(target.getWidth() / 2,hend,hbeg,target.getWidth() / 2,hend,-hbeg);
		topCover.addUv(target.getWidth() / len,0,target.getWidth() / len,target.getHeight() / len);
		topCover.addNormal(0,1,0);
		topCover.build();
	}

	@Override
	public Renderable getRenderer() {
		return frontWall.getRenderer();
	}

	@Override
	public void setRenderer(Renderable mRenderer) {
		frontWall.setRenderer(mRenderer);
		sideWall.setRenderer(mRenderer);
		topCover.setRenderer(mRenderer);
	}

	@Override
	public void setItem(Entity item) {
		// Items that are not a Box are ignored, so the previous target stays in place.
		if (item instanceof Box) {
			target = (Box) (item);
		}
	}

	@Override
	public void loadTexture(GL10 gl) {
		frontWall.loadTexture(gl);
		sideWall.loadTexture(gl);
		topCover.loadTexture(gl);
	}

	public void drawBody(GL10 gl,float[] mMatrix) {
		topCover.draw(gl,mMatrix);
		frontWall.draw(gl,mMatrix);
		sideWall.draw(gl,mMatrix);
		// Changes mMatrix in place; the second pass puts the front at z = +height/2 and the side
		// at x = -width/2.
		Matrix.rotateM(mMatrix, 0, 180, 0f, 1f, 0f);
		frontWall.draw(gl,mMatrix);
		sideWall.draw(gl,mMatrix);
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
			// Rotating about the negative y axis turns the wall by -getAngleDeg about +y.
			Matrix.rotateM(mMatrix, 0, (float) target.getAngleDeg(), 0f, -1f, 0f);
		}
		drawBody(gl,mMatrix);
	}

	public void drawParts(GL10 gl,float[] mMatrix) {
		topCover.drawTransformed(gl,mMatrix);
		frontWall.drawTransformed(gl,mMatrix);
		sideWall.drawTransformed(gl,mMatrix);
		Matrix.rotateM(mMatrix, 0, 180, 0f, 1f, 0f);
		frontWall.drawTransformed(gl,mMatrix);
		sideWall.drawTransformed(gl,mMatrix);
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
			Matrix.rotateM(mLocalMatrix, 0, (float) target.getAngleDeg(), 0f, -1f, 0f);
		}
		// Placed the same way as drawAtPosition, but drawn through drawTransformed.
		drawParts(gl,mLocalMatrix);
	}

}
