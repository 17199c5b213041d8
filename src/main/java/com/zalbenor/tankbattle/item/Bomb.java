/*
 * Holds a placed bomb's position and destroyed flag and turns the bomb into a burst of polygon
 * debris when it explodes. createBombDebris starts all 50 pieces at one point, raised by the
 * shared bombOffset, and gives each a random upward launch.
 */
package com.zalbenor.tankbattle.item;

import java.util.Random;
import java.util.Vector;

public class Bomb implements Entity {

	/**
	 * Public and static, so changing it moves the debris start height for every bomb at once.
	 */
	public static float bombOffset = 0.5f;

	private float posX, posY, posZ;
	private double angle;

	private boolean destroyed = false;
	
	public Bomb() {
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

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	public void setZ(float z) {
		this.posZ = z;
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

	public Bomb duplicate() {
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
		// The stored angle is in degrees, so 180 comes back as π.
		return angle * Math.PI / 180.0;
	}

	public Vector<PolygonDebris> createBombDebris() {

		// 碎片的总数
		int debrisCount = 50;
		// 最小爆炸力量
		double minForce = 8;
		// 爆炸力量的随机量
		double randomForce = 8;
		// 爆炸角度的扭曲程度
		double spread = 0.35;
		// 碎片最小的旋转速度
		double minSpin = 0.5235987755982988;
		// 碎片旋转速度的随机量
		double randomSpin = 0.5235987755982988;

		// 创建碎片数组
		Vector<PolygonDebris> debris = new Vector<PolygonDebris>();

		// 生成一组碎片
		for (int i = 0; i < debrisCount; i++) {

			// Every piece starts at the same point, so all the spread comes from the velocities
			// set below.
			float x_ = posX;
			float y_ = posY + bombOffset;
			float z_ = posZ;

			PolygonDebris piece = new PolygonDebris(x_, y_, z_, 0d, 0d, PolygonDebris.DebrisType.BOMB);

			debris.add(piece);
		}

		// 随机数生成器
		long seed = System.nanoTime();
		// The seed is the time in nanoseconds, so bombs that explode in the same millisecond
		// still scatter each their own way.
		Random random = new Random(seed);

		// 计算碎片的滚动和旋转速度
		for (PolygonDebris piece : debris) {

			// 以弧度为单位的角度值
			double horzAngle = random.nextDouble() * 2.0 * Math.PI;
			// 0.15π 到 0.5π 之间
			double vertAngle = random.nextDouble() * spread * Math.PI + 0.47123889803846897;

			// 爆炸作用力
			double velocity = minForce + randomForce * random.nextDouble();

			// 将作用力分解到各个方向
			double velocityX = Math.cos(vertAngle) * velocity * Math.sin(horzAngle);
			// The speed of 8 to 16 is split by the vertical angle. Sin gives the upward part and
			// cos the horizontal part, which horzAngle then divides between x and z.
			double velocityY = velocity * Math.sin(vertAngle);
			double velocityZ = velocity * Math.cos(vertAngle) * Math.cos(horzAngle);

			// 转换为单精度浮点数
			float speedX_ = (float) velocityX;
			float speedY_ = (float) velocityY;
			float speedZ_ = (float) velocityZ;

			// 将速度设置到碎片中
			piece.setVelocityX(speedX_);
			piece.setVelocityY(speedY_);
			piece.setVelocityZ(speedZ_);

			// 计算旋转速度
			double spinX_ = minSpin * (random.nextDouble() - 0.5);
			// Each spin is the constant times a value in [-0.5, 0.5), so a piece can turn either
			// way.
			double spinY_ = randomSpin * (random.nextDouble() - 0.5);

			piece.setSpinX(spinX_);
			piece.setSpinY(spinY_);
		}

		return debris;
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
