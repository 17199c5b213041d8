/*
 * Runs a spawn point that takes a destroyed tank from the game state and walks it out into the
 * field. Each update call advances one phase. First it claims a tank through GameState.spawnTank,
 * then drives it forward for five time units. Next it raises releaseProgress to 90 one step per
 * call, then moves the tank with collision checks until it is more than 11 units out. Finally it
 * counts releaseProgress back down and hands the tank back through respawn. The armory also keeps
 * an ammo count and can burst into debris.
 */
package com.zalbenor.tankbattle.item;

import com.zalbenor.tankbattle.engine.collision.CollisionChecker;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import java.util.Random;
import java.util.Vector;

public class Armory implements Entity {

	private int maxAmmo = 20;
	/**
	 * Starts full, and setMaxAmmo refills it to the new maximum.
	 */
	private int ammo = maxAmmo;
	private boolean destroyed = false;
	private Tank tank = null;
	private float spawnTimer = 0f;
	private float releaseProgress = 0f;
	/**
	 * Set once the tank clears the 11-unit radius, after which update counts releaseProgress down
	 * instead of up.
	 */
	private boolean retreating = false;

	private float posX, posY, posZ;
	private float width, height, depth;
	private double angle;

	public Armory() {
		super();
	}

	public Armory(float x, float y, float z, int maxAmmo, double angle) {
		super();

		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.width = 9f;
		this.height = 6f;
		this.depth = 7f;
		this.angle = angle;

		setMaxAmmo(maxAmmo);
	}

