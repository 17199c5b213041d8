package com.zalbenor.tankbattle.item;

import java.util.Vector;

//---------------------------------------------
// Missile
// 导弹：飞行中转向最近的敌方坦克
//---------------------------------------------
public class Missile extends Shell2
{
    // Largest change of the horizontal heading, in radians per second
    private static final double TURN_RATE = Math.PI;

    private GameState state;

    /**
     * The tracer flag has the meaning it has for Shell2 (the firing tank's isEnemy()). A missile
     * fired by an enemy tank steers toward the current tank; any other toward the nearest live
     * enemy tank of the state.
     */
    public Missile(boolean tracer, GameState state)
    {
        super(tracer);
        this.state = state;
    }

    private Tank findTarget()
    {
        if (tracer)
        {
            Tank myTank = state.getCurrentTank();
            return (myTank != null && myTank.isAlive()) ? myTank : null;
        }
        Tank nearest = null;
        float best = Float.MAX_VALUE;
        for (Tank t: new Vector<Tank>(state.getTanks()))
        {
            if (!t.isAlive()) continue;
            float dx = t.getX() - x;
            float dz = t.getZ() - z;
            if (dx*dx + dz*dz < best)
            {
                best = dx*dx + dz*dz;
                nearest = t;
            }
        }
        return nearest;
    }

    //----------------------------
    // 转向目标后按炮弹方式飞行
    //----------------------------
    @Override
    public boolean update(float delta)
    {
        Tank target = findTarget();
        if (target != null)
        {
            // Only the horizontal heading turns; the horizontal speed and the fall stay a shell's.
            double wanted = Math.atan2(target.getZ() - z, target.getX() - x);
            double diff = wanted - yaw;
            while (diff > Math.PI) diff -= Math.PI * 2;
            while (diff < -Math.PI) diff += Math.PI * 2;
            double step = TURN_RATE * delta;
            yaw += Math.max(-step, Math.min(step, diff));
            float h = (float)Math.sqrt(vx*vx + vz*vz);
            vx = (float)(h * Math.cos(yaw));
            vz = (float)(h * Math.sin(yaw));
        }
        return super.update(delta);
    }
}
