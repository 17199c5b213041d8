/*
 * A stationary gun with a position, a size that doubles as its collision range, a facing angle and
 * a health count. fire accumulates elapsed time; every 5 units it returns a new Attachment placed
 * one unit ahead along the angle and 1.5 above, and otherwise it returns null. explode scatters 50
 * PolygonDebris pieces around the centre with random upward velocities. Health and the destroyed
 * flag are separate: takeHit only lowers health, and isAlive depends only on whether destroy was
 * called. Position stays as the constructor set it, and copy returns this same instance.
 */
package com.zalbenor.tankbattle.item;

import java.util.Random;
import java.util.Vector;

public class Turret implements Entity
{
    private boolean destroyed;    
    /**
     * setHealth overwrites both this and health.
     */
    private	int maxHealth;    
    private	int health;
    
    private float x;
    private float y;
    private float z;
    private float size;
    private	float height;
    private double angle;
    /**
     * Time since the last shot. It is reset to 0 on each shot and starts at 0, so the first shot
     * comes after 5 units.
     */
    private float fireTimer;
    
    public Turret()
    {
    	// Health starts at 20; position, size, height and angle stay zero.
    	this.destroyed=false;
    	this.maxHealth = 20;
		this.health = this.maxHealth;
		this.fireTimer = 0.0f;
    }   
    
    public Turret(float x, float y, float z, int hp, double angle)
    {
    	this.destroyed=false;
    	this.fireTimer = 0.0f;
    	
        this.x = x;
        this.y = y;
        this.z = z;
        
        this.size = 1.5f;
        this.height = 1.0f;
        this.angle = angle;
		// Sets both maxHealth and health to hp.
		this.setHealth(hp);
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
		return angle;
	}    
    
    public float getSize()
    {        
    	return this.size;
    }

    public float getCollisionRange()
    {
    	// The full size rather than half of it: 1.5 from the positioned constructor, 0 from the
    	// default one.
    	return this.size;
    }
    
    //--------------------------------------------------
    
    public int getHealth()
    {
        return this.health;
    }

    public int getMaxHealth()
    {
        return this.maxHealth;
    }

    public boolean hasHealth()
    {
        return this.health > 0;
    }

    public void setHealth(int hp)
    {
        this.maxHealth = hp;
        this.health = hp;
    }

    public void takeHit()
    {
        // Never drops below 0. Example: a default turret reaches 0 after 20 hits, and hasHealth
        // then returns false.
        if (this.health > 0) this.health--;
    }

    //--------------------------------------------------
    
    /** 发射子弹，计时累计达到5后发射一颗 */
    public Attachment fire(GameState state, float delta)
    {
        // Leftover time is dropped when firing. Example: a timer of 4.9 plus a delta of 0.3
        // reaches 5.2, fires, and restarts at 0 rather than 0.2.
        fireTimer += delta;
        if (fireTimer < 5.0f) return null;

        fireTimer = 0.0f;
        Attachment shell = new Attachment(null, 30.0f);

        // 炮口位置：炮塔中心 + 炮管长度
        double a = getAngle();
        float barrelLen = 1.0f;
        // The muzzle sits one unit from the centre along the angle: angle 0 gives x + 1, and π/2
        // gives z + 1.
        double barrelOx = Math.cos(a) * barrelLen;
        double barrelOz = Math.sin(a) * barrelLen;
        shell.setX(getX() + (float) barrelOx);
        shell.setY(getY() + 1.5f); // 炮管中心高度
        shell.setZ(getZ() + (float) barrelOz);
        shell.setAngle(a);
        shell.setOffsetX(0);
        shell.setOffsetY(0);
        shell.setOffsetZ(0);

        return shell;
    }

    //--------------------------------------------------
    
    //---------------------
    // 碎片生成
    //---------------------
    public Vector<PolygonDebris> explode()
    {
    	Vector<PolygonDebris> debrisList = new Vector<PolygonDebris>();
        long seed=System.currentTimeMillis();
        
        // Seeded from the current millisecond clock; one generator drives both the positions and
        // the velocities below.
        Random rng = new Random(seed);
        
        // 创建50块碎片（统一使用 LASERCANNON 多面体）
        int debrisCount = 50;
        
        for (int i = 0; i < debrisCount; i++)
        {
            // nextFloat is in [0, 1), so x and z span from 0.7 below to 0.8 above the centre, and
            // height runs from y to y + 0.7.
            float px = x + rng.nextFloat() * 1.5f - 0.7f;
            float py = y + rng.nextFloat() * 0.7f;
            float pz = z + rng.nextFloat() * 1.5f - 0.7f;
            PolygonDebris.DebrisType type = PolygonDebris.DebrisType.LASERCANNON;
            
            PolygonDebris debris = new PolygonDebris(px, py, pz, 0, 0, type);
            debrisList.add(debris);
        }
        
        // 为每个碎片设置速度（与坦克爆炸一致）
        for (PolygonDebris debris : debrisList)
        {
            // 随机方向，仰角范围 0.15π ~ 0.5π
            double angle = rng.nextDouble() * Math.PI * 2;
            // Same recipe as Tank.explode: speed from 8 to 16, horizontal direction from angle,
            // and spin within ±π/12 on each axis.
            double verticalAngle = rng.nextDouble() * 0.35 * Math.PI + 0.47123889803846897;
            double speed = 8 + rng.nextDouble() * 8;
            
            // angle 0 throws a piece along +z and π/2 along +x.
            double vx = speed * Math.cos(verticalAngle) * Math.sin(angle);
            double vy = speed * Math.sin(verticalAngle);
            double vz = speed * Math.cos(verticalAngle) * Math.cos(angle);
            
            debris.setVelocityX((float) vx);
            debris.setVelocityY((float) vy);
            debris.setVelocityZ((float) vz);
            
            // 随机初始角速度
            debris.setSpinX((rng.nextDouble() - 0.5) * (Math.PI / 6));
            debris.setSpinY((rng.nextDouble() - 0.5) * (Math.PI / 6));
        }
        
        return debrisList;
    }

	@Override
	public Turret copy() {
		return this;
	}

	/**
	 * Ignored: the turret keeps its constructor position.
	 */
	@Override
	public void setPosition(float x, float y, float z) {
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