	/**
	 * Reports whether the tank, placed at (posX, posZ) with its current hull and turret angles,
	 * would overlap another live tank. Four tests run per other tank: the new barrel tip inside
	 * the other hull, the other barrel tip inside the new hull, any new corner inside the other
	 * hull, and any other corner inside the new hull. The first hit returns true.
	 */
	private boolean isBlocked(Tank spawnTank, float posX, float posZ, Vector<Tank> collisionTanks) {

		CollisionChecker.getBarrelEnd(spawnTank, spawnTank.getAngle(), spawnTank.getTurretAngle(), spawnTank.getX(), spawnTank.getZ());
		CollisionChecker.getTankCornersAt(spawnTank, spawnTank.getX(), spawnTank.getZ());
		GeometryUtils.Point2 newSpawnPoint = CollisionChecker.getBarrelEnd(spawnTank, spawnTank.getAngle(), spawnTank.getTurretAngle(), posX, posZ);
		GeometryUtils.Point2[] newSpawnCorners = CollisionChecker.getTankCornersAt(spawnTank, posX, posZ);

		for (Tank otherTank : collisionTanks) {
			// The caller's list holds every tank, which can include the one being placed, so it
			// must be skipped here.
			if (otherTank.isDestroyed() || otherTank == spawnTank) {
				continue;
			}
			GeometryUtils.Point2 otherBarrelEnd = CollisionChecker.getBarrelEnd(otherTank, otherTank.getAngle(), otherTank.getTurretAngle(), otherTank.getX(), otherTank.getZ());
			GeometryUtils.Point2[] otherCorners = CollisionChecker.getTankCornersAt(otherTank, otherTank.getX(), otherTank.getZ());

			if (GeometryUtils.containsPoint(newSpawnPoint, otherCorners)) {
				return true;
			}
			if (GeometryUtils.containsPoint(otherBarrelEnd, newSpawnCorners)) {
				return true;
			}
			for (int corner = 0; corner < newSpawnCorners.length; corner++) {
				if (GeometryUtils.containsPoint(newSpawnCorners[corner], otherCorners)) {
					return true;
				}
			}
			for (int corner = 0; corner < otherCorners.length; corner++) {
				if (GeometryUtils.containsPoint(otherCorners[corner], newSpawnCorners)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setPosition(float x, float y, float z) {
	}

	public void update(float delta, GameState state) {
		// When spawnTank finds no free tank it returns null, so tank stays null and the next call
		// tries again.
		if (tank == null) {
			tank = state.spawnTank(this);
			spawnTimer = 0f;
			releaseProgress = 0f;
			retreating = false;
			return;
		}

		// spawnTimer grows by delta, while releaseProgress below moves by one per call whatever
		// delta is.
		if (spawnTimer < 5f) {
			spawnTimer += delta;
			tank.driveForward();
			return;
		}

		if (retreating) {
			// Counts down from 90, so the hand-back comes 90 calls after retreating was set.
			if (releaseProgress > 0f) {
				releaseProgress--;
				return;
			}
			releaseProgress = 0f;
			// This block shares its lock with destroy, so destroy cannot run between the respawn
			// and the clearing.
			synchronized (this) {
				tank.respawn();
				tank = null;
			}
			return;
		}

		if (releaseProgress < 90f) {
			releaseProgress++;
			return;
		}
		releaseProgress = 90f;

		// Looks one step ahead along the tank's velocity. If that spot is blocked, the tank waits
		// for this call.
		float nextX = tank.getX() + tank.getVx() * delta;
		float nextZ = tank.getZ() + tank.getVz() * delta;
		Vector<Tank> collisionTanks = new Vector<Tank>();
		collisionTanks.add(state.getCurrentTank());
		collisionTanks.addAll(state.getTanks());
		if (isBlocked(tank, nextX, nextZ, collisionTanks)) {
			return;
		}

		tank.move(delta);
		float deltaX = tank.getX() - posX;
		float deltaZ = tank.getZ() - posZ;
		// Squared distance is compared with 11 squared. For dx = 8 and dz = 8 the sum is 128,
		// which is over 121, so retreat starts.
		if (deltaX * deltaX + deltaZ * deltaZ > 121f) {
			retreating = true;
		}
	}

	public void setMaxAmmo(int maxAmmo) {
		this.maxAmmo = maxAmmo;
		this.ammo = maxAmmo;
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

	public Armory duplicate() {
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
	public synchronized void destroy() {
		// Also destroys the held tank, so a tank still on its spawn run goes with its armory.
		destroyed = true;
		if (tank != null) {
			tank.destroy();
		}
	}

	@Override
	public double getAngle() {
		return angle;
	}

	public void useAmmo() {
		if (ammo > 0) {
			ammo--;
		}
	}

	/**
	 * Scatters 150 pieces over a 7 by 7 area centred on the armory and up to 5 above its base.
	 * Each piece gets a launch angle between 0.15π and 0.5π above horizontal and a speed of 8 to
	 * 16. Its spin on each axis is the constant times a value in [-0.5, 0.5).
	 */
	public Vector<PolygonDebris> createArmoryDebris() {

		// 碎片的总数
		int debrisCount = 150;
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

		// 随机数生成器
		long seed = System.currentTimeMillis();
		Random random = new Random(seed);

		// 生成一组碎片
		for (int i = 0; i < debrisCount; i++) {

			float x_ = posX + random.nextFloat() * 7f - 3.5f;

			float y_ = posY + random.nextFloat() * 5f;

			float z_ = posZ + random.nextFloat() * 7f - 3.5f;

			PolygonDebris piece = new PolygonDebris(x_, y_, z_, 0d, 0d, PolygonDebris.DebrisType.ARMORY);

			debris.add(piece);
		}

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

	public float getReleaseProgress() {
		return releaseProgress;
	}

	public float getHeight() {
		return height;
	}

	public int getAmmo() {
		return ammo;
	}

	public int getMaxAmmo() {
		return maxAmmo;
	}

	public float getDepth() {
		return depth;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Half the extent across the angle. Callers add half the width along it.
	 */
	public float getCollisionRange() {
		return height / 2f;
	}

	public boolean hasAmmo() {
		return ammo > 0;
	}

}
