/*
 * Holds a tank's state: position, speed, a hull heading and a turret angle (both in radians),
 * barrel elevation in degrees, a forward/backward flag, ammo counts and a tread animation phase.
 * The drive methods only set speed and direction. move adds the velocity from getVx/getVz over
 * delta and advances the tread phase, and tryMove decides whether move runs at all. An optional
 * Span aim feeds predictX, predictZ and getNextState. fire launches a Shell2 from the muzzle along
 * heading plus turret angle. explode breaks the tank into TankDebris pieces with random
 * velocities.
 */
package com.zalbenor.tankbattle.item;

import com.zalbenor.tankbattle.aim.Span;
import com.zalbenor.tankbattle.engine.collision.CollisionChecker;
import java.util.Random;
import java.util.Vector;

//---------------------------------------------
// Tank
// 坦克
//---------------------------------------------
public class Tank implements Entity
{
    private	float	x;
    private float y;
    private float z;

    private float speed;

    /**
     * destroyed and alive are kept apart: destroy clears alive, revive sets only alive, and
     * respawn resets both.
     */
    private boolean destroyed=false;
    private	boolean	alive=true;

    /**
     * Radians. getVx/getVz use cos and sin of it, so 0 points along +x and π/2 along +z.
     */
    private double heading; // 行进角度
    private double turretAngle; // 炮塔角度（水平相对于车体）
    private boolean forward;
    /**
     * Degrees, kept between -10 and 30 by lowerBarrel and raiseBarrel. fire turns it into a pitch
     * measured from vertical.
     */
    private double barrelPitch; // 炮管俯仰角（度），相对于炮塔

    private	boolean turnable;
    
    private boolean enemy; // 敌方坦克

    private	int ammo;
    private	int maxAmmo;

    // 倒车计时，小于0表示不计时
    private float reverseTimer;
    /**
     * Starts at π/60 (3 degrees) and changes sign on every reverse(). This class only reads it
     * through getRotationStep.
     */
    private float rotationStep;

    /**
     * When set, its start angle stands in for heading in predictX, predictZ and getNextState, and
     * its end angle is the turret target in getNextState.
     */
    private Span aim;

    // 履带动画相位（度数）
    private float treadPhase;

    public Tank(boolean enemy)
    {
    	this.destroyed=false;
    	
        // 默认初始角度 -90°
        this.heading = -Math.PI/2.0;
        this.turretAngle = 0;
        this.forward = true;
        
        this.aim = null;

        this.speed = 0.0f;

        // 炮管俯仰角（度），0 表示水平
        this.barrelPitch = 5.0;

        turnable = true;

        maxAmmo = 20;
        ammo = maxAmmo;

        this.reverseTimer = -1.0f;
        
        // π/60 radians equals 3 degrees.
        this.rotationStep = (float)(Math.PI / 60);

        // 履带相位初始化
        treadPhase = 0.0f;
        
        this.enemy = enemy;
    }

    public float getSpeed() {
		return speed;
	}

	public float getVy()
    {
        return 0.0f;
    }

    public float getVz()
    {        
        if(forward)
        {
            // Moving backward negates the heading's component instead of turning the hull, so
            // speed itself stays non-negative.
            return (float)(speed*Math.sin(heading));
        }
        return -(float)(speed*Math.sin(heading));
    }

    public boolean hasAmmo()
    {
        return this.ammo > 0;
    }

    public boolean isEnemy()
    {
    	return this.enemy;
    }

    public boolean isForward()
    {
        return forward;
    }

    public boolean isMoving()
    {
        // A small threshold instead of the exact zero test that isStopped uses.
        return speed > 0.001;
    }

    public boolean isTurnable()
    {
    	return turnable;
    }

    //--------------------------   
    public void stop()
    {
    	speed = 0.0f;
    }

    public void reverse()
    {
    	// Starting reverseTimer at 0 arms the check in move, which flips the tank back to forward
    	// after more than 15 time units of backward travel.
    	forward = !forward;
    	reverseTimer = 0.f; 
    	rotationStep =- rotationStep;
    }
   
    public void revive()
    {
        this.alive = true;
    }
    
    public boolean isStopped()
    {
    	return speed == 0.0f;
    }
   
    public void drive()
    {
        speed = 2.0f;
    }

    public void driveBackward()
    {
        // Unlike reverse, this leaves reverseTimer and rotationStep untouched, so it arms no
        // automatic return to forward unless the timer is already running.
        speed = 2.0f;
    	forward = false;
    }

    public void driveForward()
    {
        speed = 2.0f;
        forward = true;
    }

    public void turnLeft()
    {
        heading -= 0.017453292942564074; // 约1度
    }

    public void turnRight()
    {
        heading += 0.017453292942564074; // 约1度
    }
    
