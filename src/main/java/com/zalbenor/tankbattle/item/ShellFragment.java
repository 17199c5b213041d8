/*
 * Flies one shell after launch with simple per-call physics and mirrors the result onto that
 * shell. update moves the position by velocity × delta and pulls velocityY down. It turns angle
 * and spin by fixed steps and pushes position and spin to the shell. Once the height is no longer
 * above zero, both objects are destroyed.
 */
package com.zalbenor.tankbattle.item;

public class ShellFragment implements Entity {

	private float velocityX;
	private float velocityY;
	private float velocityZ;

	private boolean destroyed;

	private double angle;
	private double spin;

	private Shell shell;
	private float posX, posY, posZ;
	private double angleSpeed;
	private double spinSpeed;

	public ShellFragment(Shell shell) {
		super();

		this.shell = shell;
		posX = shell.getX();
		posY = shell.getY();
		posZ = shell.getZ();
		angleSpeed = 0;
		spinSpeed = 0;
	}

	public void setAngleSpeed(double angleSpeed) {
		this.angleSpeed = angleSpeed;
	}

	@Override
	public void setPosition(float x, float y, float z) {
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	public boolean update(float delta) {
		posX += getVelocityX() * delta;
		posY += getVelocityY() * delta;
		posZ += getVelocityZ() * delta;
		// Gravity of 24 is applied after the move. With velocityY 10 and delta 0.1, y rises by 1
		// and velocityY drops to 7.6.
		velocityY -= delta * 24f;
		angle += angleSpeed;
		spin += spinSpeed;

		shell.setPosition(posX, posY, posZ);
		shell.setSpinAngle(spin);

		// A height of exactly 0 counts as landed. Every call from then on returns false.
		if (posY > 0f) {
			return true;
		} else {
			destroyed = true;
			shell.destroy();
			return false;
		}
	}

	public void setSpinSpeed(double spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	@Override
	public boolean isAlive() {
		return !destroyed;
	}

	@Override
	public float getZ() {
		return posZ;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public ShellFragment duplicate() {
		return this;
	}

	@Override
	public Entity copy() {
		return duplicate();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}

	@Override
	public void destroy() {
		destroyed = true;
	}

	public void setVelocityZ(float velocityZ) {
		this.velocityZ = velocityZ;
	}

	@Override
	public double getAngle() {
		return angle;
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

	@Override
	public float getX() {
		return posX;
	}

	@Override
	public float getY() {
		return posY;
	}

}
