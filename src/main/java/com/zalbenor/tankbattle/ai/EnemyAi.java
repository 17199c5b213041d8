/*
 * Drives one enemy tank per frame through advance. It keeps a list of possible targets and picks
 * one at random that is within sight range and not blocked by walls or intact wood blocks in the
 * x-z plane. It then steers the chassis toward short-lived waypoints scattered near the target's
 * bearing, while the turret turns toward the target and fires when lined up. Without a target it
 * drives forward, and when the tank reports it can turn it reverses and may start a patrol that
 * pauses, turns to a random heading, then drives on. Turn requests go to the tank as a Span of
 * chassis and turret angles, and waypoint and patrol timers advance by the frame time passed to
 * advance.
 */
package com.zalbenor.tankbattle.ai;

import com.zalbenor.tankbattle.aim.Span;
import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.WoodBlock;

import java.util.Random;
import java.util.Vector;

/**
 * All chase and patrol state lives in the instance, so tanks passed to the same instance share its
 * target, waypoint, patrol and fire timer.
 */
public class EnemyAi implements Mover {

    /**
     * Shared by every instance and seeded from the clock, so choices differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Candidate targets; destroyed ones are pruned only while a new target is being chosen.
     */
    private Vector<Entity> targets;
    private Entity currentTarget;
    private TimedWaypoint waypoint;
    private BlockEngine engine;
    /**
     * Wall-clock milliseconds of the last shot; -1 lets the first lined-up shot fire at once.
     */
    private long lastFireTime;
    private float stopDistance;
    private Patrol patrol;
    /**
     * Compared against the full 3D distance, y included, while the line-of-sight test ignores y.
     */
    private float sightRange;
    private float wanderRadius;
    private float waypointLifetime;
    /**
     * Largest chassis turn, in radians, that clampTurn or aimAtWaypoint returns in one call.
     */
    private double turnLimit;

    public EnemyAi(float stopDistance, float sightRange, float wanderRadius, float waypointLifetime, float turnLimit, BlockEngine engine) {
        this.targets = new Vector<>();
        this.currentTarget = null;
        this.waypoint = null;
        this.engine = null;
        this.lastFireTime = -1;
        this.patrol = null;
        this.stopDistance = stopDistance;
        this.sightRange = sightRange;
        this.wanderRadius = wanderRadius;
        this.waypointLifetime = waypointLifetime;
        this.turnLimit = turnLimit;
        this.engine = engine;
    }