    public void aimAt(double angle)
    {
        // Stores the target as an angle relative to the hull. Example: with heading -π/2, aimAt(0)
        // gives turretAngle π/2, so fire's yaw, heading + turretAngle, comes back to 0. Later hull
        // turns therefore carry the turret with them.
        turretAngle = angle - heading;
    }

    //-----------------------------
    //
    // 移动
    //-----------------------------
    public boolean move(float delta)
    {
        // Position moves by velocity times delta, but the tread phase below moves a fixed 5
        // degrees per call whatever delta is.
        x+=getVx()*delta;
        y+=getVy()*delta; //累加上速度分量
        z+=getVz()*delta;

        // 推进履带动画相位 正序运动，倒车逆序
        float rotation = 5.0f;
    	if(forward==false)
    	{
    		this.treadPhase -= rotation;
    		
    		// Counts only while reverse() has armed the timer; -1 means idle.
    		if(reverseTimer >= 0)
    		{
    			reverseTimer += delta;

    			// 超过15后 驾驶员取消倒车 
    			if(reverseTimer > 15.f)
    			{
    				// reverse() switches back to forward but re-arms the timer at 0, so the next
    				// line sets it to -1 to stop counting.
    				reverse();
    				reverseTimer = -1.f;
    			}
    		}
    	}
    	else		// 正序
    	{
    		this.treadPhase += rotation;
    	}
    	// 归一
        if (this.treadPhase > 360.0f) this.treadPhase -= 360.0f;
        else if (this.treadPhase < 0.0f) this.treadPhase += 360.0f;
        // One add or subtract is enough because each call moves the phase by only 5 degrees.
        return true;
    }
    
    public float getVx()
    {
    	if(forward)
    	{
    	   // Example: heading -π/2 at speed 2 forward gives vx ≈ 0, and getVz gives -2.
    	   return (float)(speed*Math.cos(heading));
    	}
    	return -(float)(speed*Math.cos(heading));
    }    

	// 预测 delta 时间后的 X 坐标；有瞄准目标时按目标角度计算
	public float predictX(float delta)
	{
		Span aim = this.aim;
		if (aim != null)
		{
			float vx;
			if (forward)
			{
				// Speed and direction flag stay as they are; only the angle changes, to the one
				// getNextState would set as heading.
				vx = (float)(speed*Math.cos(aim.getStart()));
			}
			else
			{
				vx = -(float)(speed*Math.cos(aim.getStart()));
			}
			return x + vx*delta;
		}
		// With no aim this is the plain linear step using the current heading.
		return x + getVx()*delta;
	}

	// 预测 delta 时间后的 Z 坐标；有瞄准目标时按目标角度计算
	public float predictZ(float delta)
	{
		Span aim = this.aim;
		if (aim != null)
		{
			float vz;
			if (forward)
			{
				vz = (float)(speed*Math.sin(aim.getStart()));
			}
			else
			{
				vz = -(float)(speed*Math.sin(aim.getStart()));
			}
			return z + vz*delta;
		}
		return z + getVz()*delta;
	}

	public void setMaxAmmo(int maxAmmo) 
	{
		// Also refills ammo to the new maximum.
		this.maxAmmo = maxAmmo;
		this.ammo = maxAmmo;
	}

	public int getMaxAmmo() {
		return this.maxAmmo;
	}    
	
	public float getRotationStep()
	{
		return rotationStep;
	}

	public float getTrackOffset()
	{
		return 1.5f;
	}

	// 履带动画相位 访问器
	public float getTreadPhase()
	{
		return this.treadPhase;
	}

	// 公共访问器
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
	public double getTurretAngle()
	{
		return turretAngle;
	}
	public double getAngle()
	{
		return heading;
	}
	public float getHullRadius()
	{
		return 2.0f;
	}
	public float getTurretHeight()
	{
		return 3.3f;
	}

	public float getBarrelLength()
	{
		return 2.5f;
	}

	// Half the diagonal of the hull box that CollisionChecker builds from these two sizes.
	public float getCollisionRange()
	{
		// With the fixed sizes this is sqrt(3.3² + 2²) ≈ 3.86.
		return (float)Math.sqrt(getTurretHeight() * getTurretHeight() + getHullRadius() * getHullRadius());
	}
    public double getElevation()
    {
    	return barrelPitch;
    }

	/** 返回瞄准目标 */
	public Span getAim()
	{
		return this.aim;
	}

	/**
	 * The tank as stepTank will turn it this tick: heading from the aim's start, turret towards
	 * its end. Null while there is no aim.
	 */
	public Tank getNextState()
	{
		if (aim == null) return null;
		// Works on a copy, so this tank's heading and turret stay unchanged; the copy holds the
		// same Span object.
		Tank next = copy();
		next.setHeading(aim.getStart());
		next.aimAt(aim.getEnd());
		return next;
	}
    
