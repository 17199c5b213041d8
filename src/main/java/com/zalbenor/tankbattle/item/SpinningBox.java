/*
 * A box with the same data and getters as a fixed box, plus a spin value that advanceSpin steps on
 * each call. Position stays as the constructor set it because setPosition is empty. copy returns
 * this same instance, so any caller holding a "copy" shares spin and the destroyed flag.
 */
package com.zalbenor.tankbattle.item;

/**
 * 旋转方块类，带旋转效果
 */
public class SpinningBox implements Entity
{     
    private float x; private float y; private float z;
    private float width; private float depth; private float height;
    private double angleDeg;
    private float speed;        
    
    private boolean destroyed=false;
    private	float	spin;
    
    /**
     * Position, sizes, angle and speed stay at zero; only spin and the flag are set.
     */
    public SpinningBox()
    {
    	this.destroyed=false;
    	this.spin = 0.0f;
    }
    
    public SpinningBox(float x, float y, float z, float width, float height, float depth, double angleDeg, float speed)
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
		this.spin = 0.0f;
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
		// Stored in degrees and converted here. Example: 180 degrees gives π.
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
	 * Adds 0.05 per call and wraps to 0 once the value passes 100, that is after roughly 2000
	 * calls. The compound += narrows the double sum back to float, so small rounding builds up
	 * over the cycle.
	 */
	public float advanceSpin()
	{
        this.spin += 0.05;
        if (this.spin > 100) this.spin = 0;
        return spin;
	}

    public float getSpeed() {
		return speed;
	}

	@Override
	public void setPosition(float x, float y, float z) {
	}

	@Override
	public SpinningBox copy() {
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
