/*
 * Drives an AI tank each frame. advance keeps or replaces a temporary wander point, steers the
 * hull toward it through aimAtTargetPoint, and gives the tank a Span made of a hull heading and a
 * turret value. The direction of the wander point depends on the mode. It is random when the
 * quarry is beyond sightRange or not yet engaged, toward the quarry when engaged and beyond
 * closeRange, and away from it inside closeRange. Engagement begins once isFacingTarget and
 * isPathClear both hold. From then on aimAtTarget swings the turret and fires through the engine
 * under a 5000 ms cooldown held in lastFireTime, and adjustBarrel sets pitch from the distance.
 */
package com.zalbenor.tankbattle.ai;

import com.zalbenor.tankbattle.aim.Span;
import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils.Point2;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.WoodBlock;

import java.util.Random;
import java.util.Vector;

/**
 * Steers the controlled tank passed to advance, using a temporary wander point, while its turret
 * tracks the entity given as quarry. The Random is static, so all instances share one sequence
 * seeded from the clock.
 */
public class TargetingAi implements Mover {
    /**
     * 随机数生成器（静态共享）
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * 当前移动目标点（临时漫游）
     */
    private TargetPoint target = null;
    /**
     * 方块引擎引用
     */
    private BlockEngine engine = null;
    /**
     * 上次调用引擎开火的时间戳
     */
    private long lastFireTime = -1;
    /**
     * 是否已进入接敌模式
     */
    private boolean engaged = false;
    /**
     * 追踪的目标实体
     */
    private Entity quarry;
    /**
     * 近距离接敌阈值
     */
    private float closeRange;
    /**
     * 索敌距离阈值
     */
    private float sightRange;
    /**
     * 目标点的生命周期
     */
    private float targetLifetime;
    /**
     * 转头角度
     */
    private double maxTurnRate;
    /**
     * 漫游范围
     */
    private float wanderRadius;

    /**
     * 构造函数：初始化索敌参数
     * @param quarry 追踪的目标实体
     * @param closeRange 近距离接敌阈值
     * @param sightRange 索敌阈值
     * @param wanderRadius 漫游范围
     * @param targetLifetime 目标点的生命周期
     * @param maxTurnRate 转头角度
     * @param engine 方块引擎引用
     */
    public TargetingAi(Entity quarry, float closeRange, float sightRange, float wanderRadius, float targetLifetime,
                       float maxTurnRate, BlockEngine engine) {
        // Parameters are stored without checks. closeRange is only compared inside the sightRange
        // branch, so it has an effect only when it is smaller than sightRange.
        this.quarry = quarry;
        this.closeRange = closeRange;
        this.sightRange = sightRange;
        this.wanderRadius = wanderRadius;
        this.targetLifetime = targetLifetime;
        this.maxTurnRate = maxTurnRate;
        this.engine = engine;
    }

    /**
     * 判断从源坦克到目标实体之间是否有障碍（箱子和木头）
     */
    private boolean isPathClear(Tank src, Entity dst, Vector<Box> obs, Vector<WoodBlock> blk) {
        // The test is two-dimensional in the x-z plane, so the heights of the tank, the target and
        // the obstacles play no part.
        Point2 srcPt = new Point2(src.getX(), src.getZ());
        Point2 dstPt = new Point2(dst.getX(), dst.getZ());

        // 检测障碍物（箱子）
        for (Box b : obs) {
            // Boxes get no destroyed check, unlike the wood blocks below. The first polygon the
            // segment crosses ends the search with false.
            Point2[] poly = wallCorners(b, b.getX(), b.getZ());
            if (GeometryUtils.crossesPolygon(srcPt, dstPt, poly))
                return false;
        }

        // 检测方块（木头箱子）
        for (WoodBlock b : blk) {
            // Destroyed crates are skipped so they no longer block the line.
            if (b.isDestroyed())
                continue;
            Point2[] poly = crateCorners(b, b.getX(), b.getZ());
            if (GeometryUtils.crossesPolygon(srcPt, dstPt, poly))
                return false;
        }
        // Also returns true when both obstacle lists are empty.
        return true;
    }