	public int getAmmo()
	{
		return ammo;
	}

	
	public void setX(float x)
	{
		this.x=x;
	}

	public void setPosition(float x, float y, float z)
	{
		this.x=x;
		this.y=y;
		this.z=z;
	}

	public void setZ(float z)
	{
		this.z=z;
	}   

    public void setTarget(Span aim)
    {
    	this.aim = aim;
    }

    public void setTurnable(boolean turnable)
    {
    	this.turnable = turnable;
    }

	public void setHeading(double angle)
	{
		heading = angle;
	}

	public void rotateTurretLeft()
	{
		turretAngle -= 0.008726646471282037; // 约0.5度
	}

	public void rotateTurretRight()
	{
		turretAngle += 0.008726646471282037; // 约0.5度
	}
	
	public void respawn()
	{
       // Refills ammo and clears both flags, but leaves position, heading, speed and aim as they
       // were.
       ammo = maxAmmo;
	   destroyed = false;
       alive = true;
	}

	public void setAmmo(int ammo) 
	{
		this.ammo=ammo;
	}
	
	public void spendOneAmmo() 
	{
        // Never goes below zero.
        if (ammo > 0) ammo--;
	}    

	// 消耗指定数量的弹药，不低于0
	public void spendAmmo(int count)
	{
		// Stops at zero. Example: ammo 3 and count 5 leave 0. A zero or negative count changes
		// nothing.
		while (ammo > 0 && count > 0)
		{
			ammo--;
			count--;
		}
	}
	
	public void lowerBarrel() 
	{
		// Steps of 0.2 degrees; values at or below -10 snap to -10.
		barrelPitch-=0.2f;
		if(barrelPitch <=-10) barrelPitch=-10;
	}

	public void raiseBarrel() 
	{
		barrelPitch+=0.2f;
        if (barrelPitch > 30) barrelPitch = 30;
	}
	
	//-----------------------------------------------------------------------
	// 自动移动
	//-----------------------------------------------------------------------
	public boolean tryMove(float delta)
	{		
		// Destroyed or stationary tanks do not move. Turnable tanks also skip move here yet report
		// true, so only non-turnable tanks are moved by this call.
		if(this.isDestroyed() || !isMoving()) 
		{
			return false;
		}
		
		if(isTurnable())
		{
			return true;
		}
		
		return this.move(delta);
	}

	@Override
	public Tank copy()
	{
		// A new tank with every field copied, including the tread phase and reverse timer. aim is
		// the same Span reference, not a duplicate.
		Tank tank=new Tank(this.enemy);
		tank.x=this.x;
		tank.y=this.y;
		tank.z=this.z;
		tank.speed = this.speed;

		tank.destroyed=this.destroyed;
		tank.alive=this.alive;

		tank.heading=this.heading;
		tank.turretAngle=this.turretAngle;
		tank.forward=this.forward;

		tank.barrelPitch = this.barrelPitch;
		tank.turnable=this.turnable;

		tank.maxAmmo=this.maxAmmo;
		tank.ammo=this.ammo;
		tank.reverseTimer=this.reverseTimer;

		tank.rotationStep=this.rotationStep;
		tank.aim=this.aim;
		tank.treadPhase=this.treadPhase;
		tank.enemy=this.enemy;

		return tank;
	}

	@Override
	public boolean isDestroyed()
	{
		return this.destroyed;
	}

	@Override
	public boolean isAlive()
	{
		return this.alive;
	}

	@Override
	public void destroy()
	{
		// Sets both flags, so isDestroyed and isAlive agree after destruction.
		this.destroyed=true;
		this.alive=false;
	}
	
