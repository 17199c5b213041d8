/*
 * A shell in flight, modelled as a point with a velocity; pitch is measured from straight up.
 * Tank.fire sets the position, pitch and yaw, then calls launch, which splits a fixed total speed
 * into a vertical part and a ground part. Each update moves the point by the current velocity over
 * delta, then pulls vy down by gravity and recomputes pitch from the new velocity. The tracer flag
 * is only stored, and copy returns this same instance.
 */
package com.zalbenor.tankbattle.item;

//---------------------------------------------
// Shell
// 炮弹
//---------------------------------------------
public class Shell2 implements Entity
{
    protected float x; //距离
    protected float y; //高度
    protected float z; //距离
    
    protected double yaw;	//水平角 	
    /**
     * Radians from vertical: 0 points straight up and π/2 is horizontal. launch and update both
     * use this convention.
     */
    protected double pitch;	//俯仰角

    protected float vx; //距离
    protected float vy; //高度
    protected float vz; //距离

    protected float speed = 0.0f;
    protected boolean tracer;

    protected boolean destroyed=false;
    

	/**
	 * The tracer flag is only stored here. Tank.fire passes the firing tank's enemy flag.
	 */
	public Shell2(boolean tracer)
    {
        this.tracer = tracer;
    }
	
	public void setPitch(double pitch)
	{
		this.pitch=pitch;
	}             
    
    public void setX(float x)
    {
        this.x = x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public void setZ(float z)
    {
        this.z = z;
    }
    
    //----------------------------------
    // 预测未来
    //----------------------------------
    public float predictY(float delta)
    {
        // Straight-line estimate from the current vy; it ignores the gravity that update applies.
        return y + getVy() * delta;
    }
    
    //----------------------------
    // 更新位置      
    //----------------------------
    public boolean update(float delta) 
    {    	
    	// Position moves with the velocity from before this tick's gravity change, so each gravity
    	// step first shows up in position on the next call.
    	x+=getVx()*delta;
    	y+=getVy()*delta; //累加上速度分量
    	z+=getVz()*delta;
        
        float gravity = 1.5f;
        // 简单重力
        vy -= gravity*delta;
        
        // 更新俯仰角        
        this.pitch = Math.atan2(Math.sqrt(vx*vx+vz*vz), vy);

        // Always reports true in this code.
        return true;
    }

    public boolean isTracer()
    {
    	return tracer;
    }

    // Length of the step on the x-z ground plane over delta
    public float getTravelDistance(float delta)
    {
        // Uses only vx and vz, so vertical motion adds nothing to the distance.
        return (float)Math.sqrt(vx*vx + vz*vz) * delta;
    }

    //--------------------------------
    // 根据角度计算炮弹速度方向
    //--------------------------------
    public void launch()
    {
    	// 总初速度
    	speed = 20.0f;
    	
    	// 垂直方向分量
    	float dv = (float)(speed*Math.cos(pitch));
    	// Example: Tank.fire at 5° elevation passes a pitch of 85°, so vy = 20·cos85° ≈ 1.74 and
    	// the ground speed is 20·sin85° ≈ 19.92.
    	vy = dv;
    	
    	// 水平分量 
    	dv = (float)(speed*Math.sin(pitch));
    	
        // 分解在三维空间各处
        vx = (float)(dv*Math.cos(yaw));
        // Yaw 0 sends the shell along +x and yaw π/2 along +z. launch reads pitch and yaw, so both
        // must be set before it is called.
        vz = (float)(dv*Math.sin(yaw));
    }

	public double getAngle() {
		return yaw;
	}
	
	public void setYaw(double yaw)
	{
		this.yaw=yaw;
	}

	public double getPitch() {
		return pitch;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public float getVx() {
		return vx;
	}

	public float getVy() {
		return vy;
	}

	public float getVz() {
		return vz;
	}

	@Override
	public void setPosition(float x, float y, float z) {
		this.x=x;
		this.y=y;
		this.z=z;
		
	}

	@Override
	public Shell2 copy() {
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