    /**
     * 获取箱子的四个角坐标（考虑旋转角度）
     */
    private Point2[] wallCorners(Box box, float x, float z) {
        // 计算箱子四个角（考虑旋转）
        double wc = (box.getWidth() / 2.0f) * Math.cos(box.getAngle());
        // These terms rotate the half-width and half-height by the box angle. Example: angle 0,
        // width 4, height 2 at (0,0) gives wc 2, hs 0, ws 0, hc 1, so the corners are (2,-1),
        // (2,1), (-2,1), (-2,-1).
        double hs = (box.getHeight() / 2.0f) * Math.sin(box.getAngle());
        double ws = (box.getWidth() / 2.0f) * Math.sin(box.getAngle());
        double hc = (box.getHeight() / 2.0f) * Math.cos(box.getAngle());
        return new Point2[] {
                new Point2((float) (x + wc + hs), (float) (z + ws - hc)),
                new Point2((float) (x + wc - hs), (float) (z + ws + hc)),
                new Point2((float) (x - wc - hs), (float) (z - ws + hc)),
                new Point2((float) (x - wc + hs), (float) (z - ws - hc))
        };
    }

    /**
     * 获取木头箱子的四个角坐标（考虑旋转角度）
     */
    private Point2[] crateCorners(WoodBlock box, float x, float z) {
        // 计算箱子四个角（考虑旋转）
        double wc = (box.getSize() / 2.0f) * Math.cos(box.getAngle());
        // This is the same rotation as wallCorners, applied to a square of side getSize. At angle
        // 0 and size 2 around (0,0) the corners are (1,-1), (1,1), (-1,1), (-1,-1).
        double hs = (box.getSize() / 2.0f) * Math.sin(box.getAngle());
        double ws = (box.getSize() / 2.0f) * Math.sin(box.getAngle());
        double hc = (box.getSize() / 2.0f) * Math.cos(box.getAngle());
        return new Point2[] {
                new Point2((float) (x + wc + hs), (float) (z + ws - hc)),
                new Point2((float) (x + wc - hs), (float) (z + ws + hc)),
                new Point2((float) (x - wc - hs), (float) (z - ws + hc)),
                new Point2((float) (x - wc + hs), (float) (z - ws - hc))
        };
    }

    /**
     * Used while wandering, this sums the body heading passed as target, the current turret angle
     * and the tank's rotation step, then wraps once by 2π; dt is not read. Example: target 3.0,
     * turret 0.2 and step 0.1 give 3.3, which is above π, so the result is 3.3 − 2π ≈ −2.98.
     */
    protected double advanceHeading(float dt, Tank t, double target) {
        // 计算下一帧的炮塔朝向
        double next = target + t.getTurretAngle();
        double r = t.getRotationStep();
        next += r;
        // 角度规范化到 [-PI, PI]
        if (next > Math.PI) {
            next -= Math.PI * 2;
        } else if (next < -Math.PI) {
            next += Math.PI * 2;
        }
        return next;
    }

    /**
     * Returns the next hull heading. It is gamma itself when the gap is within maxTurnRate,
     * otherwise the current angle moved by exactly maxTurnRate toward gamma. Example: angle 0,
     * gamma 1.0 and maxTurnRate 0.1 give 0.1.
     */
    protected double aimAtTargetPoint(float dt, Tank t, TargetPoint tp) {
        // 计算实体与目标点之间的坐标差
        double dz = tp.getZ() - t.getZ();
        double dx = tp.getX() - t.getX();
        double gamma = Math.atan2(dz, dx); // 得到瞄准方向弧度
        double angle = t.getAngle();
        double theta = gamma - angle; // 计算转向差（相对偏移量）
        if (Math.abs(theta) < 1e-9) {
            // 几乎无需转向，视为已对准
            return gamma;
        }

        // One 2π adjustment picks the shorter way round. Gamma 3.0 and angle −3.0 give theta 6.0,
        // which wraps to about −0.28, so the hull turns negative instead of nearly a full circle.
        if (theta > Math.PI) {
            theta -= Math.PI * 2;
        } else if (theta < -Math.PI) {
            theta += Math.PI * 2;
        }

        if (Math.abs(theta) < this.maxTurnRate) {
            return gamma;
        } else if (theta > 0) {
            return angle + this.maxTurnRate;
        } else {
            return angle - this.maxTurnRate;
        }
    }