    //--------------------------------------------------
    // 爆炸碎片生成
    //--------------------------------------------------
    public Vector<TankDebris> explode()
    {
    	// Thirteen pieces in all: turret, body, barrel, and five rollers on each side.
    	Vector<TankDebris> debrisList = new Vector<TankDebris>();
        
        // 创建碎片类型：炮塔、车体底盘、炮管、履带轮
        
        // 炮塔碎片
        TankDebris turretDebris = new TankDebris(
            x, y + 2.0f, z, 
            heading + turretAngle, 0, 
            TankDebris.DebrisType.DEBRIS_HEAD, enemy);
        debrisList.add(turretDebris);
        
        // 车身碎片
        TankDebris bodyDebris = new TankDebris(
            x, y + 1.125f, z, 
            heading, 0, 
            TankDebris.DebrisType.DEBRIS_BODY, enemy);
        debrisList.add(bodyDebris);
        
        // 炮管碎片：起点为炮口位置
        CollisionChecker.Vec3 muzzle = CollisionChecker.getBarrelTip(this, this.getAngle(), this.getTurretAngle(), x, z);
        // The barrel piece starts at the point returned by CollisionChecker.getBarrelTip. It takes
        // the elevation converted from degrees to radians as its pitch.
        double pitchRad = barrelPitch * Math.PI / 180.0;
        TankDebris cannonDebris = new TankDebris(
            muzzle.getX(), muzzle.getY(), muzzle.getZ(), 
            heading + turretAngle, pitchRad, 
            TankDebris.DebrisType.DEBRIS_CANNON, enemy);
        debrisList.add(cannonDebris);
        
        // 履带轮碎片（每侧5块）
        float gap = 4.9f / 4;
        // The gap of 4.9 / 4 = 1.225 spaces the five rollers per side from z + 2.45 down to z -
        // 2.45. Their x offsets of ±1.425 and their height of 0.55 are applied along world axes.
        for (int i = 0; i < 5; i++)
        {
            float offset = gap * i;
            TankDebris trackDebrisLeft = new TankDebris(x + 1.425f, 0.55f, z + 2.45f - offset, heading, 0, TankDebris.DebrisType.DEBRIS_ROLLER, enemy);
            debrisList.add(trackDebrisLeft);
            TankDebris trackDebrisRight = new TankDebris(x - 1.425f, 0.55f, z + 2.45f - offset, heading, 0, TankDebris.DebrisType.DEBRIS_ROLLER, enemy);
            debrisList.add(trackDebrisRight);
        }
        
        //---------------------------------------------------
        // 为每个碎片设置速度和角速度
        //---------------------------------------------------
        Random random = new Random(System.currentTimeMillis());
        for (TankDebris debris : debrisList)
        {
            // 随机方向 (半球内)，仰角范围 0.15π ~ 0.5π
            double angle = random.nextDouble() * 2 * Math.PI;
            double verticalAngle = random.nextDouble() * 0.35 * Math.PI + 0.47123889803846897;

            // Launch speed is uniform in [8, 16).
            double speed = 8 + random.nextDouble() * (16 - 8);

            // sin(angle) feeds x and cos(angle) feeds z, so angle 0 throws a piece along +z.
            // cos(verticalAngle) gives the ground share of the speed.
            double vx = speed * Math.cos(verticalAngle) * Math.sin(angle);
            double vy = speed * Math.sin(verticalAngle);
            double vz = speed * Math.cos(verticalAngle) * Math.cos(angle);

            // 设置速度
            debris.setVelocityX((float)vx);
            debris.setVelocityY((float)vy);
            debris.setVelocityZ((float)vz);

            // 设置角速度
            // 水平角速度：±π/12
            debris.setSpinX((random.nextDouble() - 0.5) * (Math.PI / 6));
            // 垂直角速度：±π/12
            debris.setSpinY((random.nextDouble() - 0.5) * (Math.PI / 6));
        }
        
        return debrisList;
    }

	//----------------------------------------------------------------
	//
	//
	// 发射炮弹
	//
	//
	//----------------------------------------------------------------
	public Shell2 fire()
    {
		// The shell is a tracer only when fired by an enemy tank.
		Shell2 shell = new Shell2(enemy);

		// 俯仰角（与竖直方向的夹角）
		double pitch =(90.0-this.getElevation())/180.0*Math.PI;
    	// Example: an elevation of 5° gives (90 - 5) / 180 · π, which is 85° measured from
    	// vertical.
    	shell.setPitch(pitch);
    	
        double cosp = Math.cos(pitch);
        double sinp = Math.sin(pitch);
        
        // 炮口高度 = 炮塔中心高度 + 炮管长度的垂直分量
        double turretCenterY = 2.0; // 炮塔中心高度
        double cannonDeploy = 3.5; // 炮管长度
        // At 85°, cannonY = 2 + 3.5·cos85° ≈ 2.31 above the tank's y. The forward reach below is
        // 3.5·sin85° + 1.05 ≈ 4.54.
        double cannonY  = turretCenterY + cannonDeploy*cosp;
        
        // 水平距离 = 炮管水平分量 + 炮塔前移
        double cannonFwd = cannonDeploy*sinp + 1.05f;

        // 赋初值
        shell.setY((float)cannonY+this.y);
        
        //-------------------------------
        //  坦克车体朝向 + 炮塔水平角度
        //-------------------------------
        double yaw = this.getAngle()+this.getTurretAngle();
        
        // The muzzle reach is laid along heading plus turret angle; yaw 0 puts the muzzle at +x
        // from the tank centre.
        float offsetX=(float)(Math.cos(yaw)*cannonFwd);
        float offsetZ=(float)(Math.sin(yaw)*cannonFwd);
        
        shell.setX(offsetX+this.x);
        shell.setZ(offsetZ+this.z);

        shell.setYaw(yaw);
        
        // Must follow setPitch and setYaw, because launch reads both to split its fixed speed.
        shell.launch();        
        return shell;
    }
}
