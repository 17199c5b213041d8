/*
 * Models a shell with a position, a heading stored in degrees and a spin angle, and can launch a
 * ShellFragment that carries it through the air. The fragment starts at the shell's position. As
 * it updates, it writes its position and spin back into this shell and destroys the shell on
 * landing.
 */
package com.zalbenor.tankbattle.item;

import java.util.Random;

public class Shell implements Entity {

	private double spinAngle;
	private float size = 5f;

	private boolean destroyed = false;

	private float posX, posY, posZ;
	private double angleDegrees;

	public Shell() {
		super();
	}

	public Shell(float posX, float posY, float posZ, double angleDegrees) {
		super();

		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.angleDegrees = angleDegrees;
	}

	public void setSpinAngle(double angle) {
		spinAngle = angle;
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

	@Override
	public boolean isAlive() {
		return !destroyed;
	}

	@Override
	public float getZ() {
		return posZ;
	}

	@Override
	public Entity copy() {
		return duplicate();
	}

	public Shell duplicate() {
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
		// Converts degrees to radians, so 90 becomes π/2.
		return angleDegrees * Math.PI / 180.0;
	}

	public ShellFragment createFragment() {
		ShellFragment fragment = new ShellFragment(this);
		// A new Random on each call, seeded from the nanosecond clock, so fragments made in the
		// same millisecond still get launches of their own.
		Random random = new Random(System.nanoTime());
		// Uses the same launch model as the debris: horizontal direction anywhere over a full
		// turn, vertical angle from 0.15π to 0.5π, and speed from 8 to 16.
		double horzAngle = random.nextDouble() * 2.0 * Math.PI;
		// 0.15π 到 0.5π 之间
		double vertAngle = random.nextDouble() * 0.35 * Math.PI + 0.47123889803846897;
		double velocity = 8 + 8 * random.nextDouble();

		double velocityX = Math.cos(vertAngle) * velocity * Math.sin(horzAngle);
		double velocityY = velocity * Math.sin(vertAngle);
		double velocityZ = velocity * Math.cos(vertAngle) * Math.cos(horzAngle);

		float speedX_ = (float) velocityX;
		float speedY_ = (float) velocityY;
		float speedZ_ = (float) velocityZ;

		fragment.setVelocityX(speedX_);
		fragment.setVelocityY(speedY_);
		fragment.setVelocityZ(speedZ_);
		// Both rates are the constant times a value in [-0.5, 0.5). The fragment adds them on each
		// update without scaling by delta.
		fragment.setAngleSpeed((random.nextDouble() - 0.5) * 0.5235987755982988);
		fragment.setSpinSpeed((random.nextDouble() - 0.5) * 0.5235987755982988);

		return fragment;
	}

	public double getSpinAngle() {
		return spinAngle;
	}

	public double getAngleDegrees() {
		return angleDegrees;
	}

	public float getSize() {
		return size;
	}

	public float getCollisionRange() {
		// Half the size, which is 2.5 for the default size of 5.
		return size / 2f;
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
