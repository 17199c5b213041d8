package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.SpinningBox;

/*
 * Builds a 3d box shaped object using multiple textured quads.
 */
public class WaterRenderer implements Drawable2
{
	public static Random random = new Random(System.currentTimeMillis());
private TexturedMesh2 frontMesh, sideMesh, topMesh;
	private SpinningBox obstacle;

	/*
	 * Construct the three textured mesh quads for the obstacle and build the
	 * replicated quad sets according the the box's width, height, depth.
	 */
	public WaterRenderer(SpinningBox obstacle, Bitmap bitmap)
	{
		this.obstacle = obstacle;
		frontMesh = new TexturedMesh2(bitmap);  //normal along z
		sideMesh = new TexturedMesh2(bitmap); //normal along x
		topMesh = new TexturedMesh2(bitmap);//normal along y
		buildFront();
		buildSide();
		buildTop();
	}
	
	/**
	 * Lays strips across the width, each getSpeed() wide, with one texture repeat per strip.
	 * getSpeed() must be positive; at zero n is infinite and the loop never ends. Example: width
	 * 2.2, speed 0.5 gives n = 4.4, so i runs 0..4 with edges at -1.1, -0.6, -0.1, 0.4 and 0.9.
	 */
	private void buildFront() {
		float x, y, z;
		x = obstacle.getSpeed();
		double n = obstacle.getWidth() / x;	
		float inL = -obstacle.getWidth() / 2;
		y = -obstacle.getHeight() / 2;
		z = obstacle.getDepth();
		
		// A double n makes the loop run ceil(n) times, so a partial last strip still gets its left
		// edge.
		for (int i = 0; i < n; i++) {
			frontMesh.addVertex(inL + i*x, 0, y, inL + i*x, z, y);
			// U equals the strip index, so the texture repeats once per strip; V spans depth/speed
			// repeats.
			frontMesh.addUv(i, 0, i, z/x);	
			frontMesh.addNormal(0,0,-1);
		}
		
		// Draw the end wrap, which is usually a partial quad
		frontMesh.addVertex(-inL, 0, y, -inL, z, y);
		frontMesh.addUv(obstacle.getWidth() / x, 0, obstacle.getWidth() / x, z/x);	
		frontMesh.addNormal(0,0,-1);
		frontMesh.build();
	}
	/**
	 * Same scheme as the front face, but stepped along the height at x = +width/2.
	 */
	private void buildSide() {
		float x, y, z, step;
		step = obstacle.getSpeed();
		double n = obstacle.getHeight() / step;	
		x = obstacle.getWidth() / 2;
		y = -obstacle.getHeight() / 2;
		z = obstacle.getDepth();
		
		for (int i = 0; i < n; i++) {
			sideMesh.addVertex(x, 0, y + i*step, x, z, y + i*step);
			sideMesh.addUv(i, 0, i, z/step);	
			sideMesh.addNormal(1,0,0);
		}
		
		// Draw the end wrap, which is usually a partial quad
		sideMesh.addVertex(x,0,  -y, x, z,  -y);
		sideMesh.addUv(obstacle.getHeight() / step, 0,  obstacle.getHeight() / step, z/step);	
		sideMesh.addNormal(1,0,0);
		sideMesh.build();
	}
	
	private void buildTop() {
		float x, y, z;
		x = obstacle.getSpeed();
		double n = obstacle.getWidth() / x;	
		float inL = -obstacle.getWidth() / 2;
		y = -obstacle.getHeight() / 2;
		z = obstacle.getDepth();
		
		for (int i = 0; i < n; i++) {
			topMesh.addVertex(inL + i*x, z, y, inL + i*x, z, -y);
			topMesh.addUv(i, 0, i, obstacle.getHeight()/x);	
			topMesh.addNormal(0,1,0);
		}
		
		// Draw the end wrap, which is usually a partial quad
		topMesh.addVertex(-inL, z, y, -inL, z, -y);
		topMesh.addUv(obstacle.getWidth()/x, 0, obstacle.getWidth()/x,  obstacle.getHeight()/x);	
		topMesh.addNormal(0,1,0);
		topMesh.build();
	}
	@Override
	public Renderable getRenderer() {
		return frontMesh.getRenderer();
	}
	@Override
	public void setRenderer(Renderable renderer) {
		frontMesh.setRenderer(renderer);
		sideMesh.setRenderer(renderer);
		topMesh.setRenderer(renderer);
	}
	@Override
	public void setItem(Entity item) {
		// Entities other than SpinningBox are ignored and the previous obstacle is kept.
		if (item instanceof SpinningBox)
			obstacle = (SpinningBox) item;
	}
	@Override
	public void loadTexture(GL10 gl) {
		frontMesh.loadTexture(gl);
		sideMesh.loadTexture(gl);
		topMesh.loadTexture(gl);
	}
	@Override
	public void drawWithRenderer(GL10 gl) {
	}
	
	@Override
	public void drawAtPosition(GL10 gl) {
		
		/* Initialize the transformation matrix */
		float[] vMatrix = new float[16]; // transform
		Matrix.setIdentityM(vMatrix, 0);
		if (obstacle != null) {
			// A destroyed obstacle draws nothing.
			if (obstacle.isDestroyed()) return;
			Matrix.translateM(vMatrix, 0, obstacle.getX(), obstacle.getY(), obstacle.getZ());
			Matrix.rotateM(vMatrix, 0, (float)obstacle.getAngleDeg(), 0.0f, -1.0f, 0.0f);
			}
		drawWithMatrix(gl, vMatrix);
	}

	public void drawWithMatrix(GL10 gl, float[] vMatrix) {

		// The top is rebuilt on every draw so its U offset follows advanceSpin() and the texture
		// scrolls.
		buildScrolledTop();
		topMesh.draw(gl,  vMatrix);
		frontMesh.draw(gl,  vMatrix);
		sideMesh.draw(gl,  vMatrix);

		/* Rotate 180 degrees about the Y axis to draw the opposite faces */
		Matrix.rotateM(vMatrix, 0, 180.0f, 0.0f, 1.0f, 0.0f);
		frontMesh.draw(gl,  vMatrix);
		sideMesh.draw(gl,  vMatrix);
	}

	protected void buildScrolledTop() {

		float x, y, z;
		x = obstacle.getSpeed();
		double n = obstacle.getWidth() / x;	
		float inL = -obstacle.getWidth() / 2;
		y = -obstacle.getHeight() / 2;
		z = obstacle.getDepth();
		float durationFraction = obstacle.advanceSpin();
		
		for (int i = 0; i < n; i++) {
			topMesh.addVertex(inL + i*x, z, y, inL + i*x, z, -y);
			float t = (i+durationFraction);
			
			topMesh.addUv(t, 0, t,  obstacle.getHeight()/x);	
				
			topMesh.addNormal(0,1,0);
		}
		
		// Draw the end wrap, which is usually a partial quad
		float t = (obstacle.getWidth()/x+durationFraction);
		topMesh.addVertex(-inL, z, y, -inL, z, -y);
		topMesh.addUv(t, 0, t,  obstacle.getHeight()/x);	
		topMesh.addNormal(0,1,0);
		topMesh.build();		
		
	}

}