    /**
     * Tracks the turret by comparing the world bearing to e with the hull angle plus the turret
     * angle. The magnitude of the tank's rotation step is the limit per call. This is the only
     * method that fires, both when the turret is already aligned and when the remaining gap fits
     * inside one step.
     */
    protected double aimAtTarget(float dt, Tank t, Entity e) {
        // 计算角度步长、期望角度
        float ds = Math.abs(t.getRotationStep());
        double dz = e.getZ() - t.getZ();
        double dx = e.getX() - t.getX();
        double gamma = Math.atan2(dz, dx); // 得到瞄准方向弧度
        double angle = t.getAngle() + t.getTurretAngle();
        double theta = gamma - angle; // 计算转向差（相对偏移量）
        if (Math.abs(theta) < 1e-9) {
            // 几乎无需转向，视为已对准
            long current = System.currentTimeMillis();
            // lastFireTime starts at -1, so the first aligned call fires at once. Both fire
            // sites share this single 5000 ms cooldown.
            if (current - this.lastFireTime > 5000) { // 距上次开火超过 5 秒
                this.engine.fireTank(t);
                this.lastFireTime = current;
            }
            return gamma;
        }

        // 角度规范化到 [-PI, PI]
        if (theta > Math.PI) {
            theta -= Math.PI * 2;
        } else if (theta < -Math.PI) {
            theta += Math.PI * 2;
        }

        // When the gap fits in one step, the turret is snapped with aimAt before firing. Otherwise
        // the result is one step toward gamma: angle 1.0, ds 0.05 and theta 0.4 give 1.05.
        if (Math.abs(theta) < ds) {
            // 角度差小于转向步长（ds）：直接对准目标
            t.aimAt(gamma);
            long current = System.currentTimeMillis();
            if (current - this.lastFireTime > 5000) { // 距上次开火超过 5 秒
                this.engine.fireTank(t);
                this.lastFireTime = current;
            }
            return gamma;
        } else if (theta > 0) {
            return angle + ds;
        } else {
            return angle - ds;
        }
    }

    /**
     * Returns true for a destroyed entity without touching it, and false for an entity that is not
     * a Tank. Every Tank path returns true after setting a new Span and advancing the wander
     * point's timer by dt.
     */
    @Override
    public boolean advance(float dt, Entity entity) {
        // 已毁坏，无需处理
        if (entity.isDestroyed())
            return true;

        // 不是坦克，不支持
        if (!(entity instanceof Tank))
            return false;

        Tank t = (Tank) entity;
        // 车身驶向漫游点：停着的坦克先起步
        if (t.isStopped())
            t.drive();
        // 若标志被置位，则调用 reverse 并清除标志
        if (t.isTurnable()) {
            // Clearing the flag right after means reverse runs once each time the flag is set.
            t.reverse();
            t.setTurnable(false);
        }

        // 计算追踪目标与本坦克之间的三维距离
        float dx = this.quarry.getX() - entity.getX();
        float dy = this.quarry.getY() - entity.getY();
        float dz = this.quarry.getZ() - entity.getZ();
        // The distance includes y, unlike the wander points, which keep the tank's own y and move
        // only in x and z.
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz); // 三维距离，用于分支判断

