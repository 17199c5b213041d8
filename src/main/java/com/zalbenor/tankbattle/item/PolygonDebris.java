/*
 * Moves a falling fragment one step per update and signals, through the return value and
 * isDestroyed, when it reaches the ground. Velocities and spins are set after construction, and
 * the DebrisType is only stored and returned.
 */
package com.zalbenor.tankbattle.item;

public class PolygonDebris implements Entity
{
	private float x, y, z;
	private float velocityX, velocityY, velocityZ;
	private double angleX, angleY;
	private double spinX, spinY;
	private DebrisType type;
	private boolean finished = false;
	
	public PolygonDebris(float x, float y, float z, double angleX, double angleY, DebrisType type)
	{
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.angleX = angleX;
		this.angleY = angleY;
		this.type = type;
	}
	public void setSpinX(double spinX) {
		this.spinX = spinX;
	}

	public void setSpinY(double spinY) {
		this.spinY = spinY;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setVelocityZ(float velocityZ) {
		this.velocityZ = velocityZ;
	}
	
	public float getVelocityX() {
		return velocityX;
	}
	public float getVelocityY() {
		return velocityY;
	}
	public float getVelocityZ() {
		return velocityZ;
	}
	public double getAngleY() {
		return angleY;
	}

	/**
	 * Position advances with the velocity from before gravity is applied, then velocityY drops by
	 * 24 per unit time. With velocityY 12 and deltaTime 0.5, y rises by 6 and velocityY becomes 0.
	 * Spins are added once per call and are not scaled by deltaTime.
	 */
	public boolean update(float deltaTime)
	{
		x += getVelocityX()*deltaTime;
		y += getVelocityY()*deltaTime;
		z += getVelocityZ()*deltaTime;

		float g = 24;
		velocityY -= deltaTime*g;
		angleX += spinX;
		angleY += spinY;
		
		// Returns false and marks the fragment finished once y is zero or below; a fragment that
		// starts at y = 0 with no upward velocity finishes on its first update.
		if(y > 0)
		{
			return true;
		}
		else
		{
			finished = true;
			return false;
		}
	}

	public DebrisType getType() {
		return type;
	}
	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}
	@Override
	public float getZ() {
		return z;
	}
	@Override
	public void setPosition(float x, float y, float z)
	{
	}

	@Override
	public double getAngle() {
		return angleX;
	}
	@Override
	public void destroy() {
		finished = true;
	}

	@Override
	public boolean isDestroyed() {
		return finished;
	}
	@Override
	public boolean isAlive() {
		return !finished;
	}
	
	public static enum DebrisType { BOMB, WOOD, ARMORY, LASERCANNON };

	@Override
	public PolygonDebris copy() {
		return this;
	}
}
