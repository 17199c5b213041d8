/*
 * Keeps a starting point and a current position; reset moves the current position back to the
 * start and clears the heading and the triggered and finished flags. The constructor stores the
 * start and then calls reset, so x, y and z begin equal to the start values.
 */
package com.zalbenor.tankbattle.item;

public class Snapshot
{
    private float startX;
    private float startY;
    private float startZ;
    
    private float x;
    private float y;
    private float z;
    private float heading;

    private boolean triggered = false;
    private boolean finished = false;
    private long stamp = 0;      
    
    public Snapshot(float x,float y,float z)
    {
    	this.startX=x;
    	this.startY=y;
    	this.startZ=z;
    	// Runs after the start fields are set, since reset copies them into x, y and z.
    	this.reset();
    }
    
    public float getX()
    {
    	return x;
    }
    
    public float getY()
    {
    	return y;
    }
    
    public float getZ()
    {
    	return z;
    }

    public boolean isFinished()
    {
    	return this.finished;
    }

    public void reset()
    {
    	this.x=this.startX;
    	this.y=this.startY;
    	this.z=this.startZ;    	
    	this.heading = 0.0f;
        this.triggered = false;
        this.finished = false;
    }
}
