/*
 * Falling tank fragment for the debris models. update moves it with gravity and spin, and the
 * models read its position, getAngle and getAngleY to pose their meshes, skipping it once
 * isDestroyed is true. The smoking flag is fixed at construction.
 */
package com.zalbenor.tankbattle.item;

public class TankDebris implements Entity
{
	private float x, y, z;
	private float velocityX, velocityY, velocityZ;
	/**
	 * getAngle returns angleX, which the models turn into a yaw about the vertical axis; angleY
	 * becomes a pitch about x. Both are in radians, since the models convert them to degrees.
	 */
	private double angleX, angleY;
	private double spinX, spinY;
	private DebrisType type;
	private boolean finished = false;
	private boolean smoking;

	public static enum DebrisType { DEBRIS_HEAD, DEBRIS_BODY, DEBRIS_CANNON, DEBRIS_ROLLER };

	public TankDebris(float x, float y, float z, double angle, double angleY, DebrisType type, boolean smoking)
	{
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.angleX = angle;
		this.angleY = angleY;
		this.type = type;
		this.smoking = smoking;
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

	public boolean update(float deltaTime)
	{
		x += getVelocityX()*deltaTime;
		y += getVelocityY()*deltaTime;
		z += getVelocityZ()*deltaTime;

		float g = 24;
		velocityY -= deltaTime*g;
		angleX += spinX;
		angleY += spinY;
		
		// Reaching y <= 0 ends the fragment: finished is set, so isDestroyed turns true and the
		// models stop drawing it.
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

	/**
	 * Returns this same object, so a caller that copies it, such as Player.clone, shares its
	 * state.
	 */
	public TankDebris copy() {
		return this;
	}
	public boolean isSmoking() {
		return smoking;
	}
}