    /**
     * Tests the straight segment from enemy to target, both projected to (x, z), against every
     * wall and every wood block not destroyed. The first crossing returns false, and with no
     * obstacles the result is true.
     */
    private boolean isClearPath(Tank enemy, Entity target, Vector<Box> blocks, Vector<WoodBlock> woods) {

        GeometryUtils.Point2 from = new GeometryUtils.Point2(enemy.getX(), enemy.getZ());
        GeometryUtils.Point2 to = new GeometryUtils.Point2(target.getX(), target.getZ());
        for (Box box : blocks) {
            if (GeometryUtils.crossesPolygon(from, to, wallCorners(box, box.getX(), box.getZ()))) {
                return false;
            }
        }
        for (WoodBlock woodBlock : woods) {
            if (woodBlock.isDestroyed()) {
                continue;
            }
            if (GeometryUtils.crossesPolygon(from, to, woodCorners(woodBlock, woodBlock.getX(), woodBlock.getZ()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the four corners of a width-by-height rectangle centred on (x, z), rotated by the
     * wall's getAngle value fed straight into Math.cos and Math.sin. Example: angle 0, width 120,
     * height 1 at (0, -60) gives dx 60 and dw 0.5, so the corners are (60, -60.5), (60, -59.5),
     * (-60, -59.5) and (-60, -60.5).
     */
    private GeometryUtils.Point2[] wallCorners(Box wall, float x, float z) {

        double dx = (wall.getWidth() / 2) * Math.cos(wall.getAngle());
        double dy = (wall.getHeight() / 2) * Math.sin(wall.getAngle());
        double dz = (wall.getWidth() / 2) * Math.sin(wall.getAngle());
        double dw = (wall.getHeight() / 2) * Math.cos(wall.getAngle());

        GeometryUtils.Point2[] corners = new GeometryUtils.Point2[4];
        corners[0] = new GeometryUtils.Point2((float)(x + dx + dy), (float)(z + dz - dw));
        corners[1] = new GeometryUtils.Point2((float)(x + dx - dy), (float)(z + dz + dw));
        corners[2] = new GeometryUtils.Point2((float)(x - dx - dy), (float)(z - dz + dw));
        corners[3] = new GeometryUtils.Point2((float)(x - dx + dy), (float)(z - dz - dw));

        return corners;
    }

    /**
     * Same corner layout as wallCorners, with the block's single size used for both sides, so the
     * outline is a square.
     */
    private GeometryUtils.Point2[] woodCorners(WoodBlock woodBlock, float x, float z) {

        float halfWidth = woodBlock.getSize() / 2;
        double dx = halfWidth * Math.cos(woodBlock.getAngle());
        double dy = halfWidth * Math.sin(woodBlock.getAngle());
        float halfHeight = woodBlock.getSize() / 2;
        double dz = halfHeight * Math.sin(woodBlock.getAngle());
        double dw = halfHeight * Math.cos(woodBlock.getAngle());

        GeometryUtils.Point2[] corners = new GeometryUtils.Point2[4];
        corners[0] = new GeometryUtils.Point2((float)(x + dx + dy), (float)(z + dz - dw));
        corners[1] = new GeometryUtils.Point2((float)(x + dx - dy), (float)(z + dz + dw));
        corners[2] = new GeometryUtils.Point2((float)(x - dx - dy), (float)(z - dz + dw));
        corners[3] = new GeometryUtils.Point2((float)(x - dx + dy), (float)(z - dz - dw));

        return corners;
    }

    /**
     * Turns the chassis at most turnLimit toward desiredAngle. The difference is wrapped once into
     * about -π..π so the shorter way round is taken. Example: current 0 and desired 3π/2 wraps to
     * -π/2, and with turnLimit 0.1 the result is -0.1. The returned angle itself is not wrapped.
     */
    protected double clampTurn(float time, Tank enemy, double desiredAngle) {
        double currentAngle = enemy.getAngle();
        double deltaAngle = desiredAngle - currentAngle;

        if (deltaAngle > Math.PI) {
            deltaAngle -= 2 * Math.PI;
        } else {
            if (deltaAngle < -Math.PI) {
                deltaAngle += 2 * Math.PI;
            }
        }
        if (Math.abs(deltaAngle) < this.turnLimit) {
            return desiredAngle;
        }

        if (deltaAngle < 0) {
            return currentAngle - this.turnLimit;
        }
        return currentAngle + this.turnLimit;
    }

    /**
     * Same stepping as clampTurn, aimed at the waypoint's bearing atan2(dz, dx). A null waypoint
     * keeps the current chassis angle, and a near-zero difference returns the exact bearing
     * without wrapping.
     */
    protected double aimAtWaypoint(float time, Tank enemy, TimedWaypoint waypoint) {
        if (waypoint == null) {
            return enemy.getAngle();
        }
        double desiredAngle = Math.atan2(waypoint.getZ() - enemy.getZ(), waypoint.getX() - enemy.getX());
        double currentAngle = enemy.getAngle();
        double deltaAngle = desiredAngle - currentAngle;

        if (Math.abs(deltaAngle) < 1.0E-9D) {
            return desiredAngle;
        }
        if (deltaAngle > Math.PI) {
            deltaAngle -= 2 * Math.PI;
        } else {
            if (deltaAngle < -Math.PI) {
                deltaAngle += 2 * Math.PI;
            }
        }
        if (Math.abs(deltaAngle) < this.turnLimit) {
            return desiredAngle;
        }
        if (deltaAngle > 0) {
            return currentAngle + this.turnLimit;
        }
        return currentAngle - this.turnLimit;
    }

    /**
     * Works on the turret's world angle, the chassis angle plus the turret angle, stepping by the
     * tank's rotation step taken as positive. Once the gap is under one step it snaps the turret
     * with aimAt, and fires if more than 5000 ms of wall clock have passed since lastFireTime.
     * That timer is shared by every target this instance aims at. The return value is a world
     * angle, not one relative to the chassis.
     */
    protected double aimAtTarget(float time, Tank enemy, Entity target) {
        float rotationStep = Math.abs(enemy.getRotationStep());
        double desiredTurretAngle = Math.atan2(target.getZ() - enemy.getZ(), target.getX() - enemy.getX());
        double currentTurretAngle = enemy.getAngle() + enemy.getTurretAngle();
        double deltaAngle = desiredTurretAngle - currentTurretAngle;

        // An exact match fires under the same 5-second rule but skips aimAt.
        if (Math.abs(deltaAngle) < 1.0E-9D) {
            long now = System.currentTimeMillis();
            if (now - this.lastFireTime > 5000L) {
                this.engine.fireTank(enemy);
                this.lastFireTime = now;
            }
            return desiredTurretAngle;
        }
        if (deltaAngle > Math.PI) {
            deltaAngle -= 2 * Math.PI;
        } else {
            if (deltaAngle < -Math.PI) {
                deltaAngle += 2 * Math.PI;
            }
        }
        if (Math.abs(deltaAngle) < rotationStep) {
            enemy.aimAt(desiredTurretAngle);
            long now = System.currentTimeMillis();
            if (now - this.lastFireTime > 5000L) {
                this.engine.fireTank(enemy);
                this.lastFireTime = now;
            }
            return desiredTurretAngle;
        }
        if (deltaAngle > 0) {
            return currentTurretAngle + rotationStep;
        }
        return currentTurretAngle - rotationStep;
    }


    /**
     * Duplicates are kept, so an entity added twice is twice as likely to be picked.
     */
    public void addTarget(Entity target) {
        this.targets.add(target);
    }

    @Override
    public boolean advance(float time, Entity entity) {
        if (entity.isDestroyed()) {
            return true;
        }
        if (!(entity instanceof Tank)) {
            return false;
        }
        Tank enemy = (Tank)entity;

        // A target is chosen only when none is held, and a destroyed one is let go. Destroyed
        // targets are pruned first, then one target that is in range and in sight is picked at
        // random.
        if (this.currentTarget != null && this.currentTarget.isDestroyed())
            this.currentTarget = null;
        if (this.currentTarget == null) {
            Vector<Entity> candidates = new Vector<>();
            for (Entity target : this.targets) {
                if (target.isDestroyed()) {
                    candidates.add(target);
                }
            }
            // Destroyed entries are collected first and removed after the loop, because removing
            // inside a for-each over the Vector would throw ConcurrentModificationException.
            if (candidates.size() > 0) {
                this.targets.removeAll(candidates);
                candidates.clear();
            }
            // A candidate must be both within sightRange and unobstructed. With none,
            // currentTarget stays null and the no-target branch below runs in this same frame.
            for (Entity target : this.targets) {
                float deltaX = target.getX() - entity.getX();
                float deltaY = target.getY() - entity.getY();
                float deltaZ = target.getZ() - entity.getZ();

                if (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) < this.sightRange &&
                        isClearPath(enemy, target, this.engine.getGameState().getWalls(), this.engine.getGameState().getWoodBlocks())) {
                    candidates.add(target);
                }
            }
            if (candidates.size() > 0)
                this.currentTarget = candidates.elementAt(random.nextInt(candidates.size()));
        }

        if (this.currentTarget != null) {


            float deltaX = this.currentTarget.getX() - entity.getX();
            float deltaY = this.currentTarget.getY() - entity.getY();
            float deltaZ = this.currentTarget.getZ() - entity.getZ();

            double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

            // Within stopDistance the tank halts and forgets its waypoint, so aimAtWaypoint holds
            // the chassis angle while the turret keeps tracking.
            if (distance < this.stopDistance) {
                this.waypoint = null;
                enemy.stop();
            } else {

                if (this.waypoint == null || this.waypoint.isExpired()) {

                    // Pick a new waypoint roughly towards the target, within +/- 60 degrees
                    double heading = Math.atan2(deltaZ, deltaX) + (2 * random.nextDouble() * Math.PI / 3 - Math.PI / 3);

                    // The radius varies by ±10% of wanderRadius; with wanderRadius 50 it lies in
                    // 45..55.
                    double radius = this.wanderRadius + this.wanderRadius / 5.0F * (random.nextDouble() - 0.5D);
                    this.waypoint = new TimedWaypoint(
                            (float)(entity.getX() + Math.cos(heading) * radius),
                            entity.getY(),
                            (float)(entity.getZ() + radius * Math.sin(heading)),
                            this.waypointLifetime
                    );
                }
                if (enemy.isStopped()) {
                    enemy.drive();
                }
            }
            adjustBarrel(enemy, distance);
            // The turnable flag is consumed here, cleared and answered with reverse, as it is in
            // the no-target branch.
            if (enemy.isTurnable()) {
                enemy.setTurnable(false);
                enemy.reverse();
            }
            double chassis = aimAtWaypoint(time, enemy, this.waypoint);
            double turret = aimAtTarget(time, enemy, this.currentTarget);
            enemy.setTarget(new Span(chassis, turret));

            // The waypoint clock advances after aiming, so a fresh waypoint is steered toward at
            // least once before it ages.
            if (this.waypoint != null)
                this.waypoint.tick(time);
            return true;
        }

        // With no target, any chase waypoint is dropped so a later chase starts with a fresh one.
        this.waypoint = null;

        if (enemy.isTurnable()) {
            enemy.setTurnable(false);
            // Random heading in [-π, π). A patrol starts only when the tank moves forward and none
            // is running, but the tank reverses either way.
            double radians = random.nextDouble() * 2 * Math.PI - Math.PI;
            if (enemy.isForward() && this.patrol == null) {
                this.patrol = new Patrol(radians, 2.0F, 5.0F);
            }
            enemy.reverse();
        }
        // Patrol(…, 2, 5) waits while elapsed < 2, turns in place toward its angle while 2 <
        // elapsed < 7, then drives forward and ends. At exactly 2 neither test holds, which also
        // ends the patrol.
        if (this.patrol != null) {
            if (!this.patrol.isWaiting()) {
                if (this.patrol.isActive()) {
                    enemy.stop();
                    double newAngle = clampTurn(time, enemy, this.patrol.getAngle());
                    // The current turret angle added to the new chassis angle keeps the turret at
                    // the same offset from the chassis.
                    double newTurretAngle = enemy.getTurretAngle() + newAngle;
                    enemy.setTarget(new Span(newAngle, newTurretAngle));
                } else {
                    enemy.driveForward();
                    this.patrol = null;
                }
            }
            if (this.patrol != null)
                this.patrol.tick(time);
        } else {
            // Without a patrol, a stopped tank is started forward again.
            if (enemy.isStopped())
                enemy.driveForward();
        }
        return true;
    }

    /**
     * Models a barrel of length 20 at the tank's elevation in degrees. pitch is its rise and
     * travel is its horizontal reach. It lowers when range exceeds distance plus turret height
     * and raises when range is below distance minus turret height. At 30 degrees, pitch is 10,
     * travel is about 17.32, and range is about 17.32 × 20 / 1.5 ≈ 230.9. Both branches return
     * true.
     */
    protected boolean adjustBarrel(Tank enemy, double distance) {
        double elevation = enemy.getElevation() * Math.PI / 180D;
        float length = 20.0F;
        double pitch = length * Math.sin(elevation);
        double travel = length * Math.cos(elevation);
        float spacing = 1.5F;
        // Range is only computed while pitch stays above the negated track offset; at or below it
        // the barrel is raised with no range check.
        if (pitch > -enemy.getTrackOffset()) {
            double range = travel * (pitch * 2.0D / spacing);
            if (range > enemy.getTurretHeight() + distance) {
                enemy.lowerBarrel();
            } else if (range < distance - enemy.getTurretHeight()) {
                enemy.raiseBarrel();
            }
            return true;
        }
        enemy.raiseBarrel();
        return true;
    }

    /**
     * Timer for one patrol: tick grows elapsed, which is compared against duration and against
     * duration plus window.
     */
    private static class Patrol {
        private double angle;
        private float duration;
        private float window;
        private float elapsed;

        public Patrol(double radians, float duration, float window) {
            this.elapsed = 0.0F;
            this.angle = radians;
            this.duration = duration;
            this.window = window;
            this.elapsed = 0.0F;
        }

        public double getAngle() {
            return this.angle;
        }

        public void tick(float time) {
            this.elapsed += time;
        }

        public boolean isWaiting() {
            return this.elapsed < this.duration;
        }

        public boolean isActive() {
            return this.elapsed > this.duration && this.elapsed < this.duration + this.window;
        }
    }

    /**
     * Target point with an age; it expires once elapsed is strictly greater than lifetime.
     */
    private static class TimedWaypoint {
        private float x;
        private float y;
        private float z;
        private float lifetime;
        private float elapsed;

        public TimedWaypoint(float x, float y, float z, float lifetime) {
            this.elapsed = 0.0F;
            this.x = x;
            this.y = y;
            this.z = z;
            this.lifetime = lifetime;
        }

        public float getX() {
            return this.x;
        }

        public void tick(float time) {
            this.elapsed += time;
        }

        public float getZ() {
            return this.z;
        }

        public boolean isExpired() {
            return this.elapsed > this.lifetime;
        }
    }
}
