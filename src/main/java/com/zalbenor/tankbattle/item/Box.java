/*
 * A fixed box obstacle with a position, three sizes, a heading in degrees and a speed. The
 * constructor sets all of these once, and getters expose them. getAngle converts the stored
 * degrees to radians for the Entity interface, while getAngleDeg returns them unchanged. The only
 * state that changes afterwards is the destroyed flag, which destroy sets and isAlive reads
 * inverted.
 */
package com.zalbenor.tankbattle.item;

/**
 * 方块类
 */
public class Box implements Entity 
{     
    private boolean destroyed=false;
    private float x; private float y; private float z;
    private float width; private float depth; private float height;
    private double angleDeg;
    private float speed;    
    
    /**
     * Position, sizes, angle and speed all stay at zero.
     */
    public Box()
    {
    	this.destroyed=false;
    }

    public Box(float x, float y, float z, float width, float height, float depth, double angleDeg, float speed)
    {
    	this.destroyed=false;
    	
    	this.x = x;
		this.y = y;
		this.z = z;
		this.width = width;
		this.depth = depth;
		this.height = height;
		this.angleDeg = angleDeg;
		this.speed = speed;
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
	public double getAngle() {
		// Example: 90 degrees gives 90·π/180 ≈ 1.5708 radians.
		return angleDeg*Math.PI/180.0;
	}    
    
    public double getAngleDeg()
    {
        return this.angleDeg;
    }

	public float getWidth() {
		return width;
	}

	public float getDepth() {
		return depth;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Half the diagonal of the ground rectangle (width along the angle, height across it).
	 */
	public float getCollisionRange() {
		// Depth plays no part here. Example: width 6 and height 8 give sqrt(36 + 64) / 2 = 5.
		return (float)Math.sqrt(width * width + height * height) / 2f;
	}

    public float getSpeed() {
		return speed;
	}	
	
	/**
	 * The box stays where the constructor put it, and copy returns this same instance, so copies
	 * share state.
	 */
	@Override
	public void setPosition(float x, float y, float z) {
	}

	@Override
	public Box copy() {
		return this;
	}

	@Override
	public boolean isDestroyed() {
		return this.destroyed;
	}

	@Override
	public boolean isAlive() {
		return this.destroyed==false;
	}

	@Override
	public void destroy() {
		this.destroyed=true;
	}

}