        // 距离小于索敌阈值
        if (distance < this.sightRange) {
            // engaged is only set in the branch below, when the turret faces quarry and the path is
            // clear. It is only cleared when the distance reaches sightRange.
            if (this.engaged) {
                if (distance < this.closeRange) {
                    // 距离过近：在背离目标的方向上生成漫游点
                    if (this.target == null || this.target.isExpired()) {
                        // 以背离目标的方向为中心，左右各偏移至多 60 度
                        double angle = Math.PI + Math.atan2(dz, dx) +
                                (Math.PI * 2 * random.nextDouble() / 3 - Math.PI / 3);
                        // The radius falls in [0.9, 1.1) of wanderRadius. With wanderRadius 10 and
                        // nextDouble 0.75 it is 10 + 2 × 0.25 = 10.5.
                        double radius = this.wanderRadius + (this.wanderRadius / 5.0f) * (random.nextDouble() - 0.5);
                        // A point is replaced only when it is missing or expired, so a point
                        // chosen in one mode keeps steering after the mode changes until its
                        // lifetime runs out.
                        this.target = new TargetPoint((float) (entity.getX() + radius * Math.cos(angle)),
                                entity.getY(),
                                (float) (entity.getZ() + radius * Math.sin(angle)), this.targetLifetime);
                    }
                } else {
                    // 否则在朝向目标的方向上生成漫游点
                    if (this.target == null || this.target.isExpired()) {
                        // This uses the same spread as the retreat branch, but centred on the
                        // bearing to the quarry, so the hull closes in along a jittered line.
                        double angle = Math.atan2(dz, dx) +
                                (Math.PI * 2 * random.nextDouble() / 3 - Math.PI / 3);
                        double radius = this.wanderRadius + (this.wanderRadius / 5.0f) * (random.nextDouble() - 0.5);
                        this.target = new TargetPoint((float) (entity.getX() + radius * Math.cos(angle)),
                                entity.getY(),
                                (float) (entity.getZ() + radius * Math.sin(angle)), this.targetLifetime);
                    }
                }

                // 调整炮管俯仰，车身驶向漫游点，炮塔瞄准目标
                this.adjustBarrel(t, distance);
                // The hull heading comes from the wander point, while the turret value comes from
                // aimAtTarget, which may also snap the turret and fire in the same call.
                double beta = this.aimAtTargetPoint(dt, t, this.target);
                double gamma = this.aimAtTarget(dt, t, this.quarry);
                t.setTarget(new Span(beta, gamma));
                this.target.advance(dt);
            } else {
                // 未进入接敌模式：需要时生成随机方向的漫游点
                if (this.target == null || this.target.isExpired()) {
                    // The direction is uniform in [−π, π), with no link to the quarry.
                    double angle = Math.PI * 2 * random.nextDouble() - Math.PI;
                    double radius = this.wanderRadius + (this.wanderRadius / 5.0f) * (random.nextDouble() - 0.5);
                    this.target = new TargetPoint((float) (entity.getX() + radius * Math.cos(angle)),
                            entity.getY(),
                            (float) (entity.getZ() + radius * Math.sin(angle)), this.targetLifetime);
                }

                // 向随机点移动，炮塔按转向步长转动
                double beta = this.aimAtTargetPoint(dt, t, this.target);
                // Here the turret value is built by advanceHeading from the hull heading, not from
                // the bearing to the quarry.
                double gamma = this.advanceHeading(dt, t, beta);
                t.setTarget(new Span(beta, gamma));
                this.target.advance(dt);
                // 若炮塔正对目标且路径无障碍，则进入接敌模式
                if (this.isFacingTarget(t) && this.isPathClear(t, this.quarry, this.engine.getGameState().getWalls(), this.engine.getGameState().getWoodBlocks())) {
                    this.engaged = true;
                }
            }
            return true;
        } else {
            // 超出索敌阈值，则随机漫游
            if (this.target == null || this.target.isExpired()) {
                // 随机方向、随机半径，生成漫游点
                double angle = Math.PI * 2 * random.nextDouble() - Math.PI;
                double radius = this.wanderRadius + (this.wanderRadius / 5.0f) * (random.nextDouble() - 0.5);
                this.target = new TargetPoint((float) (entity.getX() + radius * Math.cos(angle)),
                        entity.getY(),
                        (float) (entity.getZ() + radius * Math.sin(angle)), this.targetLifetime);
            }

            // 向随机点移动，炮塔按转向步长转动
            double beta = this.aimAtTargetPoint(dt, t, this.target);
            double gamma = this.advanceHeading(dt, t, beta);
            t.setTarget(new Span(beta, gamma));
            this.target.advance(dt);
            // Leaving sightRange always drops engagement. The quarry must then be faced again with
            // a clear path before aimAtTarget runs and can fire.
            this.engaged = false;
            return true;
        }
    }

    /**
     * 判断坦克炮塔是否正对目标（偏差小于 30 度）
     */
    protected boolean isFacingTarget(Tank t) {
        // This is the same bearing comparison as aimAtTarget, with a fixed π/6 tolerance. Example:
        // a bearing of 0.4 and a turret world angle of 0.0 give 0.4 < 0.524, so the result is
        // true.
        double gamma = Math.atan2(quarry.getZ() - t.getZ(), quarry.getX() - t.getX());
        double angle = t.getAngle() + t.getTurretAngle();
        double dif = gamma - angle;
        if (dif > Math.PI)
            dif -= Math.PI * 2;
        else if (dif < -Math.PI)
            dif += Math.PI * 2;
        return (Math.abs(dif) < Math.PI / 6.0);
    }

    /**
     * 根据目标距离调整炮管俯仰，始终返回 true
     */
    protected boolean adjustBarrel(Tank tank, double distance) {
        // Elevation is read in degrees and converted to radians. Example: 30 degrees gives HEIGHT
        // 10, DISTANCE about 17.32, GAMMA about 13.33 and relativeHeight about 230.9. That value
        // is compared with distance widened by the turret height on each side.
        double angle = tank.getElevation() * Math.PI / 180.0;
        double RANGE = 20.0f;
        double HEIGHT = RANGE * Math.sin(angle);
        double DISTANCE = RANGE * Math.cos(angle);
        // When HEIGHT is not above the negated track offset, the barrel is raised without looking
        // at the distance.
        if (HEIGHT > -tank.getTrackOffset()) {
            double GAMMA = 2.0f * HEIGHT / 1.5f;
            double relativeHeight = DISTANCE * GAMMA;
            // Inside the band from distance minus turret height to distance plus turret height,
            // the barrel is left as it is. Each call moves it at most once.
            if (relativeHeight > tank.getTurretHeight() + distance) {
                // 估算射程超过目标距离：降低炮管
                tank.lowerBarrel();
            } else if (relativeHeight < distance - tank.getTurretHeight()) {
                // 估算射程不足以覆盖目标：抬高炮管
                tank.raiseBarrel();
            }
            return true;
        } else {
            tank.raiseBarrel();
            return true;
        }
    }

    /**
     * 内部类：表示临时目标点及其生命周期（位置 x,y,z、累计时间）
     */
    private static class TargetPoint {
        private float x, y, z;
        /**
         * elapsed starts at 0 and grows only through advance, so a point never expires unless
         * advance is called. With lifetime 2 and dt 0.5, it expires after the fifth advance (2.5 >
         * 2).
         */
        private float elapsed;
        private float lifetime;

        public TargetPoint(float x, float y, float z, float lifetime) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.lifetime = lifetime;
        }

        public float getX() {
            return x;
        }

        /**
         * 推进目标点生命周期计时
         */
        public void advance(float dt) {
            this.elapsed += dt;
        }

        public float getZ() {
            return z;
        }

        /**
         * 判断临时目标点是否已过期（生命周期耗尽），过期后需要重新规划目标
         */
        public boolean isExpired() {
            // The comparison is strict, so elapsed equal to lifetime still counts as live.
            return this.elapsed > this.lifetime;
        }
    }
}
