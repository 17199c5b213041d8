package com.zalbenor.tankbattle.ai;

import com.zalbenor.tankbattle.item.Entity;

public class LinearMover implements Mover {

    private Entity target;
    private float targetZ;
    private float targetX;
    private double speed;

    public LinearMover() {
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTargetX(float value) {
        this.targetX = value;
    }

    public void setTarget(Entity target) {
        this.target = target;
    }

    /**
     * Moves a fixed distance per call, whatever the frame time, toward (targetX, targetZ). The
     * direction comes from the entity's position, but the position moved is the one of the entity
     * given to setTarget. It snaps and returns false once neither axis gap is larger than the step
     * on that axis.
     */
    @Override
    public boolean advance(float time, Entity entity) {
        double angle = Math.atan2(this.targetZ - entity.getZ(), this.targetX - entity.getX());
        double deltaX = Math.cos(angle) * this.speed;
        double deltaZ = Math.sin(angle) * this.speed;

        if (Math.abs(this.targetX - this.target.getX()) <= Math.abs(deltaX) && Math.abs(this.targetZ - this.target.getZ()) <= Math.abs(deltaZ)) {
            this.target.setPosition(this.targetX, this.target.getY(), this.targetZ);
            return false;
        }
        this.target.setPosition(this.target.getX() + (float)deltaX, this.target.getY(), this.target.getZ() + (float)deltaZ);
        return true;
    }

    public void setTargetZ(float z) {
        this.targetZ = z;
    }
}
