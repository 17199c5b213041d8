/*
 * A square wooden block with a hit-point count. takeDamage lowers hp by one down to zero, and
 * hasHp tells callers when it is empty. destroy and isAlive use a separate flag that hp never
 * touches. explode returns 150 WOOD debris pieces spread over a fixed 5-unit region above the
 * block's base, each with a random upward velocity. Position stays as the constructor set it, the
 * angle is always zero, and copy returns this same instance.
 */
package com.zalbenor.tankbattle.item;

import java.util.Random;
import java.util.Vector;

public class WoodBlock implements Entity
{
    private boolean destroyed=false;
    /**
     * Field initialisers run in order, so hp copies maxHp and starts at 20 before any constructor
     * body runs.
     */
    private	int maxHp = 20;
    private	int hp = maxHp;
    private float x;
    private float y;
    private float z;
    private float size;
    private	float height;
    
    /**
     * Keeps hp at 20 but leaves position, size and height at zero.
     */
    public WoodBlock()
    {
    	this.destroyed=false;
    }       
    
    public WoodBlock(float x, float y, float z, float height, float size, int hp)
     {
    	 this.destroyed=false;
    	 
         this.x = x;
         this.y = y;
         this.z = z;
         this.height = height;
         
         this.size = size;
         
         // Sets both maxHp and hp, so a later takeDamage counts down from this value.
         this.setMaxHp(hp);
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
		// Always 0: the block carries no rotation.
		return 0.0;
	}    
     
     public float getSize()
     {        
     	return this.size;
     }

     // Half the diagonal of the square: no part of the block is farther from its centre.
     public float getCollisionRange()
     {
     	// Example: size 4 gives about 2.83.
     	return this.size * 0.70710677f;
     }

	public float getHeight() {
		return height;
	}
     
     //--------------------------------------------------
     
     public int getHp()
     {
         return this.hp;
     }

     public int getMaxHp()
     {
         return this.maxHp;
     }

     public boolean hasHp()
     {
         return this.hp > 0;
     }

     public void setMaxHp(int hp)
     {
         this.maxHp = hp;
         this.hp = hp;
     }

     public void takeDamage()
     {
         // Floors at 0. Example: a block built with hp 3 is empty after three calls; further calls
         // change nothing.
         if (this.hp > 0) this.hp--;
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
         // the velocities.
         Random rng = new Random(seed);
         
         // 创建150块碎片
         int debrisCount = 150;
         
         for (int i = 0; i < debrisCount; i++)
         {
             // x and z span ±2.5 around the centre, and height runs from y to y + 5, whatever the
             // block's size and height are.
             float px = x + rng.nextFloat() * 5.0f - 2.5f;
             float py = y + rng.nextFloat() * 5.0f;
             float pz = z + rng.nextFloat() * 5.0f - 2.5f;
             // 木块碎片类型
             PolygonDebris.DebrisType type = PolygonDebris.DebrisType.WOOD;  
             
             PolygonDebris debris = new PolygonDebris(px, py, pz, 0, 0, type);
             debrisList.add(debris);
         }
         
         // 为每个碎片设置速度和角速度
         for (PolygonDebris debris : debrisList)
         {
             // 随机方向，仰角范围 0.15π ~ 0.5π
             double angle = rng.nextDouble() * Math.PI * 2;
             // With this elevation range the sine is positive throughout, so every piece starts
             // moving upward at 8 to 16 units of speed.
             double verticalAngle = rng.nextDouble() * 0.35 * Math.PI + 0.47123889803846897;
             double speed = 8 + rng.nextDouble() * 8;
             
             // angle 0 throws a piece along +z, and π/2 along +x.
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
     
 	/**
 	 * Ignored: the block keeps its constructor position.
 	 */
 	@Override
 	public void setPosition(float x, float y, float z) 
 	{
 	}

 	@Override
 	public WoodBlock copy() {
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
