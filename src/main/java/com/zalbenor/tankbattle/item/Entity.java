/*
 * Common contract for world objects covering position, heading angle, life state and copying.
 */
package com.zalbenor.tankbattle.item;

public interface Entity {

    void setPosition(float x, float y, float z);

    boolean isDestroyed();

    boolean isAlive();

    float getZ();

    Entity copy();

    void destroy();

    double getAngle();

    float getX();

    float getY();

}
