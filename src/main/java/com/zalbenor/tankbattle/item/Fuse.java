/*
 * Tracks a burning fuse as a progress value driven by the wall clock rather than frame delta.
 * update adds 0.12 at most once per 5 ms and destroys the fuse once progress passes 10, which
 * takes 84 steps.
 */
package com.zalbenor.tankbattle.item;

public class Fuse implements Entity {

	private float posX, posY, posZ;
	private double angle;
	private float[] points;
	private float extraValue = 0f;

	private boolean destroyed = false;

	private float progress = 0f;
	private long lastUpdateTime = 0;

	public Fuse() {
		super();
	}

	public void setX(float x) {
		this.posX = x;
	}

	@Override
	public void setPosition(float x, float y, float z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	public void setPoints(float[] points) {
		this.points = points;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	public void setY(float y) {
		this.posY = y;
	}

	@Override
	public boolean isAlive() {
		return !destroyed;
	}

	@Override
	public float getZ() {
		return posZ;
	}

	public void setZ(float z) {
		this.posZ = z;
	}

	@Override
	public Entity copy() {
		return duplicate();
	}

	public Fuse duplicate() {
		return this;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}

	@Override
	public void destroy() {
		destroyed = true;
	}

	@Override
	public double getAngle() {
		return angle;
	}

	public void update() {
		long currentTime = System.nanoTime() / 1000000;

		// Long gaps are not caught up: a call 100 ms after the last still adds only 0.12. The fuse
		// therefore lasts at least 84 × 5 ms = 420 ms.
		if (currentTime - lastUpdateTime >= 5) {
			progress += 0.12f;
			lastUpdateTime = currentTime;
		}

		if (progress > 10f) {
			destroy();
		}
	}

	public float[] getPoints() {
		return points;
	}

	@Override
	public float getX() {
		return posX;
	}

	@Override
	public float getY() {
		return posY;
	}

	public float getProgress() {
		return progress;
	}
	
}
