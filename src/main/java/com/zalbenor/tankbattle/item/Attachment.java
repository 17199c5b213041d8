/*
 * Keeps a short-lived object pinned to a tank's gun and ages it until it expires. Each update call
 * recomputes position and angle from the parent tank's elevation, hull angle and turret angle. It
 * then adds speed × delta to age and marks the object destroyed once age passes 50. With no tank,
 * the position stays wherever setPosition or the setters put it.
 */
package com.zalbenor.tankbattle.item;

public class Attachment implements Entity {

	protected float posX, posY, posZ;
	protected double angle;
	protected float offsetX, offsetY, offsetZ;

	protected float age;
	protected float speed = 0f;

	protected boolean destroyed = false;

	protected Tank tank = null;

	private float baseOffset;

	public Attachment(Tank parentTank, float growingSpeed) {
		super();

		speed = growingSpeed;
		tank = parentTank;
	}

	public void setAngle(double placeAngle) {
		angle = placeAngle;
	}

	@Override
	public void setPosition(float x, float y, float z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	public boolean update(float delta) {

		if (tank != null) {
			// Converts elevation to radians measured from vertical. Elevation 0 gives π/2, for a
			// height offset of 2 and a reach of about 4.05. Elevation 90 gives 0, for a height of
			// 5 and a reach of about 1.05.
			double elevation = (90.0 - tank.getElevation()) / 180.0 * Math.PI;
			// These locals shadow the offset fields, and update leaves those fields unchanged.
			double offsetY = Math.cos(elevation) * 3.0 + 2.0;
			double distance = Math.sin(elevation) * 3.0 + 1.0499999523162842;
			double angleSum = tank.getAngle() + tank.getTurretAngle();
			double offsetX = Math.cos(angleSum) * distance;
			double offsetZ = distance * Math.sin(angleSum);

			setX((float) offsetX + tank.getX());
			setY((float) offsetY + tank.getY());
			setZ((float) offsetZ + tank.getZ());

			setAngle(angleSum);
		}

		age += speed * delta;

		// With speed 10 and delta 0.1, age grows by 1 per call, so the attachment is destroyed on
		// about the 51st call.
		if (age > 50) {
			destroyed = true;
		}

		return true;
	}

	public void setBaseOffset(float baseOffset) {
		this.baseOffset = baseOffset;
	}

	@Override
	public boolean isAlive() {
		return !destroyed;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	@Override
	public float getZ() {
		return posZ;
	}

	public void setOffsetZ(float offsetZ) {
		this.offsetZ = offsetZ;
	}

	@Override
	public Entity copy() {
		return duplicate();
	}

	public Attachment duplicate() {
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

	public float getAge() {
		return age;
	}

	public void setX(float x) {
		this.posX = x;
	}

	public void setY(float y) {
		this.posY = y;
	}

	public void setZ(float z) {
		this.posZ = z;
	}

	@Override
	public float getX() {
		return posX;
	}

	@Override
	public float getY() {
		return posY;
	}

	/**
	 * True when there is no tank. Otherwise it asks the tank whether it is an enemy.
	 */
	public boolean isAnchorActive() {
		if (tank != null) {
			return tank.isEnemy();
		} else {
			return true;
		}
	}

	public float getBaseOffset() {
		return baseOffset;
	}

}
